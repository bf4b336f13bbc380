/*
 * Runs the app's login screen, whose whole view tree is built in code with sizes scaled through
 * DeviceUtil. Login is two server round trips: attemptLogin requests a private key, and
 * handlePrivateKeyResponse stores it and sends requestLogin. Each request is posted with a fresh
 * LoginHandler, which routes the reply by its event code to the matching handle method. A
 * successful login copies the profile into the UserSettings singleton, stores it through MovaDao
 * and opens MainActivity. A BusyDialog stays up from the first request until the last reply in the
 * chain is handled.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.dialog.BusyDialog;
import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model.SaveOption;
import app.model2.AppUrlData;
import app.model2.CommonResponse;
import app.model2.GroupIdRequest;
import app.model2.MemberProfile;
import app.model2.NoFieldRequest;
import app.model2.PrivateKeyRequest;
import app.model2.UserLoginRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.PermissionHelper;
import app.util.format.NumberFormatter;
import app.util.log.ExceptionFormatter;

/**
 * The activity is its own click listener for the login image and bottom buttons, and its own
 * editor-action listener for the password field, so onClick and onEditorAction are the entry
 * points for user actions.
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Holds the runtime class name, used as the log tag in every catch block.
	 */
	private final String tag = this.getClass().getName();
	// 업무 기능 관련 변수
	private EditText idInput = null;
	/**
	 * Its text is sent as-is in requestLogin and is passed through NumberFormatter.encode before
	 * being stored after a successful login.
	 */
	private EditText passwordInput = null;
	/**
	 * Its checked state is read only after a successful login, to decide the SaveOption that
	 * restoreSavedLogin checks on the next launch.
	 */
	private ToggleButton savePasswordToggle = null;
	// 이벤트 업무 처리 핸들러
	private static class LoginHandler extends Handler {
		/**
		 * Holds a direct reference to the screen so replies can call its private handle methods.
		 */
		private LoginActivity activity = null;

		/**
		 * A new handler is created for every request and dialog, each bound to the same activity.
		 */
		public LoginHandler(LoginActivity activity) {
			this.activity = activity;
		}

		/**
		 * Compares msg.what against EventCode values and casts msg.obj to ApiMessage for the
		 * chosen method; a message with any other code is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (EventCode.AlertDialogClose.getCode() == msg.what) {
				this.activity.handleAlertDialogClose((ApiMessage) msg.obj);
			} else if (EventCode.MsgDialogClose.getCode() == msg.what) {
				this.activity.handleMsgDialogClose((ApiMessage) msg.obj);
			} else if (EventCode.PrivateKey.getCode() == msg.what) {
				this.activity.handlePrivateKeyResponse((ApiMessage) msg.obj);
			} else if (EventCode.AppDownloadUrl.getCode() == msg.what) {
				this.activity.handleAppUpdateResponse((ApiMessage) msg.obj);
			} else if (EventCode.Login.getCode() == msg.what) {
				this.activity.handleLoginResponse((ApiMessage) msg.obj);
			}
		}
	}

	/**
	 * Acts on the flags of the message attached to a closing alert: a version mismatch starts the
	 * update download request, a logout flag closes the screen, and a permission flag opens the
	 * system permission prompt again. A null message means the dialog closed without a button and
	 * nothing happens.
	 */
	private void handleAlertDialogClose(ApiMessage message) {
		if (null == message) { // 버튼 이벤트가 없이 화면을 닫음
		} else if (message.getFlags() == EventCode.AppVersionFail.getCode()) { // 앱 버전이 다르다면 업데이트 창을 표시
			this.requestAppUpdate();
		} else if (message.getFlags() == EventCode.AppLogout.getCode()) { // 애플리케이션 중지
			this.finish();
		} else if (message.getFlags() == EventCode.PermissionGranted.getCode()) { // 애플리케이션 사용 권한 요청하기
			// 사용자가 권한 허용 요청을 하고 확인을 눌렀다면 시스템 권한 허용 창을 띄움 
			new PermissionHelper().requestAppPermissions(this);
		}
	}

	/**
	 * Finishes the screen only when the message code is Success and its flags are AppClose, the
	 * flag onKeyDown attaches to the exit confirmation. Null messages and failure messages are
	 * ignored.
	 */
	private void handleMsgDialogClose(ApiMessage message) {
		if (message == null) { // 버튼 이벤트가 없이 화면을 닫음
			return;
		} else if (message.getCode() != ResultCode.Success.getCode()) { // 실패 메시지 버튼 이벤트는 무시함
			return;
		} else if (message.getFlags() == EventCode.AppClose.getCode()) { // 애플리케이션 중지
			this.finish();
		}
	}

	/**
	 * Builds the screen top to bottom in one vertical LinearLayout. The blank TextView spacers are
	 * the only weighted children of it, so leftover height is split among them by weight. With
	 * weights 137, 120, 46 and 46 (349 in total), the first spacer gets about 137/349, or 39%, of
	 * the spare height. Fixed sizes are design pixels converted through DeviceUtil.scaleToWidth
	 * and scaleToHeight.
	 */
	private void buildLayout() {
		LinearLayout.LayoutParams params = null;
		ImageView imageView = null;
		TextView textView = null;
		LinearLayout parentLayout = null;
		LinearLayout childLayout = null;

		// 페이지 기본 배경색깔 설정
		parentLayout = new LinearLayout(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		parentLayout.setLayoutParams(params);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
		setContentView(parentLayout);

		// 모바 MOVA 상단 로고 이미지 
		imageView = new ImageView(this);
		params = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 194), DeviceUtil.scaleToWidth(this, 35));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The dimension resource is truncated to int before scaling, so fractional pixels are
		// dropped.
		params.topMargin = DeviceUtil.scaleToHeight(this, (int) this.getResources().getDimension(R.dimen.top_margin));
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.mipmap.top_logo);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		parentLayout.addView(imageView);

		// 정렬을 위한 임의의 비율로 구분하는 빈 여백 출력
		textView = new TextView(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weights only share out the space left after the fixed-size children; the value itself
		// sets the ratio against the other spacers.
		params.weight = 137;
		textView.setLayoutParams(params);
		parentLayout.addView(textView);

		// 모바 MOVA 상단 로고하단 배치 블럭
		childLayout = new LinearLayout(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DeviceUtil.scaleToWidth(this, 70);
		params.rightMargin = DeviceUtil.scaleToWidth(this, 70);
		childLayout.setLayoutParams(params);
		childLayout.setOrientation(LinearLayout.HORIZONTAL);
		parentLayout.addView(childLayout);

		// 모바 MOVA 안내 문구 이미지 
		imageView = new ImageView(this);
		params = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 280), DeviceUtil.scaleToWidth(this, 184));
		params.rightMargin = DeviceUtil.scaleToWidth(this, 42);
		params.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.mipmap.login_text);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		childLayout.addView(imageView);

		// 모바 로그인 이미지
		imageView = new ImageView(this);
		params = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 288), DeviceUtil.scaleToWidth(this, 278));
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.mipmap.login_img);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		childLayout.addView(imageView);

		// 정렬을 위한 임의의 비율로 구분하는 빈 여백 출력
		textView = new TextView(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 120;
		textView.setLayoutParams(params);
		parentLayout.addView(textView);

		// 모바 로그인 입력 항목 테두리 배치 블럭
		childLayout = new LinearLayout(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DeviceUtil.scaleToWidth(this, 58);
		params.rightMargin = DeviceUtil.scaleToWidth(this, 58);
		// Vertical padding is scaled by height and horizontal padding by width, so the box keeps
		// its proportions on screens with different aspect ratios.
		childLayout.setPadding(DeviceUtil.scaleToWidth(this, 32), DeviceUtil.scaleToHeight(this, 54.0F), DeviceUtil.scaleToWidth(this, 32), DeviceUtil.scaleToHeight(this, 34.0F));
		childLayout.setLayoutParams(params);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.setBackgroundResource(R.drawable.box);
		parentLayout.addView(childLayout);

		{
			// 모바 로그인 문구 이미지
			imageView = new ImageView(this);
			// Width scales with screen width but height with screen height; FIT_START keeps the
			// image at the start edge inside that box.
			params = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 158), DeviceUtil.scaleToHeight(this, 65.0F));
			params.leftMargin = DeviceUtil.scaleToWidth(this, 16);
			params.bottomMargin = DeviceUtil.scaleToHeight(this, 24.0F);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.mipmap.login_tit);
			imageView.setScaleType(ScaleType.FIT_START);
			childLayout.addView(imageView);

			LinearLayout controlLayout = new LinearLayout(this);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			controlLayout.setLayoutParams(params);
			controlLayout.setOrientation(LinearLayout.HORIZONTAL);
			childLayout.addView(controlLayout);

			{
				// 모바 로그인 아이디 / 비밀번호 편집 항목 배치 블럭     
				LinearLayout dataLayout = new LinearLayout(this);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				// Weight 1 lets the input column take the row width left over after the fixed-size
				// login button beside it.
				params.weight = 1;
				params.rightMargin = DeviceUtil.scaleToWidth(this, 18);
				dataLayout.setLayoutParams(params);
				dataLayout.setOrientation(LinearLayout.VERTICAL);
				controlLayout.addView(dataLayout);

				// 모바 로그인 아이디 편집 항목
				this.idInput = new EditText(this);
				this.idInput.setId(R.id.edUserId);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = DeviceUtil.scaleToHeight(this, 12.0F);
				this.idInput.setLayoutParams(params);
				this.idInput.setPadding(DeviceUtil.scaleToWidth(this, 15), DeviceUtil.scaleToHeight(this, 10.0F), DeviceUtil.scaleToWidth(this, 15), DeviceUtil.scaleToHeight(this, 10.0F));
				this.idInput.setBackgroundResource(R.drawable.myedit);
				this.idInput.setHint("아이디");
				// The keyboard's next action moves focus on to the password field instead of
				// submitting.
				this.idInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				this.idInput.setSingleLine();
				// Plain text with the person-name variation; no keyboard-specific option beyond
				// the private IME string is relied on.
				this.idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
				this.idInput.setPrivateImeOptions("defaultInputmode=english;symbol=true");
				this.idInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
				this.idInput.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
				this.idInput.setText("");
				InputFilter[] idFilters = new InputFilter[1];
				// Caps the ID at 30 characters; extra typed or pasted characters are dropped by
				// the filter.
				idFilters[0] = new InputFilter.LengthFilter(30);
				this.idInput.setFilters(idFilters);
				dataLayout.addView(this.idInput);

				// 모바 로그인 비밀번호 편집 항목
				this.passwordInput = new EditText(this);
				this.passwordInput.setId(R.id.editUserPwd);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = DeviceUtil.scaleToHeight(this, 12.0F);
				this.passwordInput.setLayoutParams(params);
				this.passwordInput.setPadding(DeviceUtil.scaleToWidth(this, 15), DeviceUtil.scaleToHeight(this, 10.0F), DeviceUtil.scaleToWidth(this, 15), DeviceUtil.scaleToHeight(this, 10.0F));
				this.passwordInput.setBackgroundResource(R.drawable.myedit);
				this.passwordInput.setHint("비밀번호");
				this.passwordInput.setSingleLine();
				// The send action, together with the listener set next, lets the keyboard's send
				// key start attemptLogin through onEditorAction.
				this.passwordInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
				this.passwordInput.setOnEditorActionListener(this);
				// The password variation masks the typed characters.
				this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				this.passwordInput.setPrivateImeOptions("defaultInputmode=english;symbol=true");
				this.passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
				this.passwordInput.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
				this.passwordInput.setText("");
				InputFilter[] passwordFilters = new InputFilter[1];
				passwordFilters[0] = new InputFilter.LengthFilter(30);
				this.passwordInput.setFilters(passwordFilters);
				dataLayout.addView(this.passwordInput);
			}

			// 모바 로그인 버튼 이미지
			imageView = new ImageView(this);
			// This id is the one onClick matches to start the login chain.
			imageView.setId(R.id.imgLogin);
			params = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 168), DeviceUtil.scaleToWidth(this, 168));
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.mipmap.btn_login);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setOnClickListener(this);
			controlLayout.addView(imageView);

			controlLayout = new LinearLayout(this);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			controlLayout.setLayoutParams(params);
			controlLayout.setOrientation(LinearLayout.HORIZONTAL);
			childLayout.addView(controlLayout);

			{
				// 모바 로그인 아이디 비밀번호 저장 체크
				this.savePasswordToggle = new ToggleButton(this);
				this.savePasswordToggle.setId(R.id.btnIdPwdSave);
				// Width 96 and height 60 both scale by screen width, so the checkbox image keeps
				// its aspect ratio.
				params = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 96), DeviceUtil.scaleToWidth(this, 60));
				params.leftMargin = DeviceUtil.scaleToWidth(this, 14);
				params.rightMargin = DeviceUtil.scaleToWidth(this, 20);
				this.savePasswordToggle.setLayoutParams(params);
				this.savePasswordToggle.setBackgroundResource(R.drawable.mycheckbox);
				// Empty on and off labels leave only the mycheckbox background drawable visible
				// for both states.
				this.savePasswordToggle.setTextOff("");
				this.savePasswordToggle.setTextOn("");
				// Starts unchecked; restoreSavedLogin sets the real state right after the layout
				// is built.
				this.savePasswordToggle.setChecked(false);
				// onClick has no case for this id, so a tap only flips the checked state.
				this.savePasswordToggle.setOnClickListener(this);
				controlLayout.addView(this.savePasswordToggle);
				// 모바 로그인 아이디 비밀번호 저장
				textView = new TextView(this);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(params);
				textView.setText("아이디/비밀번호 저장");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
				textView.setTextColor(Color.rgb(103, 103, 103));
				controlLayout.addView(textView);
			}
		}

		// 정렬을 위한 임의의 비율로 구분하는 빈 여백 출력
		textView = new TextView(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 46;
		textView.setLayoutParams(params);
		parentLayout.addView(textView);

		// 모바 회원가입 / 아이디비밀번호찾기 버튼 배치 블럭
		childLayout = new LinearLayout(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DeviceUtil.scaleToWidth(this, 58);
		params.rightMargin = DeviceUtil.scaleToWidth(this, 58);
		childLayout.setLayoutParams(params);
		parentLayout.addView(childLayout);

		// 모바 아이디 / 비밀번호 찾기
		{
			Button button = null;
			int padding = DeviceUtil.scaleToWidth(this, 10);
			Drawable buttonIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_find, null);
			// setCompoundDrawables uses the drawable's own bounds, so they must be set first or
			// the icon is not drawn at the intended size.
			buttonIcon.setBounds(0, 0, DeviceUtil.scaleToWidth(this, 36), DeviceUtil.scaleToWidth(this, 40));

			button = new Button(this);
			button.setId(R.id.btnIdPwdFind);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Both bottom buttons use weight 1, so they split the row's spare width evenly.
			params.weight = 1;
			params.rightMargin = DeviceUtil.scaleToWidth(this, 20);
			button.setLayoutParams(params);
			button.setCompoundDrawables(buttonIcon, null, null, null);
			button.setCompoundDrawablePadding(padding);
			button.setText("아이디/비밀번호 찾기");
			button.setTextColor(Color.rgb(103, 103, 103));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setTypeface(null, Typeface.BOLD);
			button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			button.setOnClickListener(this);
			// setStateListAnimator exists only from Lollipop onward; clearing it removes the
			// default raised press animation of the button.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				button.setStateListAnimator(null);
			}
			childLayout.addView(button);
		}
		// 모바 회원 가입
		{
			Button button = null;
			int padding = DeviceUtil.scaleToWidth(this, 10);
			Drawable buttonIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_join, null);
			buttonIcon.setBounds(0, 0, DeviceUtil.scaleToWidth(this, 36), DeviceUtil.scaleToWidth(this, 40));

			button = new Button(this);
			button.setId(R.id.btnJoin);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			button.setLayoutParams(params);
			button.setCompoundDrawables(buttonIcon, null, null, null);
			button.setCompoundDrawablePadding(padding);
			button.setText("회원가입");
			button.setTextColor(Color.rgb(253, 125, 28));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setTypeface(null, Typeface.BOLD);
			button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			button.setOnClickListener(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				button.setStateListAnimator(null);
			}
			childLayout.addView(button);
		}

		// 정렬을 위한 임의의 비율로 구분하는 빈 여백 출력
		textView = new TextView(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 46;
		textView.setLayoutParams(params);
		parentLayout.addView(textView);

		// 모바 고객센터 문의 버튼
		{
			Button button = new Button(this);
			button.setId(R.id.btnCustomerCenter);
			// The height is fixed in scaled design pixels (110), unlike the weighted spacers above
			// it.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 110.0F));
			params.leftMargin = DeviceUtil.scaleToWidth(this, 34);
			params.rightMargin = DeviceUtil.scaleToWidth(this, 34);
			params.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0F);
			button.setLayoutParams(params);
			button.setPadding(0, 0, 0, 0);
			button.setBackgroundResource(R.drawable.mybutton1);
			button.setText("고객센터 문의");
			button.setTextColor(Color.rgb(255, 255, 255));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_large_button)));
			button.setTypeface(null, Typeface.BOLD);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				button.setStateListAnimator(null);
			}
			parentLayout.addView(button);
		}
	}

	/**
	 * Fills the form from UserSettings when the saved option is Yes, otherwise clears it. The
	 * stored password went through NumberFormatter.encode at login and is passed through
	 * NumberFormatter.toDisplay before being shown. Any exception is only logged, so the fields
	 * may be left partly filled.
	 */
	private void restoreSavedLogin() {
		try {
			if (UserSettings.getInstance().getSaveIdPwd() == SaveOption.Yes.getCode()) {
				this.idInput.setText(UserSettings.getInstance().getLoginId());
				this.passwordInput.setText(NumberFormatter.toDisplay(UserSettings.getInstance().getPassword()));
				this.savePasswordToggle.setChecked(true);
			} else {
				this.idInput.setText("");
				this.passwordInput.setText("");
				this.savePasswordToggle.setChecked(false);
			}
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
		}
	}

	// 앱 다운로드 URL 원격 서버 통신 업무 처리
	private void requestAppUpdate() {
		// Shows the busy dialog, which handleAppUpdateResponse dismisses when the reply arrives;
		// the catch below dismisses it if building or posting the request fails.
		try {
			BusyDialog.getInstance().show(this, true);
			CommonResponse header = new CommonResponse();
			GroupIdRequest request = new GroupIdRequest();
			// The only body field is the company code from AppConstants.
			request.groupId.setValue(AppConstants.getCompanyCode());

			ApiMessage message = new ApiMessage();
			message.setEventCode(EventCode.AppDownloadUrl.getCode());
			// The event code picks both the endpoint path appended to the server URL and the
			// handleMessage branch, so the reply goes to handleAppUpdateResponse.
			message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
			message.buildPacket(header, request);
			new PostRequestTask().execute(this, new LoginHandler(this), message);
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
			BusyDialog.getInstance().dismiss();
		}
	}

	// 로그인 원격 서버 통신 업무 처리
	private void requestLogin() {
		// Second step of the login chain, called only from handlePrivateKeyResponse after the
		// private key is stored. It sends the raw field text together with the join division and
		// push token already held in UserSettings.
		try {
			BusyDialog.getInstance().show(this, true);
			CommonResponse header = new CommonResponse();
			UserLoginRequest request = new UserLoginRequest();
			// The ID is sent exactly as typed; validateInputs checks only for empty text, so a
			// value of spaces passes.
			request.userId.setValue(this.idInput.getText().toString());
			request.userPwd.setValue(this.passwordInput.getText().toString());
			request.groupId.setValue(AppConstants.getCompanyCode());
			request.joinDiv.setValue(UserSettings.getInstance().getJoinDiv());
			request.pushRegNo.setValue(UserSettings.getInstance().getPushToken());

			ApiMessage message = new ApiMessage();
			message.setEventCode(EventCode.Login.getCode());
			message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
			message.buildPacket(header, request);
			// The reply returns as EventCode.Login and is handled by handleLoginResponse, which
			// dismisses the busy dialog.
			new PostRequestTask().execute(this, new LoginHandler(this), message);
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * First step of the login chain. It stops after validation fails, since validateInputs has
	 * already shown its own dialog. Otherwise it clears the session ID and private key and sets
	 * the logged-in flag to false, so nothing from an earlier session is still stored while the
	 * new one starts. It then requests a private key with an empty request body.
	 */
	private void attemptLogin() {
		try {
			// 업무 기능 요구항목에 따른 기능 선택 및 수행
			if (this.validateInputs() == false) {
				return;
			}
			BusyDialog.getInstance().show(this, true);
			UserSettings.getInstance().setSessionId("");
			UserSettings.getInstance().setPrivateKey("");
			UserSettings.getInstance().setLoggedIn(false);

			CommonResponse header = new CommonResponse();
			NoFieldRequest request = new NoFieldRequest();

			ApiMessage message = new ApiMessage();
			message.setEventCode(EventCode.PrivateKey.getCode());
			message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
			// The reply is handled by handlePrivateKeyResponse, which keeps the busy dialog open
			// if it goes on to send the login request.
			message.buildPacket(header, request);
			new PostRequestTask().execute(this, new LoginHandler(this), message);
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
			BusyDialog.getInstance().dismiss();
		}
	}

	// 모바 애플리케이션 최신 버전 다운로드 서버 OS별 URL 정보 반환 처리
	private void handleAppUpdateResponse(ApiMessage message) {
		// A failure code shows the server message in a MessageDialog. On success, handleResult
		// must also accept the header before the body is read. A non-empty Android URL is opened
		// with an ACTION_VIEW intent, and the screen finishes whether or not a URL was given. The
		// finally block dismisses the busy dialog on every path, including the early returns.
		try {
			// 사용중인 단말에서 설치 가능한 앱의 다운로드 URL 정보
			if (message.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(this, new LoginHandler(this), null, message.getMessage());
				return;
			}
			CommonResponse header = new CommonResponse();
			header.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
			// When handleResult returns false, nothing else happens here and the screen stays
			// open.
			if (header.handleResult(this, new LoginHandler(this)) == true) {
				AppUrlData response = new AppUrlData();
				response.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());
				if (response.androidUrl.getValue().isEmpty() == false) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(response.androidUrl.getValue()));
					startActivity(intent);
				}
				this.finish();
				return;
			}
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
		} finally {
			BusyDialog.getInstance().dismiss();
		}
	}

	// 애플리케이션 로그인 요청 결과 처리
	private void handleLoginResponse(ApiMessage message) {
		// Handles the last step of the chain. After the code and header checks pass, the reply
		// body is loaded into a MemberProfile and copied into UserSettings. The logged-in flag is
		// set only after every other value is stored. The busy dialog is dismissed in finally,
		// even after finish has been called.
		try {
			if (message.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(this, new LoginHandler(this), null, message.getMessage());
				return;
			}
			CommonResponse header = new CommonResponse();
			header.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
			if (header.handleResult(this, new LoginHandler(this)) == true) {
				MemberProfile response = new MemberProfile();
				response.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());
				// 우선 입력 화면의 값들을 내부에서 사용하기 위해 조절하여 입력
				UserSettings.getInstance().setUserIdx(response.userIdx.getValue());
				// The ID and encoded password are stored on every successful login whatever the
				// toggle says; only the SaveOption decides whether restoreSavedLogin shows them
				// next time.
				UserSettings.getInstance().setLoginId(this.idInput.getText().toString());
				UserSettings.getInstance().setPassword(NumberFormatter.encode(this.passwordInput.getText().toString()));
				UserSettings.getInstance().setSaveIdPwd(this.savePasswordToggle.isChecked() ? SaveOption.Yes.getCode() : SaveOption.No.getCode());

				UserSettings.getInstance().setUserName(response.userName.getValue());
				UserSettings.getInstance().setGroupId(response.groupId.getValue());
				UserSettings.getInstance().setGroupName(response.groupName.getValue());
				UserSettings.getInstance().setBannerImage01(response.bannerImage01.getValue());
				UserSettings.getInstance().setBannerImage02(response.bannerImage02.getValue());
				UserSettings.getInstance().setBannerImage03(response.bannerImage03.getValue());
				UserSettings.getInstance().setBannerLink01(response.bannerLink01.getValue());
				UserSettings.getInstance().setBannerLink02(response.bannerLink02.getValue());
				UserSettings.getInstance().setBannerLink03(response.bannerLink03.getValue());
				UserSettings.getInstance().setCarMovaNo(response.carMovaNo.getValue());
				UserSettings.getInstance().setPersonalMovaNo(response.personalMovaNo.getValue());
				UserSettings.getInstance().setProfileImage(response.profileImage.getValue());
				// The device UID comes from the reply header, not the body like the other fields.
				UserSettings.getInstance().setDeviceUid(header.deviceUid.getValue());
				UserSettings.getInstance().setLoggedIn(true);

				// Its own try block means a failure to store the user locally is only logged and
				// does not stop the move to the main screen.
				try {
					// 회원 기본 사용자 기본 정보는 저장해 둠
					MovaDao dao = new MovaDao();
					dao.saveUser(this);
				} catch (Exception ex) {
					Log.e(tag, ExceptionFormatter.format(ex));
				}
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP together with the finish below means Back from the main screen does
				// not return to this login form.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				this.finish();
				return;
			}
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
		} finally {
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * Handles the private-key reply and hands off to requestLogin. The loginSent flag decides
	 * whether finally dismisses the busy dialog. On success requestLogin has just shown the dialog
	 * again and handleLoginResponse will dismiss it, so finally skips it even though the method
	 * returns first. On a failure code, a rejected header or an exception, the flag stays false
	 * and the dialog is closed here.
	 */
	private void handlePrivateKeyResponse(ApiMessage message) {
		boolean loginSent = false;
		try {
			if (message.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(this, new LoginHandler(this), null, message.getMessage());
				return;
			}
			CommonResponse header = new CommonResponse();
			header.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
			if (header.handleResult(this, new LoginHandler(this)) == true) {
				PrivateKeyRequest response = new PrivateKeyRequest();
				response.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());
				UserSettings.getInstance().setPrivateKey(response.privateKey.getValue());
				this.requestLogin();
				// requestLogin catches its own exceptions and dismisses the dialog itself, so this
				// line is always reached once the key is stored.
				loginSent = true;
				return;
			}
		} catch (Exception ex) {
			Log.e(tag, ExceptionFormatter.format(ex));
		} finally {
			if (loginSent == false) {
				// 로그인 요청이 띄운 대기 창은 로그인 응답 처리에서 닫음
				BusyDialog.getInstance().dismiss();
			}
		}
	}

	/**
	 * Checks the ID before the password, so at most one dialog is shown and focus moves to the
	 * first empty field. Only empty text fails; whitespace such as "  " passes.
	 */
	private boolean validateInputs() {
		// 필수 입력 정보 검증
		if (this.idInput.getText() == null || this.idInput.getText().toString().isEmpty() == true) {
			this.idInput.requestFocus();
			MessageDialog.getInstance().show(this, new LoginHandler(this), null, "아이디를 입력해 주시기 바랍니다.");
			return false;
		}
		if (this.passwordInput.getText() == null || this.passwordInput.getText().toString().isEmpty() == true) {
			this.passwordInput.requestFocus();
			MessageDialog.getInstance().show(this, new LoginHandler(this), null, "비밀번호를 입력해 주시기 바랍니다.");
			return false;
		}
		return true;
	}

	// 업무 기능 구현
	private void openFindId() {
		// Opens the find screen on top of this one, so Back returns to the login form.
		Intent intent = new Intent(this, FindIdActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Finishes after starting the terms screen, so this login screen is not left underneath it.
	 */
	private void openJoin() {
		Intent intent = new Intent(this, TermsActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	// event 핸들러
	@Override
	public void onClick(View v) {
		// Dispatches by view id; the save toggle and any other id fall through and are ignored.
		switch (v.getId()) {
			case R.id.imgLogin:
				this.attemptLogin();
				break;

			case R.id.btnIdPwdFind:
				this.openFindId();
				break;

			case R.id.btnJoin:
				this.openJoin();
				break;

			case R.id.btnCustomerCenter:
				// Uses the customer phone number from AppConstants through DeviceUtil.callPhone.
				DeviceUtil.callPhone(this, AppConstants.getCustomerPhone());
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be built before restoreSavedLogin, which writes into the fields it
		// creates. The permission request comes after the form is on screen.
		super.onCreate(savedInstanceState);
		this.buildLayout();
		this.restoreSavedLogin();
		new PermissionHelper().requestAppPermissions(this);
		this.overridePendingTransition(R.anim.no_animation_in, R.anim.no_animation_out);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the send action starts a login; returning false still leaves the event unconsumed
		// for the editor's default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			this.attemptLogin();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing. The AppClose flag attached here is what
		// handleMsgDialogClose checks before finishing, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApiMessage message = new ApiMessage();
			message.setFlags(EventCode.AppClose.getCode());
			ConfirmDialog.getInstance().show(this, new LoginHandler(this), 0, message, "모바를 종료 하시겠습니까?");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The helper receives a LoginHandler, so a closing alert that carries PermissionGranted
		// leads handleAlertDialogClose to request the permissions again.
		new PermissionHelper().handlePermissionResult(this, new LoginHandler(this), requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		// Every finish call, including those from the response handlers, applies the no-animation
		// exit transition after the activity is finished.
		super.finish();
		this.overridePendingTransition(0, R.anim.no_animation_out);
	}
}
