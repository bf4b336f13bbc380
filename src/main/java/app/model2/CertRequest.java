/*
 * Carries userName, phoneNo and certCode strings under matching keys, each empty until set or
 * loaded through ReflectiveModel.
 */
package app.model2;

import app.util.KeyValue;

public class CertRequest extends ReflectiveModel {
	public KeyValue<String, String> userName = new KeyValue<String, String>("userName", "");
	public KeyValue<String, String> phoneNo = new KeyValue<String, String>("phoneNo", "");
	public KeyValue<String, String> certCode = new KeyValue<String, String>("certCode", "");
}
