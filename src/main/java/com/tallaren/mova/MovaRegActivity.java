/*
 * Runs a popup screen where the server reserves a number for the user, who can then register it as
 * their car or personal number, or change the one already stored in UserSettings. onCreate builds
 * the views, reads the type from the intent and sets the texts. When the slide-in animation ends,
 * submitReservation asks the server for a number, and ResultHandler routes each reply by event
 * code to a handler method on the UI thread. handleReservationResponse splits the number over
 * three read-only fields. The OK button sends the joined fields through submitRegister, and
 * handleRegisterResponse saves them locally before the screen slides out. Each response handler
 * dismisses the BusyDialog shown for its request in a finally block.
 */
package com.tallaren.mova;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.MovaNoInfoRequest;
import app.model2.MovaNoRequest;
import app.model2.NewMovaNoRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

public class MovaRegActivity extends BaseActivity implements OnClickListener {
	final private String				logTag							= getClass().getName();

	/**
	 * Number kind for this screen, read from the "MOVA_TYPE" extra in onCreate. In the request and
	 * response methods 0 means the car number and any other value the personal number; onCreate
	 * checks the personal number only for 1.
	 */
	private int							regType							= 0;

	/**
	 * Starts true and is cleared in onCreate when the stored number of the chosen kind is empty;
	 * it only selects which description text is shown.
	 */
	private boolean						hasSavedNumber					= true;

	/**
	 * The three parts of the number. The user cannot type into them; they are filled only from
	 * reservation responses, and their joined text is what gets sent and saved.
	 */
	private EditText					firstNumberEdit					= null;
	private EditText					secondNumberEdit				= null;
	private EditText					thirdNumberEdit					= null;

	private TextView					headerText						= null;
	private Button						okButton						= null;
	private TextView					descriptionText					= null;
	/**
	 * Full-screen root behind the card; it carries the dim background, and both the entry and exit
	 * animations run on it.
	 */
	private FrameLayout					rootLayout						= null;

