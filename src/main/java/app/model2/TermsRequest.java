/*
 * Carries three terms strings, terms1 to terms3, each empty until set or loaded.
 */
package app.model2;

import app.util.KeyValue;

public class TermsRequest extends ReflectiveModel {
	public KeyValue<String, String> terms1 = new KeyValue<String, String>("terms1", "");
	public KeyValue<String, String> terms2 = new KeyValue<String, String>("terms2", "");
	public KeyValue<String, String> terms3 = new KeyValue<String, String>("terms3", "");
}
