/*
 * Carries sign-up data as twelve strings, among them userId, userPwd, phone numbers, pushRegNo,
 * phoneType, joinDiv, groupId, ringTone and di.
 */
package app.model2;

import app.util.KeyValue;

public class UserJoinRequest extends ReflectiveModel {
	public KeyValue<String, String> userId = new KeyValue<String, String>("userId", "");
	/**
	 * The key userPwd lowercases to userpwd, which contains pwd, so toString leaves this value
	 * out.
	 */
	public KeyValue<String, String> userPwd = new KeyValue<String, String>("userPwd", "");
	public KeyValue<String, String> userName = new KeyValue<String, String>("userName", "");
	public KeyValue<String, String> phoneNo = new KeyValue<String, String>("phoneNo", "");
	public KeyValue<String, String> subPhoneNo = new KeyValue<String, String>("subPhoneNo", "");
	public KeyValue<String, String> phoneIdNo = new KeyValue<String, String>("phoneIdNo", "");
	public KeyValue<String, String> pushRegNo = new KeyValue<String, String>("pushRegNo", "");
	/**
	 * Unlike CommonResponse, phoneType here starts empty and is not filled from AppConstants, so
	 * it must be set before sending.
	 */
	public KeyValue<String, String> phoneType = new KeyValue<String, String>("phoneType", "");
	public KeyValue<String, String> joinDiv = new KeyValue<String, String>("joinDiv", "");
	public KeyValue<String, String> groupId = new KeyValue<String, String>("groupId", "");
	public KeyValue<String, String> ringTone = new KeyValue<String, String>("ringTone", "");
	public KeyValue<String, String> di = new KeyValue<String, String>("di", "");
}
