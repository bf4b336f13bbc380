/*
 * Request carrying eleven keyed settings: car and personal movaNo values with their expiry-date
 * strings, callbackMsg, ringToneName, recvSetting, mentNo, mentGender and a reject start and end
 * time.
 */
package app.model2;

import app.util.KeyValue;

public class MentSettingRequest extends ReflectiveModel {
	public KeyValue<String, String> carMovaNo = new KeyValue<String, String>("carMovaNo", "");
	public KeyValue<String, String> carMovaExpDate = new KeyValue<String, String>("carMovaExpDate", "");
	public KeyValue<String, String> personalMovaNo = new KeyValue<String, String>("personalMovaNo", "");
	public KeyValue<String, String> personalMovaExpDate = new KeyValue<String, String>("personalMovaExpDate", "");
	public KeyValue<String, String> callbackMsg = new KeyValue<String, String>("callbackMsg", "");
	public KeyValue<String, String> ringToneName = new KeyValue<String, String>("ringToneName", "");
	/**
	 * recvSetting is the only Integer here, so toParams writes it with putInt and it starts at 0.
	 */
	public KeyValue<String, Integer> recvSetting = new KeyValue<String, Integer>("recvSetting", 0);
	public KeyValue<String, String> mentNo = new KeyValue<String, String>("mentNo", "");
	public KeyValue<String, String> mentGender = new KeyValue<String, String>("mentGender", "");
	/**
	 * Start and end times are plain strings; nothing here checks their format or their order.
	 */
	public KeyValue<String, String> rejectStartTime = new KeyValue<String, String>("rejectStartTime", "");
	public KeyValue<String, String> rejectEndTime = new KeyValue<String, String>("rejectEndTime", "");
}
