/*
 * Carries a userIdx integer and a profileImage string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class UserProfileRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> profileImage = new KeyValue<String, String>("profileImage", "");
}
