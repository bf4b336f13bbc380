/*
 * Carries a userIdx integer and an uploadType string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class UploadTypeRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> uploadType = new KeyValue<String, String>("uploadType", "");

}
