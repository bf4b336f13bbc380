/*
 * Carries a userIdx integer and a pushRegNo string for registration.
 */
package app.model2;

import app.util.KeyValue;

public class PushRegistrationRequest extends ReflectiveModel {
	public KeyValue<String,Integer> userIdx = new KeyValue<>("userIdx", 0);
	public KeyValue<String, String> pushRegNo = new KeyValue<>("pushRegNo", "");
}
