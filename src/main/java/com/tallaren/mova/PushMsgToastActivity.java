package com.tallaren.mova;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.MessageList;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * Description : 알림 정보
 */
public class PushMsgToastActivity extends Activity {
    /* 로그 */
    private final String logTag = this.getClass().getName();
    /* 메시지 */
    private MessageList.MessageItem message = null;
    /* 종료 */
    private boolean finishing = false;
    /* 핸들러 */
    private Handler handler = null;

    /**
     * Description : 창을 닫는다
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            try {
                dismiss();
            } catch(Exception ex) {
                Log.e(logTag, ExceptionFormatter.format(ex));
            }
        }
    };

    /**
     * Description : 창을 닫는다
     */
    private void dismiss() {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Description : 레이아웃을 구성한다
     */
    private void buildLayout() {
        WindowManager.LayoutParams rootParams = this.getWindow().getAttributes();
        rootParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        rootParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        rootParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(rootParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setId(R.id.mainView);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(rootLayout);

        LinearLayout layout01 = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = DeviceUtil.scaleToWidth(this, 34);
        layoutParams.rightMargin = DeviceUtil.scaleToWidth(this, 34);
        layoutParams.topMargin = DeviceUtil.scaleToHeight(this, 34);
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 50);
        layout01.setLayoutParams(layoutParams);
        layout01.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(layout01);

        FrameLayout layout02 = new FrameLayout(this);
        layout02.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout02.setBackgroundResource(R.drawable.header_box);
        layout01.addView(layout02);
        layout02.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 30), DeviceUtil.scaleToWidth(this, 34), DeviceUtil.scaleToHeight(this, 24));

        TextView textSubject = new TextView(this);
        textSubject.setId(R.id.textSubject);
        FrameLayout.LayoutParams layoutParams01 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams01.bottomMargin = DeviceUtil.scaleToHeight(this, 10);
        layoutParams01.gravity = Gravity.BOTTOM | Gravity.START;
        textSubject.setLayoutParams(layoutParams01);
        textSubject.setText(message.getTitle());
        textSubject.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        textSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_button)));
        textSubject.setTypeface(null, Typeface.BOLD);
        layout02.addView(textSubject);

        ImageView image = new ImageView(this);
        FrameLayout.LayoutParams layoutParams02 = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 196), DeviceUtil.scaleToHeight(this, 132));
        layoutParams02.gravity = Gravity.BOTTOM | Gravity.END;
        image.setLayoutParams(layoutParams02);
        image.setImageResource(R.mipmap.box_text);
        image.setScaleType(ImageView.ScaleType.FIT_END);
        layout02.addView(image);


        LinearLayout layout03 = new LinearLayout(this);
        layout03.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout03.setOrientation(LinearLayout.VERTICAL);
        layout03.setBackgroundResource(R.drawable.content_box);
        layout01.addView(layout03);
        layout03.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 34), DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 34));

        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams layoutParams03 = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
        layoutParams03.weight = 1.0f;
        scrollView.setLayoutParams(layoutParams03);
        scrollView.setBackgroundColor(Color.rgb(255, 255, 255));
        layout03.addView(scrollView);

        TextView textReport = new TextView(this);
        textReport.setId(R.id.textMsg);
        textReport.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT));
        textReport.setMinHeight(this.getResources().getDisplayMetrics().heightPixels / 8);
        textReport.setText(message.getMessage());
        textReport.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        textReport.setGravity(Gravity.CENTER_VERTICAL);
        textReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
        textReport.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics()), 1);
        scrollView.addView(textReport);
    }

    /**
     * Description : 화면을 종료한다.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.fade);
    }

    /**
     * Description : 화면의 초기화를 수행한다.
     * @param savedInstanceState 전달받은 정보
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.message = (MessageList.MessageItem)this.getIntent().getSerializableExtra("OBJECT");

        this.buildLayout();
        this.handler = new Handler();
        this.handler.postDelayed(dismissTask, 3000);
    }

    /**
     * Description : 키가 입력되면 창을 닫는다.
     * @param keyCode 키코드
     * @param event 키값
     * @return boolean true를 반환
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        dismiss();
        return true;
    }
}
