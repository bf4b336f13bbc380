/*
 * Carries login data: userId, userPwd, joinDiv, groupId and pushRegNo, all strings that default to
 * empty.
 */
package app.model2;

import app.util.KeyValue;

public class UserLoginRequest extends ReflectiveModel {
	public KeyValue<String, String> userId = new KeyValue<String, String>("userId", "");
	/**
	 * The key contains pwd once lowercased, so toString omits this value.
	 */
	public KeyValue<String, String> userPwd = new KeyValue<String, String>("userPwd", "");
	public KeyValue<String, String> joinDiv = new KeyValue<String, String>("joinDiv", "");
	public KeyValue<String, String> groupId = new KeyValue<String, String>("groupId", "");
	public KeyValue<String, String> pushRegNo = new KeyValue<String, String>("pushRegNo", "");
}
