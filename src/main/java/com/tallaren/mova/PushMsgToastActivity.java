/*
 * Shows a pushed message as a small centred card that closes itself. onCreate reads the message
 * from the launching intent and builds the card from its title and body. It then posts dismissTask
 * on a Handler to run 3000 ms later. A key press closes the card early through the same dismiss
 * path, which clears the Handler queue before finishing, so the timed task cannot run after an
 * early close. finish adds a fade-out transition to every close.
 */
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
            // The try block makes a failure while closing from the timer get logged, instead of
            // being thrown out of the Handler callback.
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
        // A null token removes every pending callback and message on this handler, including
        // dismissTask when a key press reaches dismiss before the 3000 ms have passed. The handler
        // is only set in onCreate, so dismiss relies on onCreate having run.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Description : 레이아웃을 구성한다
     */
    private void buildLayout() {
        // The window spans the screen width but is only as tall as the card, centred on screen.
        // Its background is transparent, so only the card's own drawables show.
        WindowManager.LayoutParams rootParams = this.getWindow().getAttributes();
        rootParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        rootParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        rootParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(rootParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to the windows behind
        // it, so the card does not block the screen beneath.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setId(R.id.mainView);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(rootLayout);

        LinearLayout cardLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Horizontal margins go through DeviceUtil.scaleToWidth and vertical ones through
        // DeviceUtil.scaleToHeight; the header and content paddings below follow the same split.
        layoutParams.leftMargin = DeviceUtil.scaleToWidth(this, 34);
        layoutParams.rightMargin = DeviceUtil.scaleToWidth(this, 34);
        layoutParams.topMargin = DeviceUtil.scaleToHeight(this, 34);
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 50);
        cardLayout.setLayoutParams(layoutParams);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(cardLayout);

        FrameLayout headerLayout = new FrameLayout(this);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setBackgroundResource(R.drawable.header_box);
        cardLayout.addView(headerLayout);
        headerLayout.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 30), DeviceUtil.scaleToWidth(this, 34), DeviceUtil.scaleToHeight(this, 24));

        // The title and the image share one FrameLayout and are placed in opposite bottom corners:
        // the title at the start and the image at the end.
        TextView textSubject = new TextView(this);
        textSubject.setId(R.id.textSubject);
        FrameLayout.LayoutParams subjectParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        subjectParams.bottomMargin = DeviceUtil.scaleToHeight(this, 10);
        subjectParams.gravity = Gravity.BOTTOM | Gravity.START;
        textSubject.setLayoutParams(subjectParams);
        // message must be non-null here. It comes from the "OBJECT" extra that onCreate reads
        // before calling buildLayout.
        textSubject.setText(message.getTitle());
        textSubject.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        // getDimension returns pixels as a float, and the int cast truncates them before scaling.
        // COMPLEX_UNIT_PX then keeps the result as raw pixels, with no further density conversion.
        textSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_button)));
        textSubject.setTypeface(null, Typeface.BOLD);
        headerLayout.addView(textSubject);

        ImageView image = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 196), DeviceUtil.scaleToHeight(this, 132));
        imageParams.gravity = Gravity.BOTTOM | Gravity.END;
        image.setLayoutParams(imageParams);
        image.setImageResource(R.mipmap.box_text);
        image.setScaleType(ImageView.ScaleType.FIT_END);
        headerLayout.addView(image);


        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.content_box);
        cardLayout.addView(contentLayout);
        contentLayout.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 34), DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 34));

        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
        scrollParams.weight = 1.0f;
        scrollView.setLayoutParams(scrollParams);
        scrollView.setBackgroundColor(Color.rgb(255, 255, 255));
        contentLayout.addView(scrollView);

        TextView textMessage = new TextView(this);
        textMessage.setId(R.id.textMsg);
        textMessage.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT));
        // The body is at least one eighth of the screen height. For example, 1920 / 8 = 240 px, so
        // even a one-line message gives the card some height.
        textMessage.setMinHeight(this.getResources().getDisplayMetrics().heightPixels / 8);
        textMessage.setText(message.getMessage());
        textMessage.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        textMessage.setGravity(Gravity.CENTER_VERTICAL);
        textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_normal)));
        // Adds 3 dp of extra space between lines, with a multiplier of 1. At a display density of
        // 2.0, that is 6 px.
        textMessage.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics()), 1);
        scrollView.addView(textMessage);
    }

    /**
     * Description : 화면을 종료한다.
     */
    @Override
    public void finish() {
        // The fade resource animates this window out, with no enter animation for whatever is
        // shown next. It applies to every close, whether timed or by key.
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
        // The message is read before buildLayout, which needs it for both text views.
        this.message = (MessageList.MessageItem)this.getIntent().getSerializableExtra("OBJECT");

        this.buildLayout();
        // The Handler is created on the thread running onCreate, so dismissTask runs on that
        // thread's looper.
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
        // Any key, back included, closes the card. Returning true consumes the event so it goes no
        // further.
        dismiss();
        return true;
    }
}
