/*
 * Carries one phoneNo string, empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class PhoneNoRequest extends ReflectiveModel {
	public KeyValue<String, String> phoneNo = new KeyValue<String, String>("phoneNo", "");
}
