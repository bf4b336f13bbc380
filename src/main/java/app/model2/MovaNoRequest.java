/*
 * Carries a userIdx integer and a movaNo string, defaulting to 0 and empty.
 */
package app.model2;

import app.util.KeyValue;

public class MovaNoRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> movaNo = new KeyValue<String, String>("movaNo", "");
}
