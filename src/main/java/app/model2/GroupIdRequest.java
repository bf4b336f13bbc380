/*
 * Carries a single groupId string, empty by default, under key groupId.
 */
package app.model2;

import app.util.KeyValue;

public class GroupIdRequest extends ReflectiveModel {
	public KeyValue<String, String> groupId = new KeyValue<String, String>("groupId", "");
}
