/*
 * Shows one received push message as a full-screen popup, even over the lock screen, and keeps
 * alerting until the user acts or the repeat limit is reached. onCreate reads the message from the
 * intent, builds the view from it, and then starts a Handler timer. The timer replays the alert
 * sound and vibration every 5 seconds, then closes the screen. Reply, close and the optional ad
 * image all end in dismiss, which cancels the timer before finishing. When the reply button is
 * shown and used, it posts a callback request and records the new reply state in the local
 * database. The optional image is fetched in the background and shown only if it decodes.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.database.MovaDao;
import app.dialog.BusyDialog;
import app.model.EventCode;
import app.model.MessageList;
import app.model.MessageType;
import app.model.ReplyState;
import app.model2.CommonResponse;
import app.model2.UserPhoneRequest;
import app.net.PostRequestTask;
import app.ui.widget.CornerBoxLayout;
import app.ui.widget.HorizontalDivider;
import app.ui.widget.LayoutParamsView;
import app.ui.widget.RoundedBoxLayout;
import app.ui.widget.VerticalDivider;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

import java.io.InputStream;
import java.net.URL;

public class PushMsgPowerActivity extends Activity implements View.OnClickListener {

	private final String tag = getClass().getName();

	/**
	 * Counts alert rounds. It starts at 1, and repeatRunnable increments it before checking the
	 * limit.
	 */
	private int pushCount = 1;
	/**
	 * Set in onCreate from the intent extra "OBJECT". buildLayout, the timer and sendCallback all
	 * read it, so it must be assigned before buildLayout runs.
	 */
	private MessageList.MessageItem message = null;
	private Handler timerHandler = null;
	private ImageView adImage = null;

	/* 메시지를 5초 간격으로 5회 반복적으로 표현한다. (Begin) */
	Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				pushCount++;
				if (pushCount <= 5) {
					// 알림음/진동 처리
					DeviceUtil.playAlertWithVibration(PushMsgPowerActivity.this, message.getMsgType(), 0);
					timerHandler.postDelayed(repeatRunnable, 5000);
				} else {
					// 반복중 취소 처리
					dismiss();
				}

			} catch (Exception e) {
				// Exceptions here are only logged. Because the next run is posted after the alert
				// call, an exception from the alert stops the repeats and leaves the screen open.
				Log.e(tag, ExceptionFormatter.format(e));
			}
		}
	};
	/* 메시지를 5초 간격으로 5회 반복적으로 표현한다. (End) */

	private void dismiss() {
		// Clearing every pending callback on the timer keeps repeatRunnable from firing again
		// after finish.
		timerHandler.removeCallbacksAndMessages(null);
		finish();
	}

	/**
	 * Builds a black screen holding a rounded yellow box: a white bold title, then a white inner
	 * box with the message body, an optional image, and a row with reply and close buttons. Every
	 * element is built from the message field.
	 */
	private void buildLayout() {
		// 전체 Layout 구성
		FrameLayout root = new FrameLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setPadding(
				DeviceUtil.scaleToWidth(this, 34), 0,
				DeviceUtil.scaleToWidth(this, 34), 0);
		root.setBackgroundColor(Color.rgb(0, 0, 0));
		setContentView(root);

		// These window flags show this screen over the lock screen, dismiss the keyguard, turn the
		// screen on and keep it on while the popup is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// 메시지 본문 표현용
		LinearLayout parent = new RoundedBoxLayout(this,
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				0, Gravity.CENTER_VERTICAL, 15, "F", Color.rgb(255, 201, 14));
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setGravity(Gravity.CENTER_VERTICAL);
		root.addView(parent);
		// The zoom animation runs on the message box only, not on the black background.
		parent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_long));

		// 메시지 제목 표현용
		TextView text = new TextView(this);
		text.setId(R.id.textSubject);
		LinearLayout.LayoutParams param =
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(param);
		text.setPadding(DeviceUtil.scaleToWidth(this, 34),
				DeviceUtil.scaleToHeight(this, 34),
				DeviceUtil.scaleToWidth(this, 34),
				DeviceUtil.scaleToHeight(this, 34));
		text.setText(message.getTitle());
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
		text.setTypeface(null, Typeface.BOLD);
		parent.addView(text);    // 박스 하단에 아이템 추가

		{    // 메시지 본문 표현용
			LinearLayout child = new CornerBoxLayout(this,
					LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					0, 15, "L", Color.WHITE);
			child.setOrientation(LinearLayout.VERTICAL);
			parent.addView(child);        // 박스 하단에 아이템 추가
			{
				text = new TextView(this);
				text.setId(R.id.textMsg);
				param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(param);
				text.setPadding(DeviceUtil.scaleToWidth(this, 34),
						DeviceUtil.scaleToHeight(this, 34),
						DeviceUtil.scaleToWidth(this, 34), 0);

				text.setText(message.getMessage());
				// Links of every Linkify type in the body become tappable; the movement method is
				// what makes the clicks register.
				text.setAutoLinkMask(Linkify.ALL);
				text.setMovementMethod(LinkMovementMethod.getInstance());
				text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(
						this, (int) getResources().getDimension(R.dimen.font_size_normal)));
				child.addView(text);        // 박스 하단에 아이템 추가
			}
			{    // 여백용 horizontal divider
				View divider = new LayoutParamsView(this, LinearLayout.LayoutParams.MATCH_PARENT, 34, 0);
				child.addView(divider);    // 박스 하단에 아이템 추가
			}
			{    // 광고 이미지용. 기본적으로 숨김 처리. 이미지 존재시 visible한다.
				adImage = new ImageView(this);
				adImage.setId(R.id.imgAd);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 300));
				adImage.setLayoutParams(params);
				adImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// The image starts hidden (GONE), so it takes no space unless ImageLoadTask later
				// gets a bitmap.
				adImage.setVisibility(View.GONE);
				adImage.setOnClickListener(this);
				child.addView(adImage);
			}
			// 이미지 URL이 있으면 bitmap을 얻어온다.
			if (!message.getImageName().isEmpty())
				new ImageLoadTask().execute(AppConstants.getServerUrl() + message.getImageName());

			{    // 메시지 수평 divider
				View divider = new HorizontalDivider(this, "L");
				child.addView(divider);    // 중앙 수평 divider 추가
			}
			{
				// 두개 항목을 중앙부 정렬한다.
				LinearLayout container = new LinearLayout(this);
				param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				container.setLayoutParams(param);
				container.setOrientation(LinearLayout.HORIZONTAL);
				child.addView(container);    // 박스 하단에 아이템 추가
				{    // 답장버튼
					text = new TextView(this);
					text.setId(R.id.btnOk);
					param = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
					param.weight = 1.0f;
					text.setLayoutParams(param);
					text.setPadding(0, DeviceUtil.scaleToHeight(this, 34),
							0, DeviceUtil.scaleToHeight(this, 34));
					text.setText("답장하기");
					text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
					text.setTypeface(null, Typeface.BOLD);
					text.setGravity(Gravity.CENTER);
					text.setClickable(true);
					text.setOnClickListener(this);
					// The reply button appears only under the same three conditions that
					// sendCallback checks again. INVISIBLE rather than GONE keeps its weighted
					// half of the row, so the close button stays on the right.
					text.setVisibility(
							(message.getMsgType() == MessageType.Move.getCode() &&
									message.getReplyState() == ReplyState.BeforSend.getCode() &&
									DeviceUtil.isMobileNumber(message.getCallbackNo())) ?
									View.VISIBLE : View.INVISIBLE);
					container.addView(text);
				}
				{    // 중앙 수직 divider 추가
					View divider = new VerticalDivider(this, "L");
					container.addView(divider);

				}
				{    // 취소(닫기)버튼
					text = new TextView(this);
					text.setId(R.id.btnCancel);
					param = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
					param.weight = 1.0f;
					text.setLayoutParams(param);
					text.setPadding(0, DeviceUtil.scaleToHeight(this, 34),
							0, DeviceUtil.scaleToHeight(this, 34));
					text.setText("닫기");
					text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
					text.setTypeface(null, Typeface.BOLD);
					text.setGravity(Gravity.CENTER);
					text.setClickable(true);
					text.setOnClickListener(this);
					container.addView(text);
				}
			} // end of Horizontal button layout

		}
	}

	/**
	 * Sends the reply request only for a Move-type message that has not been replied to and whose
	 * callback number passes isMobileNumber. The request carries the user index and the sender's
	 * number.
	 */
	private void sendCallback() {
		try {
			if (message.getMsgType() != MessageType.Move.getCode()) return;
			if (message.getReplyState() != ReplyState.BeforSend.getCode()) return;
			if (!DeviceUtil.isMobileNumber(message.getCallbackNo())) return;

			CommonResponse header = new CommonResponse();
			UserPhoneRequest request = new UserPhoneRequest();
			request.userIdx.setValue(message.getUserIdx());
			request.phoneNo.setValue(message.getCallbackNo());        // 메시지 발송한 폰번호.

			ApiMessage msg = new ApiMessage();
			msg.setEventCode(EventCode.SendCallbackMsg.getCode());
			msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
			msg.buildPacket(header, request);

			// Message를 비동기적으로 전송한다.
			new PostRequestTask().execute(this, null, msg);

			// 메시지 답장 상태 정보 업데이트함.
			message.setReplyState(ReplyState.AftSend.getCode());
			// Marking the message AftSend, both in memory and in the database, stops a second
			// reply for the same message.
			MovaDao dao = new MovaDao();
			dao.updateSendCallback(this, message.getId(), message.getReplyState());

		} catch (Exception e) {
			Log.e(tag, ExceptionFormatter.format(e));
			// Busy dialog 종료
			BusyDialog.getInstance().dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		// btnOk has no break, so after sendCallback it falls through to the dismiss call below.
		// Replying therefore always closes the screen too.
		switch (view.getId()) {
			case R.id.btnOk:
				// 메시지 답장 처리 후 닫기
				sendCallback();
			case R.id.btnCancel:
			case R.id.imgAd:
				// 반복중 취소 처리
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 수신한 메시지 정보 구성
		message =
				(MessageList.MessageItem) getIntent().getSerializableExtra("OBJECT");
		// The layout is built before the timer starts. The first alert replay comes 5 seconds
		// after creation.
		buildLayout();

		// 메시지 반복 루틴 구성
		timerHandler = new Handler();
		timerHandler.postDelayed(repeatRunnable, 5000);
	}

	// 모든 키 입력(Back key 포함) 비활성화 처리
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key-down, Back included, so none gets default handling.
		// Only the buttons, the image or the timer can close the screen.
		return true;
	}

	/* 서버로부터 Bitmap 이미지 취득에 사용함 (Begin) */
	private class ImageLoadTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object[] params) {
			Bitmap bmp = null;
			try {
				URL url = new URL((String) params[0]);
				try (InputStream in = (InputStream) url.getContent()) {
					bmp = BitmapFactory.decodeStream(in);
				}
			} catch (Exception e) {
				Log.e(tag, ExceptionFormatter.format(e));
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the image hidden.
			if (null != result) {
				adImage.setImageBitmap((Bitmap) result);
				adImage.setVisibility(View.VISIBLE);
			}
		}
	}
		/* 서버로부터 Bitmap 이미지 취득에 사용함 (End) */
}
