/*
 * Carries one userIdx integer, 0 until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class UserStatusRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
}
