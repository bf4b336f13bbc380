/*
 * Carries a userIdx integer and a phoneNo string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class UserPhoneRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> phoneNo = new KeyValue<String, String>("phoneNo", "");
}
