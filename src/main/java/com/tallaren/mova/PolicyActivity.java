/*
 * Fetches the terms texts from the server and shows them in three stacked boxes, each of which can
 * scroll both ways. onCreate builds the whole view tree in code and then sends one asynchronous
 * request. A MessageHandler created for each call routes the reply and dialog-close events back by
 * msg.what. The busy dialog shown before sending is dismissed once the reply is handled, or
 * straight away if sending throws. Alert or message dialogs that close with certain flags either
 * finish this screen or pass the event on to the handler that ActivityRegistry holds for the main
 * activity.
 */
package com.tallaren.mova;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.EmptyRequest;
import app.model2.TermsRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.PermissionHelper;
import app.util.log.ExceptionFormatter;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Carries results of the network task and dialogs back to this activity. It keeps a strong
	 * reference to the activity it was built with, and several instances may exist at once because
	 * each call site makes its own.
	 */
	static class MessageHandler extends Handler {
		private PolicyActivity activity = null;

		public MessageHandler(PolicyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on msg.what alone and casts msg.obj to ApiMessage in each branch. Any
			// other code is ignored.
			if (EventCode.AlertDialogClose.getCode() == msg.what)
				activity.forwardAlertDialog((ApiMessage) msg.obj);

			else if (EventCode.MsgDialogClose.getCode() == msg.what)
				activity.handleMsgDialogClose((ApiMessage) msg.obj);

			else if (EventCode.TermsSearch.getCode() == msg.what)
				activity.onPolicyReceived((ApiMessage) msg.obj);
		}
	}


	/**
	 * Log tag taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String tag = getClass().getName();

	/**
	 * The three text views are created in buildLayout and filled only in onPolicyReceived. They
	 * must exist before any reply arrives, which onCreate ensures by building the layout before
	 * requesting.
	 */
	private TextView firstSectionText = null;
	private TextView secondSectionText = null;
	private TextView thirdSectionText = null;

	/**
	 * Handles an alert dialog closing. Only the AppVersionFail and AppLogout flags lead anywhere;
	 * with either flag the message is re-sent to the main activity's handler, or this screen
	 * simply finishes when no such handler is registered.
	 */
	private void forwardAlertDialog(ApiMessage msg) {
		if (null == msg) return;

		// AppVersionFail and AppLogout take the same path. They are kept as separate branches, so
		// the set of forwarded flags can change one flag at a time.
		if (msg.getFlags() == EventCode.AppVersionFail.getCode()) {
			if (null == ActivityRegistry.getInstance().getMainHandler()) {
				finish();
				return;
			}

		} else if (msg.getFlags() == EventCode.AppLogout.getCode()) {
			if (null == ActivityRegistry.getInstance().getMainHandler()) {
				finish();
				return;
			}

		} else {
			// Any other flag falls out here, so nothing is forwarded and the screen stays open.
			return;
		}

		/* 메인 액티비티로 메시지를 전달한다. */
		Message toMsg = Message.obtain();
		toMsg.what = EventCode.AlertDialogClose.getCode();
		toMsg.obj = msg;

		// The original ApiMessage is wrapped unchanged as obj. The main handler is read from the
		// registry a second time, after the null checks above.
		ActivityRegistry.getInstance().getMainHandler().sendMessage(toMsg);
	}

	/**
	 * Closes this screen when a message dialog is dismissed. This happens only if the dialog
	 * result is Success and its flag is AppClose.
	 */
	private void handleMsgDialogClose(ApiMessage msg) {
		if (null == msg) return;
		if (msg.getCode() != ResultCode.Success.getCode()) return;

		if (msg.getFlags() == EventCode.AppClose.getCode()) finish();
	}

	/**
	 * Builds the screen top to bottom: a title bar with a centred title image and a close button
	 * at the end, then three pairs of subtitle image and content box. All sizes are design values
	 * scaled by DeviceUtil to the device width or height.
	 */
	private void buildLayout() {
		// 전체 Layout 구성
		LinearLayout root = new LinearLayout(this);
		// Set before setContentView so that the root fills the window. Every later view is added
		// to this vertical layout in display order.
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
		setContentView(root);

		{    /*- 타이틀 바 표현 (Begin) -*/
			FrameLayout frame = new FrameLayout(this);
			LinearLayout.LayoutParams param =
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.leftMargin = DeviceUtil.scaleToWidth(this, 30);
			// The top margin comes from a dimension resource. It is truncated to int and then
			// height-scaled like the literal sizes.
			param.topMargin = DeviceUtil.scaleToHeight(this, (int) getResources().getDimension(R.dimen.top_margin));
			param.bottomMargin = DeviceUtil.scaleToHeight(this, 40);
			frame.setLayoutParams(param);
			root.addView(frame);

			{
				// 이용약관 문자열 표현용
				ImageView image = new ImageView(this);
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
						DeviceUtil.scaleToWidth(this, 388), DeviceUtil.scaleToWidth(this, 36));
				imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				image.setLayoutParams(imageParams);
				image.setImageResource(R.mipmap.policy_tit);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				frame.addView(image);
			}
			{    // 닫기 버튼 표현용
				ImageView image = new ImageView(this);
				image.setId(R.id.btnClose);
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
						DeviceUtil.scaleToWidth(this, 110), DeviceUtil.scaleToWidth(this, 38));
				imageParams.gravity = Gravity.END | Gravity.BOTTOM;
				image.setLayoutParams(imageParams);
				image.setImageResource(R.mipmap.btn_back_b);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(this);
				// The horizontal padding widens the close button's touch area beyond its 110-wide
				// image.
				image.setPadding(
						DeviceUtil.scaleToWidth(this, 30), 0,
						DeviceUtil.scaleToWidth(this, 30), 0);
				frame.addView(image);
			}
		}    /*- 타이틀 바 표현 (End) -*/

		{    /*- 약관 목록 표현 (Begin) -*/
			{    /*- 이용약관 부제 Imageview (Begin) -*/
				ImageView image = new ImageView(this);
				LinearLayout.LayoutParams params = new LayoutParams(
						DeviceUtil.scaleToWidth(this, 256), DeviceUtil.scaleToWidth(this, 50));
				params.leftMargin = DeviceUtil.scaleToWidth(this, 54);
				params.rightMargin = DeviceUtil.scaleToWidth(this, 56);
				params.topMargin = DeviceUtil.scaleToHeight(this, 23);
				params.bottomMargin = DeviceUtil.scaleToHeight(this, 22);
				params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				image.setLayoutParams(params);
				image.setImageResource(R.mipmap.policy_subtit1);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				root.addView(image);
			}    /*- 이용약관 부제 Imageview (End) -*/

			{    /*- 이용약관 내용 ScrollView (Begin) -*/
				ScrollView scrollView = new ScrollView(this);
				// Each content box has height 0 and weight 1, so the three boxes split equally
				// whatever height the title bar and subtitles leave. For example, 900 px left over
				// gives each box 300 px.
				LayoutParams param =
						new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
				param.leftMargin = DeviceUtil.scaleToWidth(this, 34);
				param.rightMargin = DeviceUtil.scaleToWidth(this, 34);
				scrollView.setLayoutParams(param);
				scrollView.setPadding(
						DeviceUtil.scaleToWidth(this, 24),
						DeviceUtil.scaleToHeight(this, 30),
						DeviceUtil.scaleToWidth(this, 24),
						DeviceUtil.scaleToHeight(this, 30));
				scrollView.setBackgroundResource(R.drawable.box);
				root.addView(scrollView);
				{
					// 이용약관 수평 스크롤용 HorizontalScrollView
					HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
					// Nesting a HorizontalScrollView inside the vertical ScrollView lets long
					// lines stay unwrapped and scroll sideways while the text also scrolls down.
					FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams(params);
					scrollView.addView(horizontalScrollView);
					{
						// The text view uses wrap_content in both directions, so its width follows
						// its longest line and that width is what the horizontal scroller lets the
						// user pan across.
						firstSectionText = new TextView(this);
						TableRow.LayoutParams textParams = new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
						firstSectionText.setLayoutParams(textParams);
						// The text starts empty, so the boxes show blank until the reply fills
						// them.
						firstSectionText.setText("");
						firstSectionText.setTextColor(Color.rgb(0x67, 0x67, 0x67));
						firstSectionText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						// The normal font dimension is scaled to the width and applied in raw
						// pixels, so the text keeps the same proportion on every screen width.
						firstSectionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
						// Adds 3 dp of extra space between lines, converted to pixels for this
						// display, and leaves the 1.0 multiplier unchanged.
						firstSectionText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), 1);
						horizontalScrollView.addView(firstSectionText);
					}
				}
			}    /*- 이용약관 내용 ScrollView (End) -*/

			{    /*- 두번째 약관 부제 Imageview (Begin) -*/
				ImageView image = new ImageView(this);
				LinearLayout.LayoutParams params = new LayoutParams(
						DeviceUtil.scaleToWidth(this, 256), DeviceUtil.scaleToWidth(this, 50));
				params.leftMargin = DeviceUtil.scaleToWidth(this, 54);
				params.rightMargin = DeviceUtil.scaleToWidth(this, 56);
				params.topMargin = DeviceUtil.scaleToHeight(this, 23);
				params.bottomMargin = DeviceUtil.scaleToHeight(this, 22);
				params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				image.setLayoutParams(params);
				image.setImageResource(R.mipmap.policy_subtit2);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				root.addView(image);
			}    /*- 두번째 약관 부제 Imageview (End) -*/

			{    /*- 두번째 약관 내용 ScrollView (Begin) -*/
				ScrollView scrollView = new ScrollView(this);
				LayoutParams param =
						new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
				param.leftMargin = DeviceUtil.scaleToWidth(this, 34);
				param.rightMargin = DeviceUtil.scaleToWidth(this, 34);
				scrollView.setLayoutParams(param);
				scrollView.setPadding(
						DeviceUtil.scaleToWidth(this, 24),
						DeviceUtil.scaleToHeight(this, 30),
						DeviceUtil.scaleToWidth(this, 24),
						DeviceUtil.scaleToHeight(this, 30));
				scrollView.setBackgroundResource(R.drawable.box);

				root.addView(scrollView);
				{
					// 이용약관 수평 스크롤용 HorizontalScrollView
					HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
					FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams(params);
					scrollView.addView(horizontalScrollView);
					{
						secondSectionText = new TextView(this);
						TableRow.LayoutParams textParams = new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
						secondSectionText.setLayoutParams(textParams);
						secondSectionText.setText("");
						secondSectionText.setTextColor(Color.rgb(0x67, 0x67, 0x67));
						secondSectionText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						secondSectionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(
								this, (int) getResources().getDimension(R.dimen.font_size_normal)));
						secondSectionText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), 1);
						horizontalScrollView.addView(secondSectionText);
					}
				}

			}    /*- 두번째 약관 내용 ScrollView (End) -*/

			{    /*- 세번째 약관 부제 Imageview (Begin) -*/
				ImageView image = new ImageView(this);
				LinearLayout.LayoutParams params = new LayoutParams(
						DeviceUtil.scaleToWidth(this, 256), DeviceUtil.scaleToWidth(this, 50));
				params.leftMargin = DeviceUtil.scaleToWidth(this, 54);
				params.rightMargin = DeviceUtil.scaleToWidth(this, 56);
				params.topMargin = DeviceUtil.scaleToHeight(this, 23);
				params.bottomMargin = DeviceUtil.scaleToHeight(this, 22);
				params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				image.setLayoutParams(params);
				image.setImageResource(R.mipmap.policy_subtit3);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				root.addView(image);
			}    /*- 세번째 약관 부제 Imageview (End) -*/

			{    /*- 세번째 약관 내용 ScrollView (Begin) -*/
				ScrollView scrollView = new ScrollView(this);
				LayoutParams param =
						new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
				param.leftMargin = DeviceUtil.scaleToWidth(this, 34);
				param.rightMargin = DeviceUtil.scaleToWidth(this, 34);
				// Only the last box has a bottom margin, which keeps it clear of the screen's
				// bottom edge.
				param.bottomMargin = DeviceUtil.scaleToHeight(this, 34);
				scrollView.setLayoutParams(param);
				scrollView.setPadding(
						DeviceUtil.scaleToWidth(this, 24),
						DeviceUtil.scaleToHeight(this, 30),
						DeviceUtil.scaleToWidth(this, 24),
						DeviceUtil.scaleToHeight(this, 30));
				scrollView.setBackgroundResource(R.drawable.box);
				root.addView(scrollView);
				{
					// 이용약관 수평 스크롤용 HorizontalScrollView
					HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
					FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams(params);
					scrollView.addView(horizontalScrollView);
					{
						thirdSectionText = new TextView(this);
						TableRow.LayoutParams textParams = new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
						thirdSectionText.setLayoutParams(textParams);
						thirdSectionText.setText("");
						thirdSectionText.setTextColor(Color.rgb(0x67, 0x67, 0x67));
						thirdSectionText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						thirdSectionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(
								this, (int) getResources().getDimension(R.dimen.font_size_normal)));
						thirdSectionText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), 1);
						horizontalScrollView.addView(thirdSectionText);
					}
				}

			}    /*- 세번째 약관 내용 ScrollView (End) -*/

		}    /*- 약관 목록 표현 (End) -*/
	}

	/**
	 * Sends the terms request with an empty body. The reply comes back as a TermsSearch message on
	 * a fresh MessageHandler, which routes it to onPolicyReceived.
	 */
	private void requestPolicy() {
		try {
			// Busy dialog 표현
			BusyDialog.getInstance().show(this, true);

			// The header object is sent as the header part of the packet, alongside the empty
			// request body.
			CommonResponse header = new CommonResponse();
			EmptyRequest request = new EmptyRequest();

			ApiMessage msg = new ApiMessage();
			// The event code is stored with setEventCode and read back to build the URL path, so
			// the path and the reply's msg.what come from the same code.
			msg.setEventCode(EventCode.TermsSearch.getCode());
			msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
			msg.buildPacket(header, request);

			// Message를 비동기적으로 전송한다.
			new PostRequestTask().execute(this, new MessageHandler(this), msg);
		} catch (Exception e) {
			// If building or sending the packet throws, no reply will ever arrive, so the busy
			// dialog has to be closed here rather than in onPolicyReceived.
			Log.e(tag, ExceptionFormatter.format(e));
			// Busy dialog 종료
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * Shows the reply in the three text boxes. A transport-level failure shows the server message
	 * in a message dialog instead.
	 */
	private void onPolicyReceived(ApiMessage msg) {
		// Any exception, such as a missing HEADER or BODY entry or a null field, is only logged.
		// The finally block still closes the busy dialog, so the screen never stays blocked.
		try {
			if (ResultCode.Success.getCode() != msg.getCode()) {
				// 수신 실패시
				MessageDialog.getInstance().show(this, new MessageHandler(this), null, msg.getMessage());

			} else {
				CommonResponse header = new CommonResponse();
				// The header is read from the map stored under the HEADER key, and the body from
				// the one under BODY.
				header.loadFrom(msg.getParams().get(PageSection.HEADER.getKey()).asMap());
				// handleResult decides whether the body may be used, and it receives a handler for
				// any dialog it raises. When it returns false, the texts stay empty.
				if (header.handleResult(this, new MessageHandler(this))) {
					TermsRequest body = new TermsRequest();
					body.loadFrom(msg.getParams().get(PageSection.BODY.getKey()).asMap());
					// Each section of the TermsRequest maps to one box in order: terms1 to the
					// first box, terms2 to the second, terms3 to the third.
					firstSectionText.setText(body.terms1.getValue());
					secondSectionText.setText(body.terms2.getValue());
					thirdSectionText.setText(body.terms3.getValue());
				}
			}

		} catch (Exception e) {
			Log.e(tag, ExceptionFormatter.format(e));

		} finally {
			// Busy dialog 종료
			BusyDialog.getInstance().dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 and 0 removes the exit animation, to match the one removed in onCreate.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		// Only the close button has this activity as its click listener, so this switch has a
		// single case.
		switch (view.getId()) {
			case R.id.btnClose:
				// 이용약관 창 닫기
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 레이아웃 구성
		buildLayout();
		// Removes the enter animation, so the screen appears at once.
		overridePendingTransition(0, 0);

		// 이용약관 정보 요청
		requestPolicy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards permission results to PermissionHelper together with a new handler. That
		// handler receives any dialog-close events, which are then handled like the others above.
		new PermissionHelper().handlePermissionResult(this, new MessageHandler(this),
				requestCode, permissions, grantResults);
	}

}
