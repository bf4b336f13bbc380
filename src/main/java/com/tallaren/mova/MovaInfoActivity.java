/*
 * Builds a screen in code that shows the user's car and personal number cards, then fetches their
 * details from the server each time the screen resumes. requestInfo posts a request through
 * PostRequestTask with a MovaInfoHandler. That handler routes MovaInfo results to handleResponse,
 * which fills the text views and saves both numbers in UserSettings. handleResponse also swaps the
 * apply/change button images and hides or shows the personal card. Dialog-close messages reach the
 * same handler and either close this screen or pass on to the main handler. Taps on rows and
 * buttons go through one onClick switch on view ids and open the related screens.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.CallStatus;
import app.model.EventCode;
import app.model.MovaSound;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.MentSettingRequest;
import app.model2.UserIdxOnlyRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * The activity is the click listener for every clickable view it builds. onClick branches on view
 * id, so each id set in buildLayout must have a matching case there or the tap does nothing.
 */
public class MovaInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the runtime class name and is the tag for the Log.e calls in both catch blocks.
	 */
	private final String logTag = getClass().getName();

    /**
     * The text views are created once in buildLayout and written only in handleResponse. They stay
     * empty until the first successful response arrives.
     */
    private TextView carMovaNumberText = null;
    private TextView carMovaExpDateText = null;
    private TextView personalMovaNumberText = null;
    private TextView personalMovaExpDateText = null;
    
    /**
     * Each button's image is set to btn_apply at build time. handleResponse switches it to
     * btn_change once the matching stored number is non-empty.
     */
    private ImageView carMovaButton = null;
    private ImageView personalMovaButton = null;
    
    /**
     * These are the value cells of the settings rows. ringtoneText is filled from the local
     * setting rather than from the server data.
     */
    private TextView callbackMsgText = null;
    private TextView ringtoneText = null;
    private TextView missedCallText = null;
    
	/**
	 * These are kept as fields only so handleResponse can toggle their visibility together.
	 */
	private FrameLayout personalLayout = null;
	private LinearLayout personalNumberBox = null;
	private TableLayout personalTable = null;
    
	/**
	 * A static nested handler that keeps a direct reference to the activity. A new instance is
	 * created for each request and each error dialog. handleMessage dispatches on msg.what to one
	 * of three activity methods and ignores any other code.
	 */
	static class MovaInfoHandler extends Handler {

		private MovaInfoActivity activityRef = null;
		
		/**
		 * The no-argument Handler constructor binds to the Looper of the thread that creates it.
		 * Instances are created in onResume and handleResponse, so handleMessage runs on the UI
		 * thread, where touching views is allowed.
		 */
		public MovaInfoHandler(MovaInfoActivity activity) {
			activityRef = activity;
		}
		
		/**
		 * Message 핸들러
		 * @param msg 핸들러 메시지
		 */
		@Override
        public void handleMessage(Message msg) {
			
			// msg.obj is cast to ApiMessage in every branch. Any other object type would throw
			// ClassCastException here.
			if (EventCode.AlertDialogClose.getCode() == msg.what) {
				
				activityRef.forwardAlertDialog((ApiMessage)msg.obj);
				
			} else if (EventCode.MsgDialogClose.getCode() == msg.what) {
				
				activityRef.finishOnAppClose((ApiMessage)msg.obj);
				
			} else if (EventCode.MovaInfo.getCode() == msg.what) {
				
				activityRef.handleResponse((ApiMessage)msg.obj);
				
			}
		}
	}
	
	/**
	 * 서버 메세지에 따른 행동 수행
	 * @param message 메세지
	 */
	private void forwardAlertDialog(ApiMessage message) {
		
		// A null message is ignored, so the screen neither closes nor forwards anything.
		if (null == message)
			return;
		
		// 버전정보 확인 오류 시
		if (message.getFlags() == EventCode.AppVersionFail.getCode()) {
			
			// The AppVersionFail, AppLogout and AppClose branches behave the same way. If no main
			// handler is registered, this screen closes itself and stops. Otherwise control falls
			// through to the forwarding step below.
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				finish();
				return;
			}
			
		} else if (message.getFlags() == EventCode.AppLogout.getCode()) {
			
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				finish();
				return;
			}
			
		} else if (message.getFlags() == EventCode.AppClose.getCode()) {
			
			if (ActivityRegistry.getInstance().getMainHandler() == null) {
				finish();
				return;
			}
			
		} else {
			
			// Any other flag ends here without effect, and the screen stays open.
			return;
			
		}
		
		// The same ApiMessage is passed to the main handler under AlertDialogClose. The main
		// screen then handles the version, logout or close case, and this activity is not finished
		// here.
		Message msg = Message.obtain();
		msg.what = EventCode.AlertDialogClose.getCode();
		msg.obj = message;
		ActivityRegistry.getInstance().getMainHandler().sendMessage(msg);
	}
	
	/**
	 * 메세지에 따른 종료 처리
	 * @param result 메세지
	 */
	private void finishOnAppClose(ApiMessage result) {
		
		if (null == result)
			return;
		
		// Only a Success result code can lead to closing. Any other code returns at once.
		if (result.getCode() != ResultCode.Success.getCode()) {
			return;
		}
		
		// AppClose is the only flag that finishes the screen. A successful message with any other
		// flag changes nothing.
		if (result.getFlags() == EventCode.AppClose.getCode()) {
			finish();
		}
	}
	
	/**
	 * 컨트롤 생성
	 */
	private void buildLayout() {
		
		// 컨텐트 레이아웃
		LinearLayout vLayoutContent = new LinearLayout(this);
		// The root vertical LinearLayout fills the window. The header, car card, car table,
		// personal card, personal table and a bottom spacer are added to it in that order.
		vLayoutContent.setId(R.id.ContentView);
		vLayoutContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		vLayoutContent.setOrientation(LinearLayout.VERTICAL);
		vLayoutContent.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
		setContentView(vLayoutContent);
		
		
		// 안심번호 영역
		FrameLayout frame = new FrameLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		lp.rightMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		// The dimension value is cast to int before scaling, so its fraction is dropped. For
		// example, 48.7 becomes 48 before scaleToHeight is applied.
		lp.topMargin = DeviceUtil.scaleToHeight(this, (int)getResources().getDimension(R.dimen.top_margin));
		lp.bottomMargin = DeviceUtil.scaleToHeight(this, 40.0F);
		frame.setLayoutParams(lp);
		vLayoutContent.addView(frame);

        // 안심번호 영역 - 타이틀
        ImageView image = new ImageView(this);
        // Both sides are scaled by width, so the title keeps its 388:36 proportion on every screen
        // size.
        FrameLayout.LayoutParams lpImg = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 388.0F), DeviceUtil.scaleToWidth(this, 36.0F));
        lpImg.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        image.setLayoutParams(lpImg);
        image.setImageResource(R.mipmap.safenumber_tit);
        image.setScaleType(ScaleType.FIT_CENTER);
        frame.addView(image);
		
		// 닫기버튼
        image = new ImageView(this);
        image.setId(R.id.btnClose);
        lpImg = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110.0F), DeviceUtil.scaleToWidth(this, 38.0F));
        // The close button sits at the bottom-end of the same frame as the centered title. With 30
        // of horizontal padding on each side inside a width of 110, about 50 (before scaling) is
        // left for the FIT_CENTER image.
        lpImg.gravity = Gravity.END | Gravity.BOTTOM;
        image.setLayoutParams(lpImg);
        image.setImageResource(R.mipmap.btn_back_b);
        image.setScaleType(ScaleType.FIT_CENTER);
        image.setOnClickListener(this);
        image.setPadding(DeviceUtil.scaleToWidth(this, 30.0F), 0, DeviceUtil.scaleToWidth(this, 30.0F), 0);
        frame.addView(image);
        
        // 차량용 안심번호 영역
        frame = new FrameLayout(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp.topMargin = DeviceUtil.scaleToHeight(this, 42.0F);
		lp.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		frame.setLayoutParams(lp);
		vLayoutContent.addView(frame);

            // 차량용 안심번호 영역 - 안심번호 박스
            LinearLayout layout = new LinearLayout(this);
            // The box height goes through scaleToWidth, not scaleToHeight, so it scales with the
            // same factor as the apply button beside it.
            FrameLayout.LayoutParams lpFl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 130.0F));
            lpFl.gravity = Gravity.CENTER;
            layout.setLayoutParams(lpFl);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // Only left padding is set. The label and number sit from the left edge of the box,
            // and the right side is left for the overlapping button.
            layout.setPadding(DeviceUtil.scaleToWidth(this, 32.0F), 0, 0, 0);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundResource(R.drawable.box);
            frame.addView(layout);

                TextView text = new TextView(this);
                LinearLayout.LayoutParams lpTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpTxt.rightMargin = DeviceUtil.scaleToWidth(this, 20.0F);
                text.setLayoutParams(lpTxt);
                text.setText("차량용 안심번호");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                layout.addView(text);

                // 안심번호
                carMovaNumberText = new TextView(this);
                lpTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                carMovaNumberText.setLayoutParams(lpTxt);
                carMovaNumberText.setText("");
                carMovaNumberText.setTextColor(Color.rgb(232, 103, 60));
                carMovaNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                layout.addView(carMovaNumberText);
            
            // 차량용 안심번호 영역 - 신청하기
            carMovaButton = new ImageView(this);
            carMovaButton.setId(R.id.btnCarMova);
            // The button is 174 tall against the box's 130, and both go through the same width
            // scaling. The wrap_content frame therefore takes the button's height. The
            // CENTER-gravity box ends up with (174 - 130) / 2 = 22 of space above and below it,
            // before scaling.
            lpFl = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 138.0F), DeviceUtil.scaleToWidth(this, 174.0F));
            lpFl.rightMargin = DeviceUtil.scaleToWidth(this, 53.0F);
            lpFl.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            carMovaButton.setLayoutParams(lpFl);
            carMovaButton.setImageResource(R.mipmap.btn_apply);
            carMovaButton.setScaleType(ScaleType.FIT_CENTER);
            carMovaButton.setOnClickListener(this);
            frame.addView(carMovaButton);
            
        // 차량용 안심번호 영역 - 설정 테이블
		TableLayout tableLayout = new TableLayout(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		tableLayout.setLayoutParams(lp);
		tableLayout.setOrientation(LinearLayout.VERTICAL);
		tableLayout.setPadding(DeviceUtil.scaleToWidth(this, 32.0F), DeviceUtil.scaleToHeight(this, 15.0F), DeviceUtil.scaleToWidth(this, 32.0F), DeviceUtil.scaleToHeight(this, 15.0F));
		tableLayout.setBackgroundResource(R.drawable.box);
		vLayoutContent.addView(tableLayout);
		
		// These three LayoutParams objects are single instances shared by every row of both
		// tables. Changing one of them changes that column in all rows.
		TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams valueParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		valueParams.leftMargin = DeviceUtil.scaleToWidth(this, 20.0F);
		valueParams.rightMargin = DeviceUtil.scaleToWidth(this, 20.0F);
		// Weight 1 makes the value cell take the row's leftover width. This pins the fixed-size
		// arrow image to the row's end.
		valueParams.weight = 1;
		TableRow.LayoutParams arrowParams = new TableRow.LayoutParams(DeviceUtil.scaleToWidth(this, 8.0F), DeviceUtil.scaleToWidth(this, 10.0F));
		arrowParams.gravity = Gravity.CENTER;

            // 차량용 안심번호 영역 - 설정 테이블 - 만료일
            TableRow row = new TableRow(this);
            // The whole row is clickable, and its id is the key that onClick switches on.
            row.setId(R.id.btnCarMovaExpDate);
            row.setPadding(0, DeviceUtil.scaleToHeight(this, 20.0F), 0, DeviceUtil.scaleToHeight(this, 20.0F));
            row.setOnClickListener(this);
            tableLayout.addView(row);
            
                // 차량용 안심번호 영역 - 설정 테이블 - 만료일 - 텍스트
                text = new TextView(this);
                text.setLayoutParams(labelParams);
                text.setText("차량용 안심번호 만료일");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(text);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 만료일 - 값
                carMovaExpDateText = new TextView(this);
                carMovaExpDateText.setLayoutParams(valueParams);
                carMovaExpDateText.setText("");
                carMovaExpDateText.setTextColor(Color.rgb(103, 103, 103));
                carMovaExpDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(carMovaExpDateText);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 만료일 - 화살표
                image = new ImageView(this);
                image.setLayoutParams(arrowParams);
                image.setImageResource(R.mipmap.arrow_03);
                image.setScaleType(ScaleType.FIT_CENTER);
                row.addView(image);
                
            // 차량용 안심번호 영역 - 설정 테이블 - 회신 메시지
            row = new TableRow(this);
            row.setId(R.id.btnCarMovaCallbackMsg);
            row.setPadding(0, DeviceUtil.scaleToHeight(this, 20.0F), 0, DeviceUtil.scaleToHeight(this, 20.0F));
            row.setOnClickListener(this);
            tableLayout.addView(row);
            
                // 차량용 안심번호 영역 - 설정 테이블 - 회신 메시지 - 텍스트
                text = new TextView(this);
                text.setLayoutParams(labelParams);
                text.setText("회신 메시지");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(text);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 회신 메시지 - 값
                callbackMsgText = new TextView(this);
                // This is the only value cell given its own view id. Like the other long values,
                // it is kept to one line and cut with an ellipsis at the end.
                callbackMsgText.setId(R.id.textCarMovaCallbackMsg);
                callbackMsgText.setLayoutParams(valueParams);
                callbackMsgText.setText("");
                callbackMsgText.setTextColor(Color.rgb(103, 103, 103));
                callbackMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                callbackMsgText.setSingleLine();
                callbackMsgText.setEllipsize(TruncateAt.END);
                row.addView(callbackMsgText);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 화살표
                image = new ImageView(this);
                image.setLayoutParams(arrowParams);
                image.setImageResource(R.mipmap.arrow_03);
                image.setScaleType(ScaleType.FIT_CENTER);
                row.addView(image);
                
            // 차량용 안심번호 영역 - 설정 테이블 - 알림음 설정
            row = new TableRow(this);
            row.setId(R.id.btnCarMovaRingtone);
            row.setPadding(0, DeviceUtil.scaleToHeight(this, 20.0F), 0, DeviceUtil.scaleToHeight(this, 20.0F));
            row.setOnClickListener(this);
            tableLayout.addView(row);
            
                // 차량용 안심번호 영역 - 설정 테이블 - 알림음 설정 - 텍스트
                text = new TextView(this);
                text.setLayoutParams(labelParams);
                text.setText("알림음 설정");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(text);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 알림음 설정 - 값
                ringtoneText = new TextView(this);
                ringtoneText.setLayoutParams(valueParams);
                ringtoneText.setText("");
                ringtoneText.setTextColor(Color.rgb(103, 103, 103));
                ringtoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                ringtoneText.setSingleLine();
                ringtoneText.setEllipsize(TruncateAt.END);
                row.addView(ringtoneText);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 알림음 설정 - 화살표
                image = new ImageView(this);
                image.setLayoutParams(arrowParams);
                image.setImageResource(R.mipmap.arrow_03);
                image.setScaleType(ScaleType.FIT_CENTER);
                row.addView(image);
                
            // 차량용 안심번호 영역 - 설정 테이블 - 번호판 받으러 가기
            row = new TableRow(this);
            // Tapping this row opens a fixed web address outside the app. Its value cell is a
            // local view that is never stored, so it always stays blank.
            row.setId(R.id.btnCarMovaPlate);
            row.setPadding(0, DeviceUtil.scaleToHeight(this, 20.0F), 0, DeviceUtil.scaleToHeight(this, 20.0F));
            row.setOnClickListener(this);
            tableLayout.addView(row);
            
                // 차량용 안심번호 영역 - 설정 테이블 - 번호판 받으러 가기 - 텍스트
                text = new TextView(this);
                text.setLayoutParams(labelParams);
                text.setText("주차 번호판 받으러 가기");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(text);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 번호판 받으러 가기 - 값
                text = new TextView(this);
                text.setLayoutParams(valueParams);
                text.setText("");
                text.setTextColor(Color.rgb(103, 103, 103));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                text.setSingleLine();
                text.setEllipsize(TruncateAt.END);
                row.addView(text);
                
                // 차량용 안심번호 영역 - 설정 테이블 - 번호판 받으러 가기 - 화살표
                image = new ImageView(this);
                image.setLayoutParams(arrowParams);
                image.setImageResource(R.mipmap.arrow_03);
                image.setScaleType(ScaleType.FIT_CENTER);
                row.addView(image);
                
        // 개인용 안심번호 영역
        personalLayout = new FrameLayout(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp.topMargin = DeviceUtil.scaleToHeight(this, 42.0F);
		lp.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
		personalLayout.setLayoutParams(lp);
		vLayoutContent.addView(personalLayout);
		
            // 개인용 안심번호 영역 - 안심번호 박스
            personalNumberBox = new LinearLayout(this);
            lpFl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 130.0F));
            lpFl.gravity = Gravity.CENTER;
            personalNumberBox.setLayoutParams(lpFl);
            personalNumberBox.setOrientation(LinearLayout.HORIZONTAL);
            personalNumberBox.setPadding(DeviceUtil.scaleToWidth(this, 32.0F), 0, 0, 0);
            personalNumberBox.setGravity(Gravity.CENTER_VERTICAL);
            personalNumberBox.setBackgroundResource(R.drawable.box);
            personalLayout.addView(personalNumberBox);
            
                text = new TextView(this);
                lpTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The personal label uses a right margin of 32, while the car label uses 20.
                lpTxt.rightMargin = DeviceUtil.scaleToWidth(this, 32.0F);
                text.setLayoutParams(lpTxt);
                text.setText("개인용 안심번호");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                personalNumberBox.addView(text);

                // 안심번호
                personalMovaNumberText = new TextView(this);
                lpTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                personalMovaNumberText.setLayoutParams(lpTxt);
                personalMovaNumberText.setText("");
                personalMovaNumberText.setTextColor(Color.rgb(163, 50, 53));
                personalMovaNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                personalNumberBox.addView(personalMovaNumberText);
            
            // 개인용 안심번호 영역 - 신청하기
            personalMovaButton = new ImageView(this);
            personalMovaButton.setId(R.id.btnPersonalMova);
            lpFl = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 138.0F), DeviceUtil.scaleToWidth(this, 174.0F));
            lpFl.rightMargin = DeviceUtil.scaleToWidth(this, 53.0F);
            lpFl.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            personalMovaButton.setLayoutParams(lpFl);
            personalMovaButton.setImageResource(R.mipmap.btn_apply);
            personalMovaButton.setScaleType(ScaleType.FIT_CENTER);
            personalMovaButton.setOnClickListener(this);
            personalLayout.addView(personalMovaButton);

            // 개인용 안심번호 영역 - 설정 테이블
            personalTable = new TableLayout(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		personalTable.setLayoutParams(lp);
		personalTable.setOrientation(LinearLayout.VERTICAL);
		personalTable.setPadding(DeviceUtil.scaleToWidth(this, 32.0F), DeviceUtil.scaleToHeight(this, 15.0F), DeviceUtil.scaleToWidth(this, 32.0F), DeviceUtil.scaleToHeight(this, 15.0F));
		personalTable.setBackgroundResource(R.drawable.box);
		vLayoutContent.addView(personalTable);
            
            // 개인용 안심번호 영역 - 설정 테이블 - 만료일
            row = new TableRow(this);
            row.setId(R.id.btnPersonalMovaExpDate);
            row.setPadding(0, DeviceUtil.scaleToHeight(this, 20.0F), 0, DeviceUtil.scaleToHeight(this, 20.0F));
            row.setOnClickListener(this);
            personalTable.addView(row);
            
                // 개인용 안심번호 영역 - 설정 테이블 - 만료일 - 텍스트
                text = new TextView(this);
                text.setLayoutParams(labelParams);
                text.setText("개인용 안심번호 만료일");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(text);
                
                // 개인용 안심번호 영역 - 설정 테이블 - 만료일 - 값
                personalMovaExpDateText = new TextView(this);
                personalMovaExpDateText.setLayoutParams(valueParams);
                personalMovaExpDateText.setText("");
                personalMovaExpDateText.setTextColor(Color.rgb(103, 103, 103));
                personalMovaExpDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(personalMovaExpDateText);
                
                // 개인용 안심번호 영역 - 설정 테이블 - 만료일 - 화살표
                image = new ImageView(this);
                image.setLayoutParams(arrowParams);
                image.setImageResource(R.mipmap.arrow_03);
                image.setScaleType(ScaleType.FIT_CENTER);
                row.addView(image);

            // 개인용 안심번호 영역 - 설정 테이블 - 부재중 설정
            row = new TableRow(this);
            // onClick guards this row by checking the displayed personal number before it opens
            // anything.
            row.setId(R.id.btnMissedCall);
            row.setPadding(0, DeviceUtil.scaleToHeight(this, 20.0F), 0, DeviceUtil.scaleToHeight(this, 20.0F));
            row.setOnClickListener(this);
            personalTable.addView(row);

                // 개인용 안심번호 영역 - 설정 테이블 - 부재중 설정 - 텍스트
                text = new TextView(this);
                text.setLayoutParams(labelParams);
                text.setText("부재중 설정");
                text.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(text);

                // 개인용 안심번호 영역 - 설정 테이블 - 부재중 설정 - 값
                missedCallText = new TextView(this);
                missedCallText.setLayoutParams(valueParams);
                missedCallText.setText("");
                missedCallText.setTextColor(Color.rgb(103, 103, 103));
                missedCallText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
                row.addView(missedCallText);

                // 개인용 안심번호 영역 - 설정 테이블 - 부재중 설정 - 화살표
                image = new ImageView(this);
                image.setLayoutParams(arrowParams);
                image.setImageResource(R.mipmap.arrow_03);
                image.setScaleType(ScaleType.FIT_CENTER);
                row.addView(image);
        
        // 하단 여백
        text = new TextView(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
        text.setLayoutParams(lp);
        vLayoutContent.addView(text);
        
	}
	
	/**
	 * 정보 요청
	 */
	private void requestInfo() {
		
		// Any exception while building or starting the request is logged, and the busy dialog is
		// dismissed here. Without this, the dialog would stay on screen, because no response would
		// arrive to dismiss it.
		try {
			
			// 다이얼로그 표시
			BusyDialog.getInstance().show(this, true);
			
			// 응답 객체 생성
			CommonResponse response = new CommonResponse();
			
			// 요청 데이터 객체 생성
			UserIdxOnlyRequest body = new UserIdxOnlyRequest();
			// The request body carries only the user index from UserSettings.
			body.userIdx.setValue(UserSettings.getInstance().getUserIdx());
			
			// API 메시지 생성
			ApiMessage message = new ApiMessage();
			// The MovaInfo event code is stored through setEventCode and then read back to pick
			// the URL path, so both uses stay tied to that one code.
			message.setEventCode(EventCode.MovaInfo.getCode());
			message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
			// buildPacket receives the empty response template along with the body. The same
			// CommonResponse type is used later to read the result header.
			message.buildPacket(response, body);

			// A new task and a new MovaInfoHandler are created for each call. The handler sends a
			// MovaInfo message on to handleResponse.
			PostRequestTask task = new PostRequestTask();
			task.execute(this, new MovaInfoHandler(this), message);
			
		} catch (Exception e) {
			Log.e(logTag, ExceptionFormatter.format(e));
			BusyDialog.getInstance().dismiss();
		}
	}
	
	/**
	 * 응답 처리
	 * @param message 응답 메시지
	 */
	private void handleResponse(ApiMessage message) {
		
		try {

			// When the result code is not Success, the server's message text is shown in a
			// MessageDialog. The dialog is given a new MovaInfoHandler, whose close branches can
			// then act on what comes back.
			if (message.getCode() != ResultCode.Success.getCode()) {
				
				MessageDialog.getInstance().show(this, new MovaInfoHandler(this), message, message.getMessage());
			
			} else {

				// 결과 데이터 로드
				CommonResponse response = new CommonResponse();
				// The header section is read before the body. If either section is missing, the
				// resulting exception is caught below, and all views keep their previous text.
				response.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());

				// 오류 처리
				if (!response.handleResult(this, new MovaInfoHandler(this)))
					return;
				
				// 데이터 로드
				MentSettingRequest data = new MentSettingRequest();
				// The body is parsed into a MentSettingRequest. Its fields supply both numbers,
				// both expiry dates, the callback message and the missed-call code.
				data.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());

				// The numbers are saved to UserSettings before display. The button and visibility
				// checks below read these saved values back instead of the response fields.
				UserSettings.getInstance().setCarMovaNo(data.carMovaNo.getValue());
				UserSettings.getInstance().setPersonalMovaNo(data.personalMovaNo.getValue());
				// The numbers go through formatGroupedNumber before display, while the dates and
				// callback message are shown exactly as received.
				carMovaNumberText.setText(DeviceUtil.formatGroupedNumber(data.carMovaNo.getValue()));
				carMovaExpDateText.setText(data.carMovaExpDate.getValue());
				callbackMsgText.setText(data.callbackMsg.getValue());
				personalMovaNumberText.setText(DeviceUtil.formatGroupedNumber(data.personalMovaNo.getValue()));
				personalMovaExpDateText.setText(data.personalMovaExpDate.getValue());
				// The ringtone label comes from the ringtone saved locally, not from the server
				// data.
				ringtoneText.setText(MovaSound.getLabelByCode(UserSettings.getInstance().getRingTone()));
				// The missed-call label is looked up from the response's mentNo through
				// CallStatus.
				missedCallText.setText(CallStatus.labelForCode(data.mentNo.getValue()));
				
				// An empty saved car number shows the apply image, and any other value shows the
				// change image.
				if (UserSettings.getInstance().getCarMovaNo().isEmpty()) {
					
					carMovaButton.setImageResource(R.mipmap.btn_apply);
					
				} else {
					
					carMovaButton.setImageResource(R.mipmap.btn_change);
				} 
				
				// With no personal number, the whole personal card and its table are hidden;
				// a later response that has one shows them again.
				if (UserSettings.getInstance().getPersonalMovaNo().isEmpty()) {
					
					personalMovaButton.setImageResource(R.mipmap.btn_apply);

					personalLayout.setVisibility(View.GONE);
					personalNumberBox.setVisibility(View.GONE);
					personalTable.setVisibility(View.GONE);
					
				} else {

					personalMovaButton.setImageResource(R.mipmap.btn_change);

					personalLayout.setVisibility(View.VISIBLE);
					personalNumberBox.setVisibility(View.VISIBLE);
					personalTable.setVisibility(View.VISIBLE);
				} 
			}
			
		} catch (Exception e) {
			Log.e(logTag, ExceptionFormatter.format(e));
		} finally {
			// This runs on every path: the error dialog, the early return when handleResult is
			// false, a success, and an exception. The busy dialog shown by requestInfo is
			// therefore always dismissed.
			BusyDialog.getInstance().dismiss();
		}
	}

	/**
	 * 회신 메시지 화면 열기
	 */
	private void openCallbackActivity() {
		startActivity(new Intent(this, CallbackActivity.class));
	}

	/**
	 * 부재중 설정 화면 열기
	 */
	private void openPersonalStateModActivity() {
		startActivity(new Intent(this, MovaPersonalStateModActivity.class));
	}

	/**
	 * 안심번호 서비스 가입 화면 열기
	 */
	private void openMovaRegActivity(int movaType) {
		Intent intent = new Intent(this, MovaRegActivity.class);
		// onClick passes 0 for the car button and 1 for the personal button under the MOVA_TYPE
		// key.
		intent.putExtra("MOVA_TYPE", movaType);
		startActivity(intent);
	}
	
	/**
	 * 알림음 설정 화면 열기
	 */
	private void openRingtoneActivity() {
		startActivity(new Intent(this, RingtoneActivity.class));
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Passing 0, 0 after super.finish turns off the closing animation. Every finish in this
		// activity goes through this override, including the close button, forwardAlertDialog and
		// finishOnAppClose.
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/** { Overriden Methods}
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

        // Cases are matched against the ids set in buildLayout. Unknown ids fall to default and do
        // nothing.
        switch (v.getId()) {
		case R.id.btnCarMova:
			openMovaRegActivity(0);
			break;
		case R.id.btnCarMovaCallbackMsg:
			openCallbackActivity();
			break;
		case R.id.btnCarMovaPlate:
			// The fixed address is passed as an ACTION_VIEW intent, so the system chooses which
			// app opens it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/products/0000000000")));
			break;
		case R.id.btnCarMovaRingtone:
			openRingtoneActivity();
			break;
		// Both ids finish the screen through the overridden finish, without animation.
		case R.id.btnClose:
        case R.id.btnOk:
			finish();
			break;
		case R.id.btnMissedCall:

			// The displayed personal number is empty until a successful response sets it, and
			// until then the tap is ignored.
			if(!personalMovaNumberText.getText().toString().isEmpty()){

				// The check reads the first four characters of the formatted text on screen. Text
				// starting with "0504" opens the missed-call settings screen. Any other number
				// gets a notice saying this number cannot use missed-call settings and must be
				// changed first.
				if("0504".equals(personalMovaNumberText.getText().toString().substring(0, 4))) {

					openPersonalStateModActivity();

				} else {

					// No handler or ApiMessage is passed, so closing this notice sends nothing
					// back to the activity.
					MessageDialog.getInstance().show(this, null, null, "현재 사용중인 개인용 안심번호는 부재중 설정기능을 사용하실 수 없습니다\n개인용 안심번호를 변경하신 후 사용하시기 바랍니다.");

				}

			}

			break;
		case R.id.btnPersonalMova:
			openMovaRegActivity(1);
			break;
		default:
			break;
		}
	}

	/** { Overriden Methods }
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view tree is built once per creation. The data itself is loaded in onResume.
		buildLayout();
		
		// Passing 0, 0 turns off the opening animation, to match the override in finish.
		overridePendingTransition(0, 0);
	}

	/** { Overriden Methods }
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The info is requested on every resume, so returning from the registration, ringtone or
		// callback screens refreshes the cards. Each refresh shows the busy dialog again.
		requestInfo();
	}
}
