/*
 * Holds the Android and iPhone URL strings under keys androidUrl and iphoneUrl, both empty by
 * default.
 */
package app.model2;

import app.util.KeyValue;

public class AppUrlData extends ReflectiveModel {
	public KeyValue<String, String> androidUrl = new KeyValue<String, String>("androidUrl", "");
	public KeyValue<String, String> iphoneUrl = new KeyValue<String, String>("iphoneUrl", "");

}
