/*
 * Carries a userId string and an imsiPwd string under matching keys.
 */
package app.model2;

import app.util.KeyValue;

public class UserImsiRequest extends ReflectiveModel {
	public KeyValue<String, String> userId = new KeyValue<String, String>("userId", "");
	/**
	 * Lowercased, the key becomes imsipwd, which contains pwd, so toString omits it.
	 */
	public KeyValue<String, String> imsiPwd = new KeyValue<String, String>("imsiPwd", "");
}
