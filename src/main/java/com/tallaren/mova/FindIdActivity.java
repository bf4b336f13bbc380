/*
 * Builds the find-ID/password screen in code and runs its two-step exchange with the server. Both
 * buttons go through onClick to sendRequest, which packs all three fields into one CertRequest
 * under the chosen event code, shows the busy dialog and posts the request with a fresh
 * FindIdHandler. That handler dispatches each reply by msg.what to handleCertCodeResponse or
 * handleFindResponse. Each of those checks the header through checkResponse and always dismisses
 * the busy dialog. Nothing here ties the two steps together, so the find button works whether or
 * not a code was sent first.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CertRequest;
import app.model2.CommonResponse;
import app.model2.UserImsiRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * 아이디/비밀번호 찾기: name + phone -> CertcodeSend; the SMS code -> UserIdPwdFind, whose reply
 * (user id, temporary password) is shown in a MessageDialog. Started by LoginActivity, no extras.
 */
public class FindIdActivity extends Activity implements View.OnClickListener {
	private final String tag = this.getClass().getName();
	/**
	 * Set once by buildLayout from onCreate, and read by sendRequest on every click, so no button
	 * can fire before they are assigned.
	 */
	private EditText nameInput = null;
	private EditText phoneInput = null;
	private EditText codeInput = null;

	// 이벤트 업무 처리 핸들러
	private static class FindIdHandler extends Handler {
		/**
		 * The nested class is static, so the activity comes only through this field. Each request
		 * and each dialog gets its own handler instance, made with the no-argument constructor, so
		 * its messages run on the thread that created it: here, the UI thread.
		 */
		private FindIdActivity activity = null;

		public FindIdHandler(FindIdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every branch casts obj to ApiMessage. A msg.what that matches none of the three
			// codes is ignored.
			if (EventCode.AlertDialogClose.getCode() == msg.what) {
				this.activity.handleAlertDialogClose((ApiMessage) msg.obj);
			} else if (EventCode.CertcodeSend.getCode() == msg.what) {
				this.activity.handleCertCodeResponse((ApiMessage) msg.obj);
			} else if (EventCode.UserIdPwdFind.getCode() == msg.what) {
				this.activity.handleFindResponse((ApiMessage) msg.obj);
			}
		}
	}

	// 버전 오류/로그아웃 알림은 로그인 화면으로 돌아가 그곳에서 처리되게 함
	private void handleAlertDialogClose(ApiMessage message) {
		// Only a close whose message flags carry AppVersionFail or AppLogout ends this screen. The
		// dialogs this class opens pass a null listener, so their closes arrive with a null
		// message and leave the screen open.
		if (message != null && (message.getFlags() == EventCode.AppVersionFail.getCode()
				|| message.getFlags() == EventCode.AppLogout.getCode())) {
			this.finish();
		}
	}

