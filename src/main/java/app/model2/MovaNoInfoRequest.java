/*
 * Carries one movaNo string, empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class MovaNoInfoRequest extends ReflectiveModel {
	public KeyValue<String, String> movaNo = new KeyValue<String, String>("movaNo", "");
}
