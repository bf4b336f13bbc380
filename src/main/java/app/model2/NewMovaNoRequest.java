/*
 * Carries a userIdx integer and a newMovaNo string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class NewMovaNoRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> newMovaNo = new KeyValue<String, String>("newMovaNo", "");
}
