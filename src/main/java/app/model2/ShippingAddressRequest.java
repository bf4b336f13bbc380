/*
 * Carries a shipping address for a userIdx: receiverName, zipCode, zipSeq, zipAddr and addr.
 */
package app.model2;

import app.util.KeyValue;

public class ShippingAddressRequest extends ReflectiveModel {
	public KeyValue<String, Integer> userIdx = new KeyValue<String, Integer>("userIdx", 0);
	public KeyValue<String, String> receiverName = new KeyValue<String, String>("receiverName", "");
	public KeyValue<String, String> zipCode = new KeyValue<String, String>("zipCode", "");
	/**
	 * zipSeq is the only Integer besides userIdx and starts at 0, while zipCode stays a string.
	 */
	public KeyValue<String, Integer> zipSeq = new KeyValue<String, Integer>("zipSeq", 0);
	public KeyValue<String, String> zipAddr = new KeyValue<String, String>("zipAddr", "");
	public KeyValue<String, String> addr = new KeyValue<String, String>("addr", "");
}
