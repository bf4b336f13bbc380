/*
 * Carries one privateKey string, empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class PrivateKeyRequest extends ReflectiveModel {
	public KeyValue<String, String> privateKey = new KeyValue<String, String>("privateKey", "");
}
