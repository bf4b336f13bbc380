/*
 * Shows and edits the signed-in user's profile: the ID is read-only, and the screen also holds the
 * old and new password, the name, the phone number, a backup phone number and the profile picture.
 * It builds its views in code, loads the current profile from the server, and on save sends one
 * request for each group of changed fields. Every request is posted through PostRequestTask or a
 * dialog with a fresh ActivityHandler, which sends each reply back to the matching on...Result
 * method by event code. A synchronized pending counter is set before any request goes out, and
 * each successful reply lowers it. The screen closes when it reaches zero. A picture upload is
 * chained: the upload result triggers a profile-modify request, and only that second reply lowers
 * the counter.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.dialog.BusyDialog;
import app.dialog.DownloadDialog;
import app.dialog.MessageDialog;
import app.dialog.UploadProgressDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ProfileImageType;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.PasswordChangeRequest;
import app.model2.PhoneNoChangeRequest;
import app.model2.SaveFileRequest;
import app.model2.UploadTypeRequest;
import app.model2.UserContactRequest;
import app.model2.UserDetailRequest;
import app.model2.UserProfileRequest;
import app.model2.UserRequest;
import app.net.PostRequestTask;
import app.util.DeviceInfo;
import app.util.DeviceUtil;
import app.util.FileUtil;
import app.util.SdCardUtils;
import app.util.log.ExceptionFormatter;
import app.util.format.NumberFormatter;

import java.io.ByteArrayOutputStream;

public class MyPageActivity extends BaseActivity implements OnClickListener, OnTouchListener {
	private final String logTag = this.getClass().getName();
	private final int defaultZero = 0;
	public final int defaultOne = 1;
	
	/**
	 * Dispatches replies from request tasks and dialogs to the activity by comparing Message.what
	 * against each EventCode, casting obj to ApiMessage. It is built with the no-argument Handler
	 * constructor, so it binds to the looper of the thread that creates it. Every instance here is
	 * created on the UI thread, so callbacks run there and may touch views. Each instance holds a
	 * strong reference to the activity until its messages are handled.
	 */
	static class ActivityHandler extends Handler {
		private MyPageActivity activity = null;
		
		public ActivityHandler(MyPageActivity _activity) {
			 super();
			 this.activity = _activity;
		}
		
		/**
		 * Codes that match no branch are dropped silently. A new reply type needs both an
		 * EventCode and a branch here, or its result method is never called.
		 */
		@Override
		public void handleMessage(Message _msg) {
			if (EventCode.AlertDialogClose.getCode() == _msg.what) {
				this.activity.onAlertDialog((ApiMessage) _msg.obj);
			}else if (EventCode.MsgDialogClose.getCode() == _msg.what) {
				this.activity.onMsgDialogClose((ApiMessage) _msg.obj);
			}else if (EventCode.DownloadDialogClose.getCode() == _msg.what) {
				this.activity.onDownloadResult((ApiMessage) _msg.obj);
			}else if (EventCode.MyInfo.getCode() == _msg.what) {
				this.activity.onMyInfoResult((ApiMessage) _msg.obj);
			}else if (EventCode.MyInfoModify.getCode() == _msg.what) {
				this.activity.onMyInfoModifyResult((ApiMessage) _msg.obj);
			}else if (EventCode.PwdChangeChange.getCode() == _msg.what) {
				this.activity.onPwdChangeResult((ApiMessage) _msg.obj);
			}else if (EventCode.UploadDialogClose.getCode() == _msg.what) {
				this.activity.onUploadResult((ApiMessage) _msg.obj);
			}else if (EventCode.ProfileModify.getCode() == _msg.what) {
				this.activity.onProfileModifyResult((ApiMessage) _msg.obj);
			}else if (EventCode.PhoneNoChange.getCode() == _msg.what) {
				this.activity.onPhoneNoChangeResult((ApiMessage) _msg.obj);
			}
		}	
	};
	
	/**
	 * Profile as last loaded from the server. onSaveClicked compares the edit fields against these
	 * values to decide which requests are needed, and the values are not updated after a
	 * successful save.
	 */
	private UserDetailRequest profileData = new UserDetailRequest();
	private EditText idEdit = null;
	private EditText phoneEdit = null;
	private EditText backupPhoneEdit = null;
	private EditText nameEdit = null;
	private EditText oldPasswordEdit = null;
	private EditText newPasswordEdit = null;
	private ImageView profileImage = null;
	/**
	 * Gallery image picked but not yet uploaded. A non-null value counts as one pending change on
	 * save, and onUploadResult clears it after a successful upload.
	 */
	private Uri selectedImageUri = null;
	/**
	 * Path of the scaled JPEG written for upload. It is deleted when the upload fails to start and
	 * after every upload result.
	 */
	private String tempImagePath = "";
	/**
	 * Stored file name returned by the upload response, then sent by requestProfileModify and
	 * saved to UserSettings.
	 */
	private String profileImageName = "";
	/**
	 * Consent value loaded from profileData.di, with an empty value replaced by "0". It is sent
	 * unchanged in the contact update.
	 */
	private String agreeFlag = "";
	/**
	 * Touch-down point in bitmap coordinates, not view coordinates, because onTouch maps it
	 * through the inverse image matrix.
	 */
	private int touchDownX = 0;
	private int touchDownY = 0;
	/**
	 * Number of outstanding change requests for the current save. It is read and written only
	 * through the synchronized accessors below.
	 */
	private int pendingCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before requestMyInfo, because its reply writes into the edit fields
		// and the profile ImageView.
		this.buildLayout();
		// Passing zero for both animation resources turns off the open transition; finish does the
		// same for the close transition.
		this.overridePendingTransition(this.defaultZero, this.defaultZero); 
		 
		this.requestMyInfo();
	}
	
	@Override
	public void finish() {
		super.finish();
		
        overridePendingTransition(this.defaultZero, this.defaultZero);  
	}
	
	/**
	 * Used only to reset the counter at the start of a save, before any request is sent.
	 */
	private synchronized void setPendingCount(int _pendingCount) {
		this.pendingCount = _pendingCount;
	}
	
	private synchronized int getPendingCount() {
		return this.pendingCount;
	}
	
	private synchronized void incrementPending() {
		this.pendingCount ++;
	}
	
	private synchronized void decrementPending() {
		this.pendingCount --;
	}
	
	/**
	 * Works in two passes over the same conditions. The first pass only counts changed groups, and
	 * the second sends them. Counting first matters because a fast reply that lowered the counter
	 * before later requests were counted could reach zero and finish early. For example, if the
	 * name changes and a new password is typed, the count is 2: the contact reply lowers it to 1
	 * and the password reply to 0, which calls finish. Exceptions are only logged.
	 */
	private void onSaveClicked() {
		try {
			// Invalid input stops the save before the counter is touched; validateInputs has
			// already shown the message and moved focus.
			if (!this.validateInputs())return;
			this.setPendingCount(0);

			// Name, backup phone and consent value travel together in one contact request, so any
			// difference among the three counts once.
			if (!this.profileData.userName.getValue().equals(this.nameEdit.getText().toString())
				|| !this.profileData.subPhoneNo.getValue().equals(this.backupPhoneEdit.getText().toString())
				|| !this.profileData.di.getValue().equals(this.agreeFlag)){
				this.incrementPending();
			}
			// phoneEdit is filled from the device's number, not from profileData.phoneNo. If the
			// two differ, this counts as a change even when the user edited nothing.
			if (!this.profileData.phoneNo.getValue().equals(this.phoneEdit.getText().toString())) {
				this.incrementPending();
			}
			if (!this.newPasswordEdit.getText().toString().isEmpty()) {
				this.incrementPending();
			}
			if (this.selectedImageUri != null) {
				this.incrementPending();
			}
			
			// Nothing changed, so a message is shown and no request is sent.
			if (this.getPendingCount() == this.defaultZero) {
    			MessageDialog.getInstance().show(
    					this, 
    					null, 
    					null,
    					"변경된 내용이 없습니다.\n변경하실 항목을 입력하신 후 저장하시기 바랍니다.");
				return;
			}
			
			// These conditions must stay identical to the counting pass above. A mismatch leaves
			// the counter unable to reach zero, or lets it go below zero.
			if (!this.profileData.userName.getValue().equals(this.nameEdit.getText().toString())
					|| !this.profileData.subPhoneNo.getValue().equals(this.backupPhoneEdit.getText().toString())
					|| !this.profileData.di.getValue().equals(this.agreeFlag)){
				this.requestMyInfoModify();
			}
			if (!this.profileData.phoneNo.getValue().equals(this.phoneEdit.getText().toString())) {
				this.requestPhoneNoChange();
			}
			if (!this.newPasswordEdit.getText().toString().isEmpty()) {
				this.sendPasswordChange();
			}
			if (this.selectedImageUri != null) {
				this.uploadProfilePicture();
			}

		}catch(Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
		}
	}	
	
	/**
	 * Loads the current profile for the stored user index. It shows the busy dialog, and
	 * onMyInfoResult dismisses it in every outcome. If building or sending the request throws, the
	 * dialog is dismissed here, because no reply will arrive.
	 */
	private void requestMyInfo() {
		try {
			BusyDialog.getInstance().show(this, true);
			
			CommonResponse commonResponse = new CommonResponse();
			
			UserRequest userRequest = new UserRequest();
			userRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setEventCode(EventCode.MyInfo.getCode()); 
			// The endpoint is the server URL plus the text registered for the event code. The same
			// code also routes the reply back through ActivityHandler.
			sendMessage.setUrl(AppConstants.getServerUrl()+ EventCode.getTextByCode(sendMessage.getEventCode()));
			sendMessage.buildPacket(commonResponse, userRequest);
			
			new PostRequestTask().execute(this, new ActivityHandler(this), sendMessage);
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure: ID present, name present,
	 * phone present, phone format, then the backup phone (only when filled: format, then different
	 * from the main phone), and last the old password whenever a new one is entered. Each failure
	 * shows a message, focuses the field and returns false. The ID check moves no focus because
	 * the ID field is not focusable.
	 */
	private boolean validateInputs() {
		if ((this.idEdit.getText() == null) || (this.idEdit.getText().toString().isEmpty())) {
			MessageDialog.getInstance().show(
					this,
					null,
					null,
					"사용자 아이디를 입력해 주시기 바랍니다.");
			
			return false;
		}else {
			if ((this.nameEdit.getText() == null) || (this.nameEdit.getText().toString().isEmpty())) {
				MessageDialog.getInstance().show(
						this,
						null,
						null,
						"사용자 이름을 입력해 주시기 바랍니다.");
				this.nameEdit.requestFocus();
				
				return false;
			}else {
				if ((this.phoneEdit.getText() == null) || (this.phoneEdit.getText().toString().isEmpty())) {
					MessageDialog.getInstance().show(
							this,
							null,
							null,
							"휴대폰 번호를 입력해 주시기 바랍니다.");
					this.phoneEdit.requestFocus();
					
					return false;
				}else {
					if (!DeviceUtil.isMobileNumber(this.phoneEdit.getText().toString())) {
						MessageDialog.getInstance().show(
								this,
								null,
								null,
								"휴대폰 번호가 형식에 맞지 않습니다.\n휴대폰 번호를 정확하게 입력해 주시기 바랍니다.");
						this.phoneEdit.requestFocus();
						
						return false;
					}else {
						// An empty backup phone is allowed and skips both backup checks.
						if ((this.backupPhoneEdit.getText() != null) && (!this.backupPhoneEdit.getText().toString().isEmpty())) {
							if (!DeviceUtil.isMobileNumber(this.backupPhoneEdit.getText().toString())) {
								MessageDialog.getInstance().show(
										this,
										null,
										null,
										"2차연락처가 휴대폰 형식이 아닙니다.\n2차연락처의 휴대폰 번호를 입력해 주시기 바랍니다.");
								this.backupPhoneEdit.requestFocus();
								
								return false;
							}
							
							if (this.phoneEdit.getText().toString().equals(this.backupPhoneEdit.getText().toString())) {
								MessageDialog.getInstance().show(
										this,
										null,
										null,
										"휴대폰 번호와 2차 연락처가 동일합니다.\n휴대폰번호와 다른 연락처를 입력 하시기 바랍니다.");
								this.backupPhoneEdit.requestFocus();
								
								return false;
							}
						}
						
						// Leaving the new password empty means no password change, so the old
						// password is then not required.
						if ((this.newPasswordEdit.getText() != null) && (!this.newPasswordEdit.getText().toString().isEmpty())
								&& ((this.oldPasswordEdit.getText() == null) || (this.oldPasswordEdit.getText().toString().isEmpty()))) {
							MessageDialog.getInstance().show(
									this,
									null,
									null,
									"비밀번호 수정은 기존비밀번호가 필요합니다.\n기존 비밀번호를 입력해 주시기 바랍니다.");
							this.oldPasswordEdit.requestFocus();
							
							return false;
						}else
							return true;
					}
				}
			}
		}
	}
	
	/**
	 * Sends the user index with the old and new password. The reply is handled by
	 * onPwdChangeResult under the PwdChangeChange event code.
	 */
	private void sendPasswordChange() {
		try {
			BusyDialog.getInstance().show(this, true);
			
			CommonResponse commonResponse = new CommonResponse();
			
			PasswordChangeRequest pwdChangeRequest = new PasswordChangeRequest();
			pwdChangeRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			pwdChangeRequest.oldPwd.setValue(this.oldPasswordEdit.getText().toString());
			pwdChangeRequest.newPwd.setValue(this.newPasswordEdit.getText().toString());
			
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setEventCode(EventCode.PwdChangeChange.getCode());
			sendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(sendMessage.getEventCode()));
			sendMessage.buildPacket(commonResponse, pwdChangeRequest);
			
			new PostRequestTask().execute(this, new ActivityHandler(this), sendMessage);
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * Sends the name, backup phone and consent value as one contact update. Its success reply
	 * updates the stored user name.
	 */
	private void requestMyInfoModify() {
		try {
			BusyDialog.getInstance().show(this, true);
			
			CommonResponse commonResponse = new CommonResponse();
			
			UserContactRequest userContactRequest = new UserContactRequest();
			userContactRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			userContactRequest.userName.setValue(this.nameEdit.getText().toString());
			userContactRequest.subPhoneNo.setValue(this.backupPhoneEdit.getText().toString());
			userContactRequest.di.setValue(this.agreeFlag);
			
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setEventCode(EventCode.MyInfoModify.getCode());
			sendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(sendMessage.getEventCode()));
			sendMessage.buildPacket(commonResponse, userContactRequest);
			
			new PostRequestTask().execute(this, new ActivityHandler(this), sendMessage);
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * Sends only the new phone number. onPhoneNoChangeResult just lowers the pending counter and
	 * stores nothing locally.
	 */
	private void requestPhoneNoChange() {
		try {
			BusyDialog.getInstance().show(this, true);
			
			CommonResponse commonResponse = new CommonResponse();
			
			PhoneNoChangeRequest phoneNoRequest = new PhoneNoChangeRequest();
			phoneNoRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			phoneNoRequest.phoneNo.setValue(this.phoneEdit.getText().toString());
			
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setEventCode(EventCode.PhoneNoChange.getCode());
			sendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(sendMessage.getEventCode()));
			sendMessage.buildPacket(commonResponse, phoneNoRequest);
			
			new PostRequestTask().execute(this, new ActivityHandler(this), sendMessage);
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * Second step of a picture change, called from onUploadResult once the file is stored. It runs
	 * validateInputs again and sends the file name returned by the upload. If validation now
	 * fails, no request goes out and the counter stays above zero.
	 */
	private void requestProfileModify() {
		try {
			if (!this.validateInputs())return;
			
			BusyDialog.getInstance().show(this, true);
			
			CommonResponse commonResponse = new CommonResponse();
			
			UserProfileRequest profileRequest = new UserProfileRequest();
			profileRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			profileRequest.profileImage.setValue(this.profileImageName);
			
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setEventCode(EventCode.ProfileModify.getCode());
			sendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(sendMessage.getEventCode()));
			sendMessage.buildPacket(commonResponse, profileRequest);
			
			new PostRequestTask().execute(this, new ActivityHandler(this), sendMessage);
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * On a transport failure, the message dialog gets a handler and the reply, so closing it
	 * reaches onMsgDialogClose. On success, the header goes through handleResult, and the body
	 * fills profileData and the fields only when that returns true. The busy dialog is dismissed
	 * in finally for every path, including exceptions.
	 */
	private void onMyInfoResult(ApiMessage _resMsg) {
		try {
			if (_resMsg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(
						this,
						new ActivityHandler(this), 
						_resMsg,
						_resMsg.getMessage());
			}else {
				CommonResponse commonResponse = new CommonResponse();
				commonResponse.loadFrom(_resMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
				
				if (commonResponse.handleResult(this, new ActivityHandler(this))){
					this.profileData.loadFrom(_resMsg.getParams().get(PageSection.BODY.getKey()).asMap());
					this.idEdit.setText(this.profileData.userId.getValue());
					this.backupPhoneEdit.setText(this.profileData.subPhoneNo.getValue());
					this.nameEdit.setText(this.profileData.userName.getValue());
					
					// The phone field shows the number read from the device, not the number stored
					// in the profile.
					this.phoneEdit.setText(DeviceInfo.getPhoneNumber(this));
					this.agreeFlag = this.profileData.di.getValue();
					// With an empty stored value, agreeFlag becomes "0". It then no longer equals
					// profileData.di, so the contact update is counted on every save.
					if (this.agreeFlag.isEmpty()) {
						this.agreeFlag = "0";
					}
					
					// The picture is fetched only when the profile names one; otherwise the
					// placeholder set in buildLayout stays.
					if (!this.profileData.profileImage.getValue().isEmpty())
						this.loadProfileImage(this.profileData.profileImage.getValue());
				}
			}
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
		}finally {
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * On success, stores the new name in UserSettings and releases one pending slot, closing the
	 * screen when none remain. A failure shows a dialog and leaves the counter as it is, so the
	 * screen stays open.
	 */
	private void onMyInfoModifyResult(ApiMessage _resMsg) {
		try {
			if (_resMsg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(
						this,
						new ActivityHandler(this), 
						_resMsg,
						_resMsg.getMessage());
			}else {
				CommonResponse commonResponse = new CommonResponse();
				commonResponse.loadFrom(_resMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
				
				if (commonResponse.handleResult(this, new ActivityHandler(this))){
					UserSettings.getInstance().setUserName(this.nameEdit.getText().toString());
					this.decrementPending();
					if (this.getPendingCount() == this.defaultZero) {
						this.finish();
					}
				}
			}
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
		}finally {
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * Same success and failure handling as onMyInfoModifyResult, except that nothing is stored
	 * locally.
	 */
	private void onPhoneNoChangeResult(ApiMessage _resMsg) {
		try {
			if (_resMsg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(
						this,
						new ActivityHandler(this), 
						_resMsg,
						_resMsg.getMessage());
			}else {
				CommonResponse commonResponse = new CommonResponse();
				commonResponse.loadFrom(_resMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
				
				if (commonResponse.handleResult(this, new ActivityHandler(this))){
					this.decrementPending();
					if (this.getPendingCount() == this.defaultZero) {
						this.finish();
					}
				}
			}
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
		}finally {
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * On success, stores the encoded new password in UserSettings and persists the user through
	 * MovaDao before releasing the pending slot. The saved password therefore matches the server
	 * only after the server accepts the change.
	 */
	private void onPwdChangeResult(ApiMessage _resMsg) {
		try {
			if (_resMsg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(
						this,
						new ActivityHandler(this), 
						_resMsg,
						_resMsg.getMessage());
			}else {
				CommonResponse commonResponse = new CommonResponse();
				commonResponse.loadFrom(_resMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
				
				if (commonResponse.handleResult(this, new ActivityHandler(this))){
					UserSettings.getInstance().setPassword(NumberFormatter.encode(this.newPasswordEdit.getText().toString()));
					
					new MovaDao().saveUser(this);
					
					this.decrementPending();
					if (this.getPendingCount() == this.defaultZero) {
						this.finish();
					}
				}
			}
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
		}finally {
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * Handles the image download started by loadProfileImage: the target ImageView comes back in
	 * getData and the bytes in getExtra. A null reply, a failure code or a missing view or byte
	 * stream returns without touching the picture. BitmapFactory.decodeByteArray returns null for
	 * bytes it cannot decode, and setImageBitmap(null) then clears the view.
	 */
	private void onDownloadResult(ApiMessage _resMsg) {
		if (_resMsg == null)return;
		
		ByteArrayOutputStream resData = null;
		
		try {
			if (_resMsg.getCode() != ResultCode.Success.getCode())return;
			
			if ((_resMsg.getData() == null) || (_resMsg.getExtra() == null)) return;
			
			ImageView targetView = (ImageView) _resMsg.getData();
			resData = (ByteArrayOutputStream)_resMsg.getExtra();
			targetView.setImageBitmap(
					BitmapFactory.decodeByteArray(
							resData.toByteArray(), 
							this.defaultZero, 
							resData.size()));
		
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			
			if (resData == null)return;
		}finally {
			// The stream is closed in finally on every path that reached the cast; any close error
			// is ignored.
			if (resData != null) {
				try {
					resData.close();resData = null;
				}catch(Exception _e) {}
			}
		}
	}
	
	/**
	 * Downloads the picture at the given server-relative path through DownloadDialog. The target
	 * view travels in the message's data slot, so onDownloadResult knows where to draw it.
	 */
	private void loadProfileImage(String _imgPath) {
		try {
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setUrl(AppConstants.getServerUrl() + _imgPath);
			
			sendMessage.setData(this.profileImage);
			
			new DownloadDialog().show(
					this,  
					new ActivityHandler(this), 
					sendMessage,
					0,
					0, 
					0,
					false);
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
		}
	}
	
	/**
	 * Acts only on version-fail, logout and app-close flags; any other flag, or a null reply, is
	 * ignored. With no main handler registered, the screen just finishes. Otherwise the reply is
	 * forwarded unchanged to the main handler as AlertDialogClose, and this screen is left for
	 * that handler to deal with.
	 */
	private void onAlertDialog(ApiMessage _resMsg) {
		if (_resMsg == null)return;
		
		if (_resMsg.getFlags() == EventCode.AppVersionFail.getCode()
				|| _resMsg.getFlags() == EventCode.AppLogout.getCode()){
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				this.finish();
				return;
			}
			
		}else if (_resMsg.getFlags() == EventCode.AppClose.getCode()) {
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				this.finish();
				return;
			}
			
		}else
			return;
		
		
		Message handlerMsg = Message.obtain();
		handlerMsg.what = EventCode.AlertDialogClose.getCode();
		handlerMsg.obj = _resMsg;
		ActivityRegistry.getInstance().getMainHandler().sendMessage(handlerMsg);
	}
	
	/**
	 * Closes the screen only for a successful reply flagged AppClose; a null reply, a failure code
	 * or any other flag does nothing.
	 */
	private void onMsgDialogClose(ApiMessage _resMsg) {
		if (_resMsg == null)return;
		
		if (_resMsg.getCode() != ResultCode.Success.getCode())return;
		
		if (_resMsg.getFlags() == EventCode.AppClose.getCode()) {
			this.finish();
		}
	}
	
	/**
	 * Shows a message and stops when SdCardUtils reports no external storage. Otherwise it opens
	 * the system image picker with request code 0, which onActivityResult matches.
	 */
	public void pickImageFromGallery() {
		if(SdCardUtils.isAvailable() == false) {
			MessageDialog.getInstance().show(
					this, 
					null, 
					null,
					"외부 저장장치(SDCard)가 필요한 작업입니다.");
			return;
		}
		

		Intent i = new Intent(Intent.ACTION_PICK,  
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, 0);
	}

	/**
	 * Stores the URI before decoding it, so even if the decode throws and the old image stays on
	 * screen, the next save still counts and uploads this URI. A null URI resets the view to the
	 * placeholder and cancels the pending upload.
	 */
	private void showImage(Uri _uri) {
		this.selectedImageUri = _uri;
		if (this.selectedImageUri == null) {
			this.profileImage.setImageResource(R.mipmap.noimage);
		
		}else {
			try {
				Bitmap src = MediaStore.Images.Media.getBitmap(
						getContentResolver(), 
						this.selectedImageUri);
				this.profileImage.setImageBitmap(src);
				
			}catch(Exception _e) {
				Log.e(this.logTag, ExceptionFormatter.format(_e));
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the gallery request (code 0) with RESULT_OK is handled; a cancelled pick keeps the
		// current selection.
		if(requestCode == 0) {
			if(resultCode == RESULT_OK){
				this.showImage(data.getData());
            }
        }
	}
	
	@Override
	public void onClick(View v) {
		// IDs are the ones assigned in buildLayout: the save button, the back image in the title
		// bar and the camera badge on the picture.
		switch (v.getId()){
		case R.id.btnOk:
			this.onSaveClicked();break;
		case R.id.btnClose:
			this.finish();break;
		case R.id.imgCarmera:
			this.pickImageFromGallery();break;
		}
	}

	/**
	 * Reads the ImageView's current drawable, so each call paints over the result of the last one
	 * and the marks build up. The bitmap is copied into an RGB_565 bitmap, which has no alpha
	 * channel. A black rectangle is drawn in the default FILL style, and the view gets a new
	 * BitmapDrawable. A drawable that is not a BitmapDrawable throws a ClassCastException, which
	 * is only logged.
	 */
	private void drawRectOnImage(int left, int top, int right, int bottom) {
		try {
			BitmapDrawable drawable = (BitmapDrawable) this.profileImage.getDrawable();
			Bitmap src = drawable.getBitmap(); 
			
			Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(src, 0, 0, null);
			
			Paint p = new Paint();
			p.setColor(Color.BLACK);

			Rect rect = new Rect();
			rect.set(left, top, right, bottom);
			
			canvas.drawRect(rect, p);

			drawable = new BitmapDrawable(getResources(), result);
			this.profileImage.setImageDrawable(drawable);
			
		}catch (Exception _e) {
			Log.e(this.logTag, _e.getMessage());
		}
	}
	
	// Maps touch points into image coordinates and paints a black bar from the down point to the current point.
	@Override
	public boolean onTouch(View _v, MotionEvent _e) {
		// Reset on each event and used only when the image matrix can be inverted. The invert
		// result is not checked, so a non-invertible matrix leaves the identity and view
		// coordinates are used as they are.
		Matrix inverse = new Matrix();
		
		switch(_e.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			this.profileImage.getImageMatrix().invert(inverse); 

			float[] touchPoint = new float[] { _e.getX(), _e.getY() };
			inverse.mapPoints(touchPoint);
			
			this.touchDownX = (int) touchPoint[0];
			this.touchDownY = (int) touchPoint[1];
			
			Log.d("down", 
					String.format("",
							Integer.valueOf((int)_e.getX()),
							Integer.valueOf((int)_e.getY())));
			
			break;
		// The bar runs from the down point to the current point and is widened by 5 bitmap pixels
		// above and below. A touch down at y = 100 that moves to y = 100 gives top 95 and bottom
		// 105, a bar 10 pixels tall.
		case MotionEvent.ACTION_MOVE: 
			this.profileImage.getImageMatrix().invert(inverse); 

			float[] touchMovePoint = new float[] { _e.getX(), _e.getY() };
			inverse.mapPoints(touchMovePoint);
			
			int touchMoveX = (int) touchMovePoint[0];
			int touchMoveY = (int) touchMovePoint[1];				
			
			Log.d("move", 
					String.format("",
							Integer.valueOf((int)_e.getX()),
							Integer.valueOf((int)_e.getY())));
			
			this.drawRectOnImage(this.touchDownX, this.touchDownY - 5, touchMoveX, touchMoveY + 5);
			
			break;
		}
		// Returning false hands the event to the view. Because buildLayout made the ImageView
		// clickable, it takes the down event, so ACTION_MOVE keeps arriving here.
		return false;
	}
	
    /**
     * Builds the whole screen in code as a vertical LinearLayout set as the content view. From top
     * to bottom: the title bar, a weighted gap, the picture frame, another weighted gap, then the
     * inputs and the save button. Sizes and margins go through DeviceUtil's scaleToWidth and
     * scaleToHeight, and fonts use pixel units with scaled dimension values. It must run before
     * any field is read, because it assigns every EditText and the profileImage field.
     */
    private void buildLayout() {
		//MAIN LAYOUT
		LinearLayout mainLayout = new LinearLayout(this);
		
		//VIEW ID
		mainLayout.setId(R.id.ContentView);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams mainLayoutLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutLayoutParams);
		
		//VIEW ORIENTAION
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		//VIEW BACKGROUND
		mainLayout.setBackgroundColor(
				ContextCompat.getColor(this, R.color.colorMainBackground));
		
		//VIEW CONTENT
		this.setContentView(mainLayout);
		
		//TITLE LAYOUT    
		FrameLayout titleFrame = new FrameLayout(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams titleFrameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleFrameLayoutParams.leftMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		// The top margin comes from a dimension resource cast to int before scaling, so fractions
		// of a pixel in that dimension are dropped.
		titleFrameLayoutParams.topMargin = DeviceUtil.scaleToHeight(this, (int)this.getResources().getDimension(R.dimen.top_margin));
		titleFrameLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 40.0F);
		titleFrame.setLayoutParams(titleFrameLayoutParams);
		
		mainLayout.addView(titleFrame);
		
		//IMAGE TITLE 
		ImageView titleImage = new ImageView(this);
		
		//VIEW LAYOUT PARAMS
		FrameLayout.LayoutParams imgTitleLayoutParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 388.0F),
				DeviceUtil.scaleToWidth(this, 36.0F));
		imgTitleLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		titleImage.setLayoutParams(imgTitleLayoutParams);
		
		//VIEW IMAGE
		titleImage.setImageResource(R.mipmap.mypage_tit);
		
		//VIEW SCALETYPE
		titleImage.setScaleType(ScaleType.FIT_CENTER);
		
		titleFrame.addView(titleImage);
		
		//CLOSE BUTTON
		ImageView closeButton = new ImageView(this);
		
		//CLOSE ID
		closeButton.setId(R.id.btnClose);
		
		//VIEW LAYOUT PARAMS
		FrameLayout.LayoutParams buttonCloseLayoutParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 110.0F),
				DeviceUtil.scaleToWidth(this, 38.0F));
		// The back button sits at the bottom-right of the same FrameLayout as the centred title
		// image. Its horizontal padding widens the touch area without enlarging the icon.
		buttonCloseLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
		closeButton.setLayoutParams(buttonCloseLayoutParams);
		
		//VIEW IMAGE
		closeButton.setImageResource(R.mipmap.btn_back_b);
		
		//VIEW SCALETYPE
		closeButton.setScaleType(ScaleType.FIT_CENTER);
		
		//VIEW CLICK EVENT
		closeButton.setOnClickListener(this);
		
		//VIEW PADDING
		closeButton.setPadding(
				DeviceUtil.scaleToWidth(this, 30.0F), 
				0,
				DeviceUtil.scaleToWidth(this, 30.0F), 
				0);
		
		titleFrame.addView(closeButton);
		
		//GAP TEXT
		TextView gapText = new TextView(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams gapTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both gaps have WRAP_CONTENT height and weights 78 and 80, so leftover vertical space is
		// split between them in about that ratio. This keeps the picture roughly centred between
		// the title and the inputs on any screen height.
		gapTextLayoutParams.weight = 78;
		gapText.setLayoutParams(gapTextLayoutParams);
		mainLayout.addView(gapText);
		
		//PICTURE LAYOUT
		FrameLayout pictureFrame = new FrameLayout(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams pictureFrameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pictureFrameLayoutParams.gravity = Gravity.CENTER;
		pictureFrame.setLayoutParams(pictureFrameLayoutParams);
		mainLayout.addView(pictureFrame);
		
		///////////////// IMAGE /////////////////////////
		this.profileImage = new ImageView(this);
		
		//VIEW LAYOUT PARAMS
		FrameLayout.LayoutParams profileImageLayoutParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 250.0F),
				DeviceUtil.scaleToWidth(this, 250.0F));
		profileImageLayoutParams.gravity = Gravity.CENTER;
		this.profileImage.setLayoutParams(profileImageLayoutParams);
		
		//VIEW IMAGE
		this.profileImage.setImageResource(R.mipmap.noimage);
		
		//VIEW SCALETYPE
		this.profileImage.setScaleType(ScaleType.CENTER_CROP);
		
		//VIEW EVENT
		this.profileImage.setClickable(true);
		// Clickable is needed for onTouch to keep receiving move events after the touch goes down.
		this.profileImage.setOnTouchListener(this);
		
		// FrameLayout draws later children on top, so the 282-unit mask covers the 250-unit
		// picture and the camera badge is drawn over both.
		pictureFrame.addView(this.profileImage);
		
		//IMAGE CORVER
		ImageView imageCorver = new ImageView(this);
		
		//VIEW ID
		imageCorver.setId(R.id.imgPictureCorver);
		
		//VIEW LAYOUT PARAMS
		FrameLayout.LayoutParams imgCorverLayoutParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 282.0F),
				DeviceUtil.scaleToWidth(this, 282.0F));
		imgCorverLayoutParams.gravity = Gravity.CENTER;
		imageCorver.setLayoutParams(imgCorverLayoutParams);
		
		//VIEW IMAGE
		imageCorver.setImageResource(R.mipmap.btn_picture_mask);
		
		//VIEW SCALETYPE
		imageCorver.setScaleType(ScaleType.FIT_CENTER);
		
		pictureFrame.addView(imageCorver);
		
		//CAMERA
		ImageView imageCamera = new ImageView(this);
		
		//VIEW ID
		imageCamera.setId(R.id.imgCarmera);
		
		//VIEW LAYOUT PARAMS
		FrameLayout.LayoutParams imgCameraLayoutParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 82.0F),
				DeviceUtil.scaleToWidth(this, 82.0F));
		imgCameraLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
		imageCamera.setLayoutParams(imgCameraLayoutParams);
		
		//VIEW IMAGE
		imageCamera.setImageResource(R.mipmap.btn_picture_camera);
		
		//VIEW SCALETYPE
		imageCamera.setScaleType(ScaleType.FIT_CENTER);
		
		//VIEW CLICK EVENT
		imageCamera.setOnClickListener(this);
		
		pictureFrame.addView(imageCamera);
				
		//GAP TEXT2
		TextView gapText2 = new TextView(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams gapText2LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gapText2LayoutParams.weight = 80;
		gapText2.setLayoutParams(gapText2LayoutParams);
		mainLayout.addView(gapText2);
		
		//INPUT LAYOUT
		LinearLayout iputLayout = new LinearLayout(this);
	   
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams iputLayoutLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iputLayoutLayoutParams.leftMargin = DeviceUtil.scaleToWidth(this, 62.0F);
		iputLayoutLayoutParams.rightMargin = DeviceUtil.scaleToWidth(this, 62.0F);
		iputLayoutLayoutParams.bottomMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		iputLayout.setLayoutParams(iputLayoutLayoutParams);
		
		//VIEW ORIENTATION
		iputLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(iputLayout);
		
		//////////// USER ID ///////////////////
		this.idEdit = new EditText(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams idEditLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		idEditLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		this.idEdit.setLayoutParams(idEditLayoutParams);
		
		//VIEW PADDING
		this.idEdit.setPadding(
				DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F), 
						DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F));
		
		//VIEW BACKGROUND
		this.idEdit.setBackgroundResource(R.drawable.myedit);
		
		//VIEW HINT
		this.idEdit.setHint("");
		
		//VIEW IME OPTION
		this.idEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.idEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		this.idEdit.setPrivateImeOptions("defaultInputmode=english;symbol=true");
		
		//VIEW TEXT SIZE
		this.idEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
		
		//VIEW TEXT COLOR
		this.idEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		
		//VIEW TEXT
		this.idEdit.setText("");
		// The ID is display-only: disabled and not focusable, so validateInputs cannot focus it
		// and the user cannot edit what is loaded into it.
		this.idEdit.setEnabled(false);
		this.idEdit.setFocusable(false);
		
		//VIEW MAX LENGTH
		InputFilter[] idEditFilterArray = new InputFilter[1];
		// Each field gets its own length limit: 30 for the ID and both passwords, 40 for the name,
		// 20 for both phone numbers.
		idEditFilterArray[0] = new InputFilter.LengthFilter(30);
		this.idEdit.setFilters(idEditFilterArray);
		
		iputLayout.addView(this.idEdit);
		
		//////////////// PASSWORD EDIT ///////////////////
		this.oldPasswordEdit = new EditText(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams oldpasswordEditLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		oldpasswordEditLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		this.oldPasswordEdit.setLayoutParams(oldpasswordEditLayoutParams);
		
		//VIEW PADDING
		this.oldPasswordEdit.setPadding(
				DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F), 
						DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F));
		
		//VIEW BACKGROUND
		this.oldPasswordEdit.setBackgroundResource(R.drawable.myedit);
		
		//VIEW HINT
		this.oldPasswordEdit.setHint("기존 비밀번호");
		
		//VIEW IME OPTION
		this.oldPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.oldPasswordEdit.setPrivateImeOptions("defaultInputmode=english;symbol=true");
		
		//VIEW TEXT SIZE
		this.oldPasswordEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
		
		//VIEW TEXT COLOR
		this.oldPasswordEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		
		//VIEW TEXT
		this.oldPasswordEdit.setText("");
		
		//VIEW MAX LENGTH
		InputFilter[] oldpasswordEditFilterArray = new InputFilter[1];
		oldpasswordEditFilterArray[0] = new InputFilter.LengthFilter(30);
		this.oldPasswordEdit.setFilters(oldpasswordEditFilterArray);
		
		iputLayout.addView(this.oldPasswordEdit);
		
		/////////////// NEW PASSWORD ///////////////////
		this.newPasswordEdit = new EditText(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams newpasswordEditLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		newpasswordEditLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		this.newPasswordEdit.setLayoutParams(newpasswordEditLayoutParams);
		
		//VIEW PADDING
		this.newPasswordEdit.setPadding(
				DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F), 
						DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F));
		
		//VIEW BACKGROUND
		this.newPasswordEdit.setBackgroundResource(R.drawable.myedit);
		
		//VIEW HINT
		this.newPasswordEdit.setHint("");
		
		//VIEW IME OPTION
		this.newPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.newPasswordEdit.setPrivateImeOptions("defaultInputmode=english;symbol=true");
		
		//VIEW TEXT SIZE
		this.newPasswordEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
		
		//VIEW TEXT COLOR
		this.newPasswordEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		
		//VIEW TEXT
		this.newPasswordEdit.setText("");
		
		//VIEW MAX LENGTH
		InputFilter[] newpasswordEditFilterArray = new InputFilter[1];
		newpasswordEditFilterArray[0] = new InputFilter.LengthFilter(30);
		this.newPasswordEdit.setFilters(newpasswordEditFilterArray);
		
		iputLayout.addView(this.newPasswordEdit);
		
		/////////// NAME EDIT ///////////////////////////
		this.nameEdit = new EditText(this);
		this.nameEdit.setId(R.id.editName);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		nameLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		this.nameEdit.setLayoutParams(nameLayoutParams);
		
		//VIEW PADDING
		this.nameEdit.setPadding(
				DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F), 
						DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F));
		
		//VIEW BACKGROUND
		this.nameEdit.setBackgroundResource(R.drawable.myedit);
		
		//VIEW HINT
		this.nameEdit.setHint("");
		
		//VIEW IME OPTION
		this.nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.nameEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		this.nameEdit.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
		
		//VIEW TEXT SIZE
		this.nameEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
		
		//VIEW TEXT COLOR
		this.nameEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		
		//VIEW TEXT
		this.nameEdit.setText("");
		
		//VIEW MAX LENGTH
		InputFilter[] nameFilterArray = new InputFilter[1];
		nameFilterArray[0] = new InputFilter.LengthFilter(40);
		this.nameEdit.setFilters(nameFilterArray);
		
		iputLayout.addView(this.nameEdit);
		
		/////////// PHONE EDIT /////////////////////////
		this.phoneEdit = new EditText(this);
		this.phoneEdit.setId(R.id.editPhone);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		phoneLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		this.phoneEdit.setLayoutParams(phoneLayoutParams);
		
		//VIEW PADDING
		this.phoneEdit.setPadding(
				DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F), 
						DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F));
		
		//VIEW BACKGROUND
		this.phoneEdit.setBackgroundResource(R.drawable.myedit);
		
		//VIEW HINT
		this.phoneEdit.setHint("");
		
		//VIEW IME OPTION
		this.phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Both phone fields use the phone keypad class. validateInputs still checks the format,
		// because a keypad does not enforce it.
		this.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE| InputType.TYPE_TEXT_VARIATION_PHONETIC);
		this.phoneEdit.setPrivateImeOptions("defaultInputmode=english;symbol=true");
		
		//VIEW TEXT SIZE
		this.phoneEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
		
		//VIEW TEXT COLOR
		this.phoneEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		
		//VIEW TEXT
		this.phoneEdit.setText("");
		
		//VIEW MAX LENGTH
		InputFilter[] phoneFilterArray = new InputFilter[1];
		phoneFilterArray[0] = new InputFilter.LengthFilter(20);
		this.phoneEdit.setFilters(phoneFilterArray);
		
		iputLayout.addView(this.phoneEdit);
		
		//DIVIDER
		GradientDrawable lineDrawable = new GradientDrawable();
		lineDrawable.setShape(GradientDrawable.RECTANGLE);
		lineDrawable.setColor(Color.rgb(237, 237, 237));
		
		ImageView lineSeperator1 = new ImageView(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams lineSeperator1LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtil.scaleToHeight(this, 2.0F)); 
		lineSeperator1LayoutParams.topMargin = DeviceUtil.scaleToHeight(this, 10.0F);
		lineSeperator1LayoutParams.bottomMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		lineSeperator1.setLayoutParams(lineSeperator1LayoutParams);
		lineSeperator1.setImageDrawable(lineDrawable);
		lineSeperator1.setScaleType(ScaleType.FIT_XY);
		
		iputLayout.addView(lineSeperator1);
		
		///////// BACKUP EDIT //////////////////////////////////
		this.backupPhoneEdit = new EditText(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams backupphoneEditLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		backupphoneEditLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		this.backupPhoneEdit.setLayoutParams(backupphoneEditLayoutParams);
		
		//VIEW PADDING
		this.backupPhoneEdit.setPadding(
				DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F), 
						DeviceUtil.scaleToWidth(this, 15.0F), 
						DeviceUtil.scaleToHeight(this, 10.0F));
		
		//VIEW BACKGROUND
		this.backupPhoneEdit.setBackgroundResource(R.drawable.myedit);
		
		//VIEW HINT
		this.backupPhoneEdit.setHint("2차연락처(휴대폰)");
		
		//VIEW IME OPTION
		this.backupPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The backup phone is the last field, so its IME action is DONE rather than NEXT.
		this.backupPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE| InputType.TYPE_TEXT_VARIATION_PHONETIC);
		this.backupPhoneEdit.setPrivateImeOptions("defaultInputmode=english;symbol=true");
		
		//VIEW TEXT SIZE
		this.backupPhoneEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
		
		//VIEW TEXT COLOR
		this.backupPhoneEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		
		//VIEW TEXT
		this.backupPhoneEdit.setText("");
		
		//VIEW MAX LENGTH
		InputFilter[] backphonenumberFilterArray = new InputFilter[1];
		backphonenumberFilterArray[0] = new InputFilter.LengthFilter(20);
		this.backupPhoneEdit.setFilters(backphonenumberFilterArray);
		
		iputLayout.addView(this.backupPhoneEdit);
		
		ImageView lineSeperator2 = new ImageView(this);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams lineSeperator2LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtil.scaleToHeight(this, 2.0F)); 
		lineSeperator2LayoutParams.topMargin = DeviceUtil.scaleToHeight(this, 10.0F);
		lineSeperator2LayoutParams.bottomMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		lineSeperator2.setLayoutParams(lineSeperator2LayoutParams);
		lineSeperator2.setImageDrawable(lineDrawable);
		lineSeperator2.setScaleType(ScaleType.FIT_XY);
		
		iputLayout.addView(lineSeperator2);
		
		////////////////// BUTTON /////////////////////////////////
		//OK BUTTON		
		Button okButton = new Button(this);
		okButton.setId(R.id.btnOk);
		
		//VIEW LAYOUT PARAMS
		LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtil.scaleToHeight(this, 110.0F));
		
		okButton.setLayoutParams(okButtonLayoutParams);
		
		//VIEW PADDING
		okButton.setPadding(0, 0, 0, 0);
		
		//VIEW BACKGROUND
		okButton.setBackgroundResource(R.drawable.okbutton);
		
		//VIEW TEXT COLOR
		okButton.setTextColor(Color.rgb(255, 255, 255));
		
		//VIEW TEXT SIZE
		okButton.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
						DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_button)));
		
		//VIEW FONT
		Typeface font = Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf");
		okButton.setTypeface(font, Typeface.BOLD);
		
		//VIEW TEXT
		okButton.setText(new String(new char[]{}) + "");
		
		//VIEW GRAVITY
		okButton.setGravity(Gravity.CENTER);
		
		//VIEW EVENT
		okButton.setOnClickListener(this);

		//VIEW STATE LIST ANIMATOR
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			okButton.setStateListAnimator(null);
		}
		
		iputLayout.addView(okButton);
    }
    
    /**
     * Writes a scaled copy of the picked image to temp.jpg in the storage directory, using the
     * AppConstants photo size. It then opens UploadProgressDialog with an upload message for the
     * user index and the profile-image upload type. Without external storage it returns silently
     * and sends nothing. The result arrives in onUploadResult under the UploadDialogClose event
     * code.
     */
    private void uploadProfilePicture() {
    	try {
    		if (SdCardUtils.isAvailable() == false)return;
    		
    		this.tempImagePath = SdCardUtils.getStorageDir(this) + "/temp.jpg";
    		
    		DeviceUtil.saveScaledImage(
				 	this, 
				 	selectedImageUri,
				 	this.tempImagePath,
				 	AppConstants.getPhotoHeight(),
				 	AppConstants.getPhotoWidth());
	    	
	    	 DisplayMetrics metrics = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 int[] location = new int[2];
			 this.profileImage.getLocationInWindow(location);

			 Rect rectgle= new Rect();
			 Window window= getWindow();
			 window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			 
			 int positionX = location[0];
			 // The dialog is placed at the picture's left edge and its vertical centre, minus the
			 // top of the visible window frame. For example, a window top of 400, a height of 250
			 // and a frame top of 60 give 400 + 250 - 60 - 125 = 465.
			 int positionY = location[1] + this.profileImage.getHeight() - rectgle.top - (this.profileImage.getHeight() / 2);
			 int viewWidth = this.profileImage.getWidth();
			 
			CommonResponse commonResponse = new CommonResponse();
			
			UploadTypeRequest uploadRequest = new UploadTypeRequest();
			uploadRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			uploadRequest.uploadType.setValue(ProfileImageType.ProfileImage.getKey());
			
			ApiMessage sendMessage = new ApiMessage();
			sendMessage.setEventCode(EventCode.FileUpload.getCode());
			sendMessage.setUrl(
					AppConstants.getServerUrl() + 
					EventCode.getTextByCode(sendMessage.getEventCode()));
			sendMessage.buildPacket(commonResponse, uploadRequest);
    		
    		new UploadProgressDialog().show(
					this, 
					new ActivityHandler(this),
					tempImagePath,
					sendMessage, 
					positionX,
					positionY,
					viewWidth,
					true);
		
    	}catch (Exception _e) {
    		Log.e(this.logTag, ExceptionFormatter.format(_e));
    		// The temp file is removed only when starting the upload throws; after a successful
    		// start it stays until onUploadResult deletes it.
    		FileUtil.deleteFile(this.tempImagePath);
    	}
    	// Runs after both the normal and the exception path. The upload dialog shows its own
    	// progress, so no busy dialog is left open for it.
    	BusyDialog.getInstance().dismiss();
    }


	
	/**
	 * This reply does not release a pending slot. On success it stores the returned file name,
	 * clears the selected URI so a repeat save does not upload again, and chains into
	 * requestProfileModify, whose reply releases the slot. A failure shows a dialog with no
	 * handler, so closing it triggers no callback.
	 */
	private void onUploadResult(ApiMessage _resMsg) {
		try {
			if (_resMsg == null) return;
			
			if (_resMsg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(
						this,  
						null, 
						_resMsg,
						_resMsg.getMessage());
			}else {
				CommonResponse commonResponse = new CommonResponse();
				commonResponse.loadFrom(_resMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
				
				if (commonResponse.handleResult(this, new ActivityHandler(this))){
					SaveFileRequest saveFileRequest = new SaveFileRequest();
					saveFileRequest.loadFrom(
							_resMsg.getParams().get(
									PageSection.BODY.getKey()).asMap());

					this.profileImageName = saveFileRequest.saveFileName.getValue();
					this.selectedImageUri = null;
					
					this.requestProfileModify();
				}
			}
			
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			
		} finally {
			// Runs for every reply, including the early return for a null reply, because a return
			// inside try still runs finally.
			FileUtil.deleteFile(this.tempImagePath);			
		}
		
		return;
	}
	
	
	/**
	 * On success, stores the new picture name in UserSettings and releases the picture's pending
	 * slot. On failure, the dialog gets no reply object, so onMsgDialogClose returns at once when
	 * the dialog is closed.
	 */
	private void onProfileModifyResult(ApiMessage _resMsg) {
		try {
			if (_resMsg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(
						this,
						new ActivityHandler(this), 
						null,
						_resMsg.getMessage());
			}else {
				CommonResponse commonResponse = new CommonResponse();
				commonResponse.loadFrom(_resMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
				
				if (commonResponse.handleResult(this, new ActivityHandler(this))){
					UserSettings.getInstance().setProfileImage(this.profileImageName); 
					
					this.decrementPending();
					if (this.getPendingCount() == this.defaultZero) {
						this.finish();
					}
				}
			}
			
		}catch (Exception _e) {
			Log.e(this.logTag, ExceptionFormatter.format(_e));
			
		} finally {
			BusyDialog.getInstance().dismiss();			
		}
		
		return;
	}
	
}
