/*
 * Carries a userIdx integer and a callbackMsg string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class UserCallbackRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> callbackMsg = new KeyValue<String, String>("callbackMsg", "");
}
