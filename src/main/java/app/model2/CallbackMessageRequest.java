/*
 * Carries one callbackMsg string, empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class CallbackMessageRequest extends ReflectiveModel {
	public KeyValue<String, String> callbackMsg = new KeyValue<String, String>("callbackMsg", "");
}
