/*
 * Carries user details as strings: userId, userName, phoneNo, subPhoneNo, profileImage and di,
 * each under a matching key and empty by default.
 */
package app.model2;

import app.util.KeyValue;

public class UserDetailRequest extends ReflectiveModel {
	public KeyValue<String, String> userId = new KeyValue<String, String>("userId", "");
	public KeyValue<String, String> userName = new KeyValue<String, String>("userName", "");
	public KeyValue<String, String> phoneNo = new KeyValue<String, String>("phoneNo", "");
	public KeyValue<String, String> subPhoneNo = new KeyValue<String, String>("subPhoneNo", "");
	public KeyValue<String, String> profileImage = new KeyValue<String, String>("profileImage", "");
	public KeyValue<String, String> di = new KeyValue<String, String>("di", "");
}
