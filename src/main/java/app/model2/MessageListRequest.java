/*
 * Holds a list of message items, each with userIdx, msgId, sendTime, subject, message, image name
 * and link, msgType and callbackNo.
 */
package app.model2;

import app.util.KeyValue;

import java.util.ArrayList;

public class MessageListRequest extends ReflectiveModel {
	/**
	 * Does not extend ReflectiveModel, yet loadList fills it by reflection over its public
	 * KeyValue fields using the implicit no-argument constructor.
	 */
	public static class MessageItem {
		public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
		/**
		 * msgId is a Long, so it is read with getLong and written with putLong.
		 */
		public KeyValue<String, Long> msgId = new KeyValue<String, Long>("msgId", 0L);
		public KeyValue<String, String> sendTime = new KeyValue<String, String>("sendTime", "");
		public KeyValue<String, String> subject = new KeyValue<String, String>("subject", "");
		public KeyValue<String, String> message = new KeyValue<String, String>("message", "");
		public KeyValue<String, String> imageName = new KeyValue<String, String>("imageName", "");
		public KeyValue<String, String> imageLink = new KeyValue<String, String>("imageLink", "");
		public KeyValue<String, Integer> msgType = new KeyValue<String, Integer>("msgType", 0);
		public KeyValue<String, String> callbackNo = new KeyValue<String, String>("callbackNo", "");
	}

	/**
	 * loadFrom reads this from key list, while toParams writes it under the PageSection.LIST key.
	 */
	public KeyValue<String, ArrayList<MessageItem>> list = new KeyValue("list", new ArrayList<MessageItem>());
}
