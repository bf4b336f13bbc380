/*
 * Carries content for sharing: subject, message, androidMarket, iphoneMarket, siteUrl and
 * imageName as strings, plus image width and height.
 */
package app.model2;

import app.util.KeyValue;

public class ShareMessageRequest extends ReflectiveModel {
	public KeyValue<String, String> subject = new KeyValue<String, String>("subject", "");
	public KeyValue<String, String> message = new KeyValue<String, String>("message", "");
	public KeyValue<String, String> androidMarket = new KeyValue<String, String>("androidMarket", "");
	public KeyValue<String, String> iphoneMarket = new KeyValue<String, String>("iphoneMarket", "");
	public KeyValue<String, String> siteUrl = new KeyValue<String, String>("siteUrl", "");
	public KeyValue<String, String> imageName = new KeyValue<String, String>("imageName", "");
	/**
	 * Width and height are Integers starting at 0, so toParams writes them with putInt; no units
	 * or bounds are checked here.
	 */
	public KeyValue<String, Integer> imageWidth = new KeyValue<String, Integer>("imageWidth", 0);
	public KeyValue<String, Integer> imageHeight = new KeyValue<String, Integer>("imageHeight", 0);
}
