/*
 * Carries contact details for a userIdx: userName, subPhoneNo and di, all strings that default to
 * empty.
 */
package app.model2;

import app.util.KeyValue;

public class UserContactRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> userName = new KeyValue<String, String>("userName", "");
	public KeyValue<String, String> subPhoneNo = new KeyValue<String, String>("subPhoneNo", "");
	public KeyValue<String, String> di = new KeyValue<String, String>("di", "");
}