	/**
	 * Appends one full-width, single-line field to parent, in call order, and returns it so the
	 * caller can keep the reference for reading its text.
	 */
	private EditText addInput(LinearLayout parent, int id, String hint, int inputType) {
		EditText edit = new EditText(this);
		edit.setId(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		edit.setLayoutParams(params);
		edit.setPadding(DeviceUtil.scaleToWidth(this, 15), DeviceUtil.scaleToHeight(this, 10.0F), DeviceUtil.scaleToWidth(this, 15), DeviceUtil.scaleToHeight(this, 10.0F));
		edit.setBackgroundResource(R.drawable.myedit);
		edit.setHint(hint);
		edit.setSingleLine();
		edit.setInputType(inputType);
		// The size is applied in raw pixels after scaling. The dimen is cast to int first, so any
		// fractional part of it is dropped before scaling.
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
		edit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		parent.addView(edit);
		return edit;
	}

	/**
	 * The button is not returned, because onClick tells buttons apart only by the id set here;
	 * each id passed in must have a case there.
	 */
	private void addButton(LinearLayout parent, int id, String text) {
		Button button = new Button(this);
		button.setId(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 110.0F));
		params.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0F);
		button.setLayoutParams(params);
		button.setBackgroundResource(R.drawable.mybutton1);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
		button.setOnClickListener(this);
		parent.addView(button);
	}

	private void buildLayout() {
		LinearLayout parentLayout = new LinearLayout(this);
		parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setPadding(DeviceUtil.scaleToWidth(this, 58), DeviceUtil.scaleToHeight(this, (int) this.getResources().getDimension(R.dimen.top_margin)), DeviceUtil.scaleToWidth(this, 58), 0);
		parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
		setContentView(parentLayout);

		// The call order is the on-screen order: name, phone, send button, code, find button.
		// FindIdTest reads the hints and button texts back in exactly this order.
		this.nameInput = addInput(parentLayout, R.id.editName, "이름", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		this.phoneInput = addInput(parentLayout, R.id.editPhone, "휴대폰 번호", InputType.TYPE_CLASS_PHONE);
		addButton(parentLayout, R.id.btnCertSend, "인증번호 발송");
		this.codeInput = addInput(parentLayout, R.id.editCertCode, "인증번호", InputType.TYPE_CLASS_NUMBER);
		addButton(parentLayout, R.id.btnFind, "아이디/비밀번호 찾기");
	}

	// 인증번호 발송 / 아이디 찾기 요청 (같은 CertRequest 본문, 이벤트 코드만 다름)
	private void sendRequest(EventCode event) {
		// The certCode field is sent for both events, so it is usually empty on CertcodeSend. The
		// event code alone separates the two requests and also picks the URL path appended to the
		// server URL.
		try {
			// Shown before any work starts. On every path it must be dismissed again: by the catch
			// below if building or starting the request fails, otherwise by the response handler's
			// finally.
			BusyDialog.getInstance().show(this, true);
			CommonResponse header = new CommonResponse();
			CertRequest request = new CertRequest();
			request.userName.setValue(this.nameInput.getText().toString());
			request.phoneNo.setValue(this.phoneInput.getText().toString());
			request.certCode.setValue(this.codeInput.getText().toString());

			ApiMessage message = new ApiMessage();
			message.setEventCode(event.getCode());
			message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
			message.buildPacket(header, request);
			// The handler is created here on the UI thread, and its handleMessage expects the
			// reply under this event's code.
			new PostRequestTask().execute(this, new FindIdHandler(this), message);
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
			BusyDialog.getInstance().dismiss();
		}
	}

	// 헤더를 확인해 성공이면 true; 실패 메시지는 MessageDialog로 표시
	private boolean checkResponse(ApiMessage message) throws Exception {
		// The check has two levels. A code other than Success shows the message text and returns
		// false before anything is parsed. Otherwise the header section is loaded and handleResult
		// decides, getting its own handler for any dialog it opens. Exceptions go up to the
		// callers, which log them.
		if (message.getCode() != ResultCode.Success.getCode()) {
			MessageDialog.getInstance().show(this, new FindIdHandler(this), null, message.getMessage());
			return false;
		}
		CommonResponse header = new CommonResponse();
		header.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
		return header.handleResult(this, new FindIdHandler(this));
	}

	private void handleCertCodeResponse(ApiMessage message) {
		try {
			if (this.checkResponse(message)) {
				MessageDialog.getInstance().show(this, new FindIdHandler(this), null, "인증번호가 발송됐습니다.");
			}
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
		} finally {
			// The dismissal runs after success, refusal and exception alike, closing the dialog
			// that sendRequest opened.
			BusyDialog.getInstance().dismiss();
		}
	}

	private void handleFindResponse(ApiMessage message) {
		try {
			if (this.checkResponse(message)) {
				// The body is parsed only after the header passed. Its userId and imsiPwd form a
				// two-line message; for example, id tester gives "아이디: tester", then the temporary
				// password on the next line.
				UserImsiRequest response = new UserImsiRequest();
				response.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());
				MessageDialog.getInstance().show(this, new FindIdHandler(this), null,
						"아이디: " + response.userId.getValue() + "\n임시 비밀번호: " + response.imsiPwd.getValue());
			}
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
		} finally {
			BusyDialog.getInstance().dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids have cases, since addButton is the only place this listener is
		// set.
		switch (v.getId()) {
			case R.id.btnCertSend:
				this.sendRequest(EventCode.CertcodeSend);
				break;

			case R.id.btnFind:
				this.sendRequest(EventCode.UserIdPwdFind);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No intent extras are read; the screen starts empty every time.
		this.buildLayout();
	}
}
