/*
 * Carries a userIdx integer and a ringTone string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class RingToneRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> ringTone = new KeyValue<String, String>("ringTone", "");
}
