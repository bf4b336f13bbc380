/*
 * Carries one saveFileName string, empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class SaveFileRequest extends ReflectiveModel {
	public KeyValue<String, String> saveFileName = new KeyValue<String, String>("saveFileName", "");

}