	/**
	 * Slides the whole screen out and finishes the activity only when the animation ends, so every
	 * close path (cancel, successful registration, app events) shows the same exit.
	 */
	private void closeWithAnimation() {
		Animation animation = AnimationUtils.loadAnimation(MovaRegActivity.this, R.anim.push_down_out);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Drops the dim background as soon as the slide starts, so it does not stay on
				// screen while the card moves away.
				rootLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// This calls the overridden finish, which turns off the system transition so only
				// this animation is seen.
				finish();
			}
		});
		rootLayout.startAnimation(animation);
	}

	/**
	 * App Event Handlers
	 */
	private void handleAlertEvent(ApiMessage msg) {
		// Handles alert events for the app version check, logout and forced close; a null message
		// or any other flag does nothing.
		if (msg == null) {
			return;
		}

		// For each of the three flags, when no main handler is registered this screen simply
		// closes itself; otherwise it falls through to forwarding below.
		if (msg.getFlags() == EventCode.AppVersionFail.getCode()) {
			// Application version check failed.
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				closeWithAnimation();
				return;
			}
		} else if (msg.getFlags() == EventCode.AppLogout.getCode()) {
			// Application logged out.
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				closeWithAnimation();
				return;
			}
		} else if (msg.getFlags() == EventCode.AppClose.getCode()) {
			// Force to close application.
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				closeWithAnimation();
				return;
			}
		} else {
			// Flags other than the three above are ignored and not forwarded.
			return;
		}

		// Passes the same ApiMessage on to the registered main handler as an AlertDialogClose
		// message, leaving the decision to that handler instead of closing here.
		Message _message = Message.obtain();
		_message.what = EventCode.AlertDialogClose.getCode();
		_message.obj = msg;
		ActivityRegistry.getInstance().getMainHandler().sendMessage(_message);
	}

	/**
	 * Closes the screen only when a closed message dialog carries a Success result code and the
	 * AppClose flag; every other combination is ignored.
	 */
	private void handleMsgDialogClose(ApiMessage msg) {
		if (msg == null) {
			return;
		}

		if (msg.getCode() != ResultCode.Success.getCode()) {
			return;
		}

		if (msg.getFlags() == EventCode.AppClose.getCode()) {
			closeWithAnimation();
		}
	}

	/**
	 * Builds the whole view tree in code: a dimmed full-screen frame holding a centred card with a
	 * header (title and image), a description, a divider, the three number fields, the
	 * change-number button, a second divider and a row with the OK and cancel buttons. It also
	 * starts the entry animation, which triggers the first reservation request.
	 */
	private void buildLayout() {
		rootLayout = new FrameLayout(this);
		LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(_layoutParams);
		rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
		setContentView(rootLayout);

		// The background is made transparent while the card slides in and restored at the end, so
		// the dim layer appears only once the card is in place.
		Animation animation = AnimationUtils.loadAnimation(MovaRegActivity.this, R.anim.push_up_in);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				rootLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.setBackgroundColor(ContextCompat.getColor(MovaRegActivity.this, R.color.popup_background_color));
				// The first reservation request is sent here rather than in onCreate, so it runs
				// after the screen is visible; regType is already set by then, because animation
				// callbacks run after onCreate has returned.
				submitReservation();
			}
		});

		rootLayout.startAnimation(animation);

		// The card is centred in the root, with the same scaled 34-unit margin on every side.
		LinearLayout forReg = new LinearLayout(this);
		FrameLayout.LayoutParams forReg_L = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		forReg_L.gravity = Gravity.CENTER;
		forReg_L.leftMargin = DeviceUtil.scaleToWidth(this, 34.0f);
		forReg_L.rightMargin = DeviceUtil.scaleToWidth(this, 34.0f);
		forReg_L.topMargin = DeviceUtil.scaleToHeight(this, 34.0f);
		forReg_L.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0f);
		forReg.setLayoutParams(forReg_L);
		forReg.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(forReg);

		FrameLayout forRegHeader = new FrameLayout(this);
		LinearLayout.LayoutParams forRegHeader_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		forRegHeader.setLayoutParams(forRegHeader_L);
		forRegHeader.setBackgroundResource(R.drawable.header_box);
		forReg.addView(forRegHeader);
		forRegHeader.setPadding(DeviceUtil.scaleToWidth(this, 46.0f), DeviceUtil.scaleToHeight(this, 30.0f),
				DeviceUtil.scaleToWidth(this, 34.0f), DeviceUtil.scaleToHeight(this, 24.0f));

		headerText = new TextView(this);
		FrameLayout.LayoutParams headerText_L = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerText_L.bottomMargin = DeviceUtil.scaleToHeight(this, 10.0f);
		headerText_L.gravity = Gravity.BOTTOM | Gravity.START;
		headerText.setLayoutParams(headerText_L);
		headerText.setText("");
		headerText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
		headerText.setTypeface(null, Typeface.BOLD);
		forRegHeader.addView(headerText);

		// The image sits in the bottom end corner of the header, while the title sits in the
		// bottom start corner of the same frame.
		ImageView smallImage = new ImageView(this);
		FrameLayout.LayoutParams smallImage_L = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 196f),
				DeviceUtil.scaleToHeight(this, 132f));
		smallImage_L.gravity = Gravity.BOTTOM | Gravity.END;
		smallImage.setLayoutParams(smallImage_L);
		smallImage.setImageResource(R.mipmap.box_text);
		smallImage.setScaleType(ImageView.ScaleType.FIT_END);
		forRegHeader.addView(smallImage);

		LinearLayout forRegContent = new LinearLayout(this);
		LinearLayout.LayoutParams forRegContent_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		forRegContent.setLayoutParams(forRegContent_L);
		forRegContent.setOrientation(LinearLayout.VERTICAL);
		forRegContent.setBackgroundResource(R.drawable.content_box);
		forReg.addView(forRegContent);
		forRegContent.setPadding(DeviceUtil.scaleToWidth(this, 46.0f), DeviceUtil.scaleToHeight(this, 34.0f),
				DeviceUtil.scaleToWidth(this, 46.0f), DeviceUtil.scaleToHeight(this, 32.0f));

		descriptionText = new TextView(this);
		LinearLayout.LayoutParams descriptionText_L = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptionText_L.gravity = Gravity.CENTER;
		descriptionText.setLayoutParams(descriptionText_L);
		descriptionText.setText("");
		descriptionText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
		forRegContent.addView(descriptionText);

		// One drawable and one set of layout params serve both dividers below, so changing either
		// one changes both lines.
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(Color.rgb(237, 237, 237));

		LinearLayout.LayoutParams horLine_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DeviceUtil.scaleToHeight(this, 2f));
		horLine_L.topMargin = DeviceUtil.scaleToHeight(this, 34.0f);
		horLine_L.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0f);

		ImageView horLine = new ImageView(this);
		horLine.setLayoutParams(horLine_L);
		horLine.setImageDrawable(gd);
		horLine.setScaleType(ImageView.ScaleType.FIT_XY);
		forRegContent.addView(horLine);

		LinearLayout forEdits = new LinearLayout(this);
		LinearLayout.LayoutParams forEdits_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		forEdits.setLayoutParams(forEdits_L);
		forEdits.setOrientation(LinearLayout.HORIZONTAL);
		forRegContent.addView(forEdits);

		// The three fields share the row through weight 1 each, and each has a scaled 10-unit
		// right margin.
		firstNumberEdit = new EditText(this);
		LinearLayout.LayoutParams firstNumberEdit_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		firstNumberEdit_L.rightMargin = DeviceUtil.scaleToHeight(this, 10.0f);
		firstNumberEdit_L.weight = 1.0f;
		firstNumberEdit.setLayoutParams(firstNumberEdit_L);
		firstNumberEdit.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
				DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
		firstNumberEdit.setBackgroundResource(R.drawable.myedit);
		firstNumberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		firstNumberEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
		firstNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
		firstNumberEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		firstNumberEdit.setText("");
		// Disabled and not focusable, so only handleReservationResponse can put text into the
		// field; the IME and input type settings have no effect while it stays disabled.
		firstNumberEdit.setEnabled(false);
		firstNumberEdit.setFocusable(false);
		firstNumberEdit.setGravity(Gravity.CENTER);
		forEdits.addView(firstNumberEdit);

		secondNumberEdit = new EditText(this);
		LinearLayout.LayoutParams secondNumberEdit_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		secondNumberEdit_L.rightMargin = DeviceUtil.scaleToHeight(this, 10.0f);
		secondNumberEdit_L.weight = 1.0f;
		secondNumberEdit.setLayoutParams(secondNumberEdit_L);
		secondNumberEdit.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
				DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
		secondNumberEdit.setBackgroundResource(R.drawable.myedit);
		secondNumberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		secondNumberEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
		secondNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
		secondNumberEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		secondNumberEdit.setText("");
		secondNumberEdit.setEnabled(false);
		secondNumberEdit.setFocusable(false);
		secondNumberEdit.setGravity(Gravity.CENTER);
		forEdits.addView(secondNumberEdit);

		thirdNumberEdit = new EditText(this);
		LinearLayout.LayoutParams thirdNumberEdit_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thirdNumberEdit_L.rightMargin = DeviceUtil.scaleToHeight(this, 10.0f);
		thirdNumberEdit_L.weight = 1.0f;
		thirdNumberEdit.setLayoutParams(thirdNumberEdit_L);
		thirdNumberEdit.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
				DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
		thirdNumberEdit.setBackgroundResource(R.drawable.myedit);
		thirdNumberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		thirdNumberEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
		thirdNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
		thirdNumberEdit.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
		thirdNumberEdit.setText("");
		thirdNumberEdit.setEnabled(false);
		thirdNumberEdit.setFocusable(false);
		thirdNumberEdit.setGravity(Gravity.CENTER);
		forEdits.addView(thirdNumberEdit);

		// Asks the server for another reserved number; onClick sends it to submitReservation by
		// this id.
		Button changeNumberButton = new Button(this);
		changeNumberButton.setId(R.id.btnNumberChange);
		LinearLayout.LayoutParams changeNumberButton_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DeviceUtil.scaleToHeight(this, 68.0f));
		changeNumberButton_L.topMargin = DeviceUtil.scaleToHeight(this, 22.0f);
		changeNumberButton.setLayoutParams(changeNumberButton_L);
		changeNumberButton.setBackgroundResource(R.drawable.okbutton);
		changeNumberButton.setText("다른 번호 보기");
		changeNumberButton.setTextColor(Color.rgb(255, 255, 255));
		changeNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
		changeNumberButton.setPadding(0, 0, 0, 0);
		changeNumberButton.setGravity(Gravity.CENTER);
		// All three buttons use the activity as their listener, and onClick tells them apart by
		// their view ids.
		changeNumberButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			changeNumberButton.setStateListAnimator(null);
		}
		forRegContent.addView(changeNumberButton);

		// Second divider, built with the same shared drawable and layout params as the first.
		horLine = new ImageView(this);
		horLine.setLayoutParams(horLine_L);
		horLine.setImageDrawable(gd);
		horLine.setScaleType(ImageView.ScaleType.FIT_XY);
		forRegContent.addView(horLine);

		LinearLayout forButtons = new LinearLayout(this);
		LinearLayout.LayoutParams forButtons_L = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		forButtons.setLayoutParams(forButtons_L);
		forButtons.setOrientation(LinearLayout.HORIZONTAL);
		forRegContent.addView(forButtons);

		okButton = new Button(this);
		okButton.setId(R.id.btnOk);
		// A zero width with weight 1 on both OK and cancel splits the row evenly; the OK button
		// alone keeps a 20-unit gap to its right.
		LinearLayout.LayoutParams okButton_L = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110.0f));
		okButton_L.weight = 1.0f;
		okButton_L.rightMargin = DeviceUtil.scaleToHeight(this, 20.0f);
		okButton.setLayoutParams(okButton_L);
		okButton.setPadding(0, 0, 0, 0);
		okButton.setBackgroundResource(R.drawable.okbutton);
		// Both buttons use an icon font loaded from the app assets, and the font is read from
		// assets separately for each button.
		okButton.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
		okButton.setText("");
		okButton.setTextColor(Color.rgb(255, 255, 255));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
		okButton.setGravity(Gravity.CENTER);
		okButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			okButton.setStateListAnimator(null);
		}
		forButtons.addView(okButton);

		Button cancelButton = new Button(this);
		cancelButton.setId(R.id.btnCancel);
		LinearLayout.LayoutParams cancelButton_L = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110.0f));
		cancelButton_L.weight = 1.0f;
		cancelButton.setLayoutParams(cancelButton_L);
		cancelButton.setPadding(0, 0, 0, 0);
		cancelButton.setBackgroundResource(R.drawable.cancelbutton);
		cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
		StringBuilder buttonTitle = new StringBuilder();
		char[] chs;
		chs = new char[] {};
		buttonTitle.append(new String(chs));
		cancelButton.setText("" + buttonTitle.toString());
		cancelButton.setTextColor(Color.rgb(255, 255, 255));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cancelButton.setStateListAnimator(null);
		}
		forButtons.addView(cancelButton);
	}

	/**
	 * Accepts input only when all three fields are non-empty. Since the fields are filled only by
	 * a reservation reply, this fails until a reservation has succeeded, and it then shows a
	 * message dialog with no handler and no message attached.
	 */
	private boolean validateInput() {
		String text = "";
		if (firstNumberEdit.getText().toString().isEmpty() || secondNumberEdit.getText().toString().isEmpty() ||
				thirdNumberEdit.getText().toString().isEmpty()) {
			text = "사용하실 모바번호를 선택해 주시기 바랍니다.";
			MessageDialog.getInstance().show(this, null, null, text);
			return false;
		}

		return true;
	}

	/**
	 * Sends the reserved number for registration or change. The busy dialog is shown only after
	 * validation passes, so a failed check never leaves it on screen.
	 */
	private void submitRegister() {
		try {
			if (!validateInput()) {
				return;
			}

			BusyDialog.getInstance().show(this, true);

			int serviceUrlIndex = 0;

			CommonResponse res = new CommonResponse();
			NewMovaNoRequest req = new NewMovaNoRequest();

			req.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			// The number sent is the plain join of the three fields, with no separator.
			req.newMovaNo.setValue(firstNumberEdit.getText().toString() + secondNumberEdit.getText().toString() +
					thirdNumberEdit.getText().toString());

			ApiMessage msg = new ApiMessage();
			// Picks the endpoint from the kind and the stored number. For example, regType 0 with
			// an empty stored car number gives RegisterCarNo, and with a stored car number gives
			// ChangeCarNo; the personal path picks between RegisterPersonalNo and ChangePersonalNo
			// the same way.
			if (regType == 0) {
				if (UserSettings.getInstance().getCarMovaNo().isEmpty()) {
					serviceUrlIndex = EventCode.RegisterCarNo.getCode();
				} else {
					serviceUrlIndex = EventCode.ChangeCarNo.getCode();
				}
			} else {
				if (UserSettings.getInstance().getPersonalMovaNo().isEmpty()) {
					serviceUrlIndex = EventCode.RegisterPersonalNo.getCode();
				} else {
					serviceUrlIndex = EventCode.ChangePersonalNo.getCode();
				}
			}
			msg.setEventCode(serviceUrlIndex);

			// The request path comes from the text mapped to the event code, added to the server
			// base URL.
			msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
			msg.buildPacket(res, req);

			PostRequestTask task = new PostRequestTask();
			// ResultHandler dispatches replies using these same event codes, so a new endpoint
			// code must also be added to its handleMessage.
			task.execute(this, new ResultHandler(this), msg);
		} catch (Exception ex) {
			// The busy dialog is dismissed here, so it does not stay up when building or starting
			// the request throws.
			Log.e(logTag, ExceptionFormatter.format(ex));
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * Asks the server to reserve a number of the current kind. It sends whatever the fields hold
	 * as movaNo, which is empty on the first call from the entry animation and the previous
	 * reservation when the change-number button is pressed.
	 */
	private void submitReservation() {
		try {
			int serviceUrlIndex = 0;

			BusyDialog.getInstance().show(this, true);

			CommonResponse res = new CommonResponse();
			MovaNoRequest req = new MovaNoRequest();

			req.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			req.movaNo.setValue(firstNumberEdit.getText().toString() + secondNumberEdit.getText().toString() +
					thirdNumberEdit.getText().toString());

			ApiMessage msg = new ApiMessage();
			// Uses ReservatonCarNo for regType 0 and ReservatonPersonalNo otherwise; both codes
			// lead to handleReservationResponse.
			if (regType == 0) {
				serviceUrlIndex = EventCode.ReservatonCarNo.getCode();
			} else {
				serviceUrlIndex = EventCode.ReservatonPersonalNo.getCode();
			}
			msg.setEventCode(serviceUrlIndex);

			msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
			msg.buildPacket(res, req);

			PostRequestTask task = new PostRequestTask();
			task.execute(this, new ResultHandler(this), msg);
		} catch (Exception ex) {
			Log.e(logTag, ExceptionFormatter.format(ex));
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * On a Success code it reads the response header. If handleResult accepts it, it stores the
	 * joined fields as the car or personal number and closes the screen. A non-success code
	 * instead shows the server message in a dialog that reports back through a new ResultHandler.
	 */
	private void handleRegisterResponse(ApiMessage msg) {
		try {
			if (msg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(this, new ResultHandler(this), msg, msg.getMessage());
				return;
			} else {
				CommonResponse res = new CommonResponse();

				// Expects the parameters to hold a map under the header key; a missing entry
				// throws, and the catch below only logs it.
				res.loadFrom(msg.getParams().get(PageSection.HEADER.getKey()).asMap());
				// When handleResult returns false nothing is saved and the screen stays open.
				if (res.handleResult(this, new ResultHandler(this))) {
					if (regType == 0) {
						// The value saved locally is the same join that submitRegister sent, so
						// the next submitRegister for this kind picks the Change endpoint.
						UserSettings.getInstance().setCarMovaNo(firstNumberEdit.getText().toString() + secondNumberEdit.getText().toString() +
								thirdNumberEdit.getText().toString());
					} else {
						UserSettings.getInstance().setPersonalMovaNo(firstNumberEdit.getText().toString() + secondNumberEdit.getText().toString() +
								thirdNumberEdit.getText().toString());
					}
					closeWithAnimation();
					return;
				}
			}
		} catch (Exception ex) {
			Log.e(logTag, ExceptionFormatter.format(ex));
		} finally {
			// Runs on every path, including the early returns, so the busy dialog from the request
			// is always dismissed once a reply has been handled.
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * Reads the reserved number from the response body and spreads it over the three fields;
	 * errors are shown or logged the same way as in handleRegisterResponse.
	 */
	private void handleReservationResponse(ApiMessage msg) {
		try {
			if (msg.getCode() != ResultCode.Success.getCode()) {
				MessageDialog.getInstance().show(this, new ResultHandler(this), msg, msg.getMessage());
				return;
			} else {
				CommonResponse res = new CommonResponse();

				res.loadFrom(msg.getParams().get(PageSection.HEADER.getKey()).asMap());
				if (res.handleResult(this, new ResultHandler(this))) {
					MovaNoInfoRequest info = new MovaNoInfoRequest();
					info.loadFrom(msg.getParams().get(PageSection.BODY.getKey()).asMap());
					String phone = "";
					// A non-empty number is cut at offsets 0, 4 and 8 into three 4-character
					// groups, so it must be at least 12 characters long; for "ABCDEFGHIJKL" the
					// fields get "ABCD", "EFGH" and "IJKL". An empty number clears all three
					// fields.
					if (info.movaNo.getValue().length() > 0) {
						firstNumberEdit.setText(info.movaNo.getValue().substring(0, 4));
						secondNumberEdit.setText(info.movaNo.getValue().substring(4, 8));
						phone = info.movaNo.getValue().substring(8, 12);
					} else {
						firstNumberEdit.setText("");
						secondNumberEdit.setText("");
					}
					// The third field is set outside the branch from phone, which stays empty when
					// no number came back.
					thirdNumberEdit.setText(phone);
					return;
				}
			}
		} catch (Exception ex) {
			Log.e(logTag, ExceptionFormatter.format(ex));
		} finally {
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * Overrides
	 */
	@Override
	public void finish() {
		// Passing 0 for both animations removes the system exit transition, because
		// closeWithAnimation has already played its own.
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Ids with no case here are ignored.
		switch (v.getId()) {
			case R.id.btnOk:
				submitRegister();
				break;
			case R.id.btnCancel:
				closeWithAnimation();
				break;
			case R.id.btnNumberChange:
				submitReservation();
				break;
		}
	}

	/**
	 * Builds the layout first, so that headerText, okButton and descriptionText exist before the
	 * texts are set below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buildLayout();

		// Removes the system entry transition so only the slide-in started in buildLayout is seen.
		overridePendingTransition(0, 0);
		// Initialize fields by a extra from intent.
		regType = getIntent().getIntExtra("MOVA_TYPE", 0);
		// A value of 1 checks the stored personal number; any other value checks the stored car
		// number.
		if (regType == 1) {
			if (UserSettings.getInstance().getPersonalMovaNo().isEmpty()) {
				hasSavedNumber = false;
			}
		} else {
			if (UserSettings.getInstance().getCarMovaNo().isEmpty()) {
				hasSavedNumber = false;
			}
		}

		String headerMessage = "";
		// The two branches differ only in the description text, which names the button to touch
		// for a new registration or for a change.
		if (!hasSavedNumber) {
			headerMessage = "";
			headerText.setText(headerMessage + "");
			okButton.setText("" + new String((new char[] {})));
			descriptionText.setText("원하는 번호를 선택하신 후 신청하기 버튼을 터치해 주세요.");
		} else {
			headerMessage = "";
			headerText.setText(headerMessage + "");
			okButton.setText("" + new String((new char[] {})));
			descriptionText.setText("원하는 번호를 선택하신 후 변경하기 버튼을 터치해 주세요.");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so key events (the back key included) are consumed and the
		// screen closes only through its buttons or the app events handled above.
		return true;
	}

	/** Message handlers */
	static class ResultHandler extends Handler {
		/**
		 * Strong reference to the activity; each handler is created on the UI thread, so its
		 * messages are handled there too.
		 */
		private MovaRegActivity	activity	= null;

		public ResultHandler(MovaRegActivity _activity) {
			this.activity = _activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Routes by msg.what: dialog-close events go to the alert and message-dialog handlers,
			// the two reservation codes to handleReservationResponse, and the four register or
			// change codes to handleRegisterResponse. msg.obj is cast to ApiMessage in every
			// branch, and other codes are dropped.
			if (EventCode.AlertDialogClose.getCode() == msg.what) {
				this.activity.handleAlertEvent((ApiMessage) msg.obj);
			} else if (EventCode.MsgDialogClose.getCode() == msg.what) {
				this.activity.handleMsgDialogClose((ApiMessage) msg.obj);
			} else if (EventCode.ReservatonCarNo.getCode() == msg.what ||
					EventCode.ReservatonPersonalNo.getCode() == msg.what) {
				this.activity.handleReservationResponse((ApiMessage) msg.obj);
			} else if (EventCode.RegisterCarNo.getCode() == msg.what || EventCode.RegisterPersonalNo.getCode() == msg.what ||
					EventCode.ChangeCarNo.getCode() == msg.what || EventCode.ChangePersonalNo.getCode() == msg.what) {
				this.activity.handleRegisterResponse((ApiMessage) msg.obj);
			}
		}
	}
}
