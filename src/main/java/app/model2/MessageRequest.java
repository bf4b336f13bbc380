/*
 * Carries one message string, empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class MessageRequest extends ReflectiveModel {
	public KeyValue<String, String> message = new KeyValue<String, String>("message", "");
}
