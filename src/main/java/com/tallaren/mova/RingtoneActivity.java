/*
 * Lets the user pick a notification sound from a list and save it to the server and to local
 * settings. onCreate fills ringtoneList with one entry per MovaSound code and checks the saved
 * one. buildLayout then slides in a card whose ListView shows that same list through
 * RingtoneAdapter. OK posts the checked code through PostRequestTask, and MessageHandler routes
 * the reply to handleSaveResult, which stores the choice, saves the user through MovaDao and
 * slides the card out. Dialog-close messages arrive through the same handler, and Cancel, a
 * successful save and some dialog closes all leave through slideOut.
 */
package com.tallaren.mova;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.RingtoneAdapter;
import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.ItemList;
import app.model.PageSection;
import app.model.ResultCode;
import app.model.MovaSound;
import app.model2.CommonResponse;
import app.model2.RingToneRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * Description : 알림음 선택
 */
public class RingtoneActivity extends BaseActivity implements View.OnClickListener {
    /* 로그 */
    private final String logTag = this.getClass().getName();
    /* 항목 */
    private ItemList ringtoneList = new ItemList();
    /* 루트 */
    private FrameLayout rootLayout = null;

    /**
     * Description : 창을 내린다
     */
    private void slideOut() {
        // Plays push_down_out on the root view and calls finish only when the animation ends, so
        // the activity stays alive until the card has left the screen.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clears the dim backdrop as the slide starts, so only the card moves and the
                // backdrop does not linger behind it.
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // finish is overridden with a zero transition, so no window animation is added
                // after this slide.
                finish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        this.rootLayout.startAnimation(anim);
    }

    /**
     * Description : 알림창이 닫혔을때 처리한다
     * @param apiMessage 메시지
     */
    private void handleAlertDialogClose(ApiMessage apiMessage) {
        // A null message returns at once. Only the AppVersionFail and AppLogout flags are acted
        // on, and any other flag returns without effect.
        if(apiMessage == null) return;

        if(apiMessage.getFlags() == EventCode.AppVersionFail.getCode()) {
            // With no main handler registered, there is nowhere to pass the event, so this screen
            // slides out instead. Example: flags equal AppLogout and getMainHandler() is null, so
            // slideOut runs and the return skips the forwarding below.
            if(ActivityRegistry.getInstance().getMainHandler() == null) {
                this.slideOut();
                return;
            }
        } else if(apiMessage.getFlags() == EventCode.AppLogout.getCode()) {
            if(ActivityRegistry.getInstance().getMainHandler() == null) {
                this.slideOut();
                return;
            }
        } else {
            return;
        }

        // Reached only for AppVersionFail or AppLogout while a main handler exists. The same
        // ApiMessage is forwarded as an AlertDialogClose message, and this screen stays open.
        Message msg = Message.obtain();
        msg.what = EventCode.AlertDialogClose.getCode();
        msg.obj = apiMessage;
        ActivityRegistry.getInstance().getMainHandler().sendMessage(msg);
    }

    /**
     * Description : 메시지창이 닫혔을때 처리한다
     * @param apiMessage 메시지
     */
    private void handleMsgDialogClose(ApiMessage apiMessage) {
        // Only a Success code combined with the AppClose flag closes the screen. Null, a failure
        // code or any other flag is ignored.
        if(apiMessage == null) return;
        if(apiMessage.getCode() != ResultCode.Success.getCode()) return;

        if(apiMessage.getFlags() == EventCode.AppClose.getCode()) {
            this.slideOut();
        }
    }

    /**
     * Description : 레이아웃을 구성한다
     */
    private void buildLayout() {
        // The root fills the screen and holds the card centred. It is kept in rootLayout because
        // the entry animation, its listener and slideOut all act on it.
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setId(R.id.mainView);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(rootParams);
        this.rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        this.setContentView(this.rootLayout);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The backdrop is transparent while the card slides up, and the popup colour is
                // restored when the animation ends. This mirrors what slideOut does on the way
                // out.
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.setBackgroundColor(ContextCompat.getColor(RingtoneActivity.this, R.color.popup_background_color));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        this.rootLayout.startAnimation(anim);

        // The card is full width less the scaled side margins, and only as tall as its content.
        LinearLayout dialogLayout = new LinearLayout(this);
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogParams.gravity = Gravity.CENTER;
        dialogParams.leftMargin = DeviceUtil.scaleToWidth(this, 34);
        dialogParams.rightMargin = DeviceUtil.scaleToWidth(this, 34);
        dialogParams.topMargin = DeviceUtil.scaleToHeight(this, 34);
        dialogParams.bottomMargin = DeviceUtil.scaleToHeight(this, 34);
        dialogLayout.setLayoutParams(dialogParams);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(dialogLayout);

        FrameLayout headerLayout = new FrameLayout(this);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setBackgroundResource(R.drawable.header_box);
        dialogLayout.addView(headerLayout);
        headerLayout.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 30), DeviceUtil.scaleToWidth(this, 34), DeviceUtil.scaleToHeight(this, 24));

        TextView textSubject = new TextView(this);
        FrameLayout.LayoutParams subjectParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        subjectParams.bottomMargin = DeviceUtil.scaleToHeight(this, 10);
        subjectParams.gravity = Gravity.BOTTOM | Gravity.START;
        textSubject.setLayoutParams(subjectParams);
        textSubject.setText("");
        textSubject.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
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
        dialogLayout.addView(contentLayout);
        contentLayout.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 34), DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 32));


        // The list has a fixed scaleToHeight(500) height, so a long sound list scrolls inside it
        // instead of growing the card.
        ListView listSound = new ListView(this);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 500));
        listParams.bottomMargin = DeviceUtil.scaleToHeight(this, 32);
        listSound.setLayoutParams(listParams);
        listSound.setScrollingCacheEnabled(false);
        listSound.setCacheColorHint(Color.TRANSPARENT);
        listSound.setDividerHeight(0);
        listSound.setLongClickable(false);
        // Uses single choice mode with a transparent selector, so the platform highlight draws
        // nothing. The checked state lives in ringtoneList, which is the list handed to the
        // adapter.
        listSound.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listSound.setHorizontalScrollBarEnabled(false);
        listSound.setVerticalScrollBarEnabled(false);
        listSound.setSelector(new PaintDrawable(Color.TRANSPARENT));
        // The adapter gets the same ItemList instance that loadRingtones filled and that
        // saveRingtone and handleSaveResult read. Toggling an item here therefore changes what is
        // saved.
        listSound.setAdapter(new RingtoneAdapter(this, this.ringtoneList));
        listSound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position doubles as the MovaSound code, because loadRingtones adds item
                // i for code i. That position is toggled, redrawn through notifyDataSetChanged and
                // passed to playSoundEffect. Example: tapping row 3 toggles item 3 and passes 3 to
                // DeviceUtil.playSoundEffect.
                ringtoneList.toggleChecked(position);
                ((RingtoneAdapter)parent.getAdapter()).notifyDataSetChanged();
                DeviceUtil.playSoundEffect(RingtoneActivity.this, position);
            }
        });
        contentLayout.addView(listSound);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(buttonLayout);

        Button btnOk = new Button(this);
        btnOk.setId(R.id.btnOk);
        // Both buttons have zero width and weight 1, so they split the row's width equally. The OK
        // button's scaled right margin is the gap between them.
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110));
        okParams.weight = 1.0f;
        okParams.rightMargin = DeviceUtil.scaleToHeight(this, 20);
        btnOk.setLayoutParams(okParams);
        btnOk.setPadding(0, 0, 0, 0);
        btnOk.setBackgroundResource(R.drawable.okbutton);
        btnOk.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        btnOk.setText(new String(new char[]{}) + "");
        btnOk.setTextColor(Color.rgb(255, 255, 255));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_button)));
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setOnClickListener(this);
        // setStateListAnimator exists only from API 21, hence the version check. Passing null
        // removes the default press and elevation animation of platform buttons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) btnOk.setStateListAnimator(null);
        buttonLayout.addView(btnOk);

        Button btnCancel = new Button(this);
        btnCancel.setId(R.id.btnCancel);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110));
        cancelParams.weight = 1.0f;
        btnCancel.setLayoutParams(cancelParams);
        btnCancel.setPadding(0, 0, 0, 0);
        btnCancel.setBackgroundResource(R.drawable.cancelbutton);
        btnCancel.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        btnCancel.setText(new String(new char[]{}) + "");
        btnCancel.setTextColor(Color.rgb(255, 255, 255));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)this.getResources().getDimension(R.dimen.font_size_button)));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) btnCancel.setStateListAnimator(null);
        buttonLayout.addView(btnCancel);
    }

    /**
     * Description : 알림음을 저장한다.
     */
    private void saveRingtone() {
        // The busy dialog is shown first. The catch below dismisses it if building or sending the
        // request throws; once a request is sent, handleSaveResult dismisses it in its finally
        // block.
        try {
            /* 대기창을 보인다 */
            BusyDialog.getInstance().show(this, true);

            /* 선택된 항목 확인 */
            if(this.ringtoneList.findCheckedIndex() == -1) {
                // findCheckedIndex returning -1 means no item is checked, so the user is asked to
                // choose and no request is sent.
                MessageDialog.getInstance().show(this, null, null, "사용하실 알림음을 선택해 주시기 바랍니다.");
                return;
            }

            CommonResponse headerPacket = new CommonResponse();
            RingToneRequest requestPacket = new RingToneRequest();
            // The request carries the user index from UserSettings and the resource name that
            // MovaSound maps from the checked code.
            requestPacket.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            requestPacket.ringTone.setValue(MovaSound.getResourceName(this.ringtoneList.findCheckedIndex()));

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.RingtoneSave.getCode());
            // The endpoint URL is the server URL followed by the text that EventCode maps from the
            // RingtoneSave code.
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(headerPacket, requestPacket);
            PostRequestTask postTask = new PostRequestTask();
            // The task gets a new MessageHandler bound to this activity. That handler's
            // RingtoneSave branch passes the reply to handleSaveResult.
            postTask.execute(this, new MessageHandler(this), apiMessage);
        } catch(Exception ex) {
            Log.e(this.logTag, ExceptionFormatter.format(ex));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Description : 설정 저장 결과를 처리한다
     * @param apiMessage 메시지
     */
    private void handleSaveResult(ApiMessage apiMessage) {
        try {
            // On a failure code, the server's message is shown in a MessageDialog that is given a
            // handler for this activity and the ApiMessage. The finally block still dismisses the
            // busy dialog.
            if (apiMessage.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new MessageHandler(this), apiMessage, apiMessage.getMessage());
                return;
            } else {
                CommonResponse responsePacket = new CommonResponse();
                // The response header is read from the HEADER section of the reply parameters. If
                // handleResult returns false, the method stops without saving anything.
                responsePacket.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());
                if (!responsePacket.handleResult(this, new MessageHandler(this))) return;

                // The checked code is stored locally only after the server accepts it. It is then
                // persisted through MovaDao.saveUser before the card slides out.
                UserSettings.getInstance().setRingTone(this.ringtoneList.findCheckedIndex());

                MovaDao dao = new MovaDao();
                dao.saveUser(this);

                this.slideOut();
            }
        } catch(Exception ex) {
            Log.e(this.logTag, ExceptionFormatter.format(ex));
        } finally {
            // Runs on every path out of this method, including the early returns and caught
            // exceptions. The busy dialog opened by saveRingtone is therefore closed once the
            // reply is handled.
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Description : 항목들을 설정한다.
     */
    private void loadRingtones() {
        // Adds one item per code from 0 to MovaSound.getCount() - 1. The tag holds the code as
        // text, and the label goes into the zipcode field. Example: with a count of 4, the items
        // are codes 0 to 3.
        for(int i = 0; i < MovaSound.getCount(); i++) {
            ItemList.Item item = new ItemList.Item();
            item.setTag(Integer.toString(i));
            item.setZipcode(MovaSound.getLabelByCode(i));
            this.ringtoneList.add(item);
        }
        // Checks the saved ringtone code, so the list opens showing the current choice. This
        // relies on the same index-equals-code rule as the click handler.
        this.ringtoneList.toggleChecked(UserSettings.getInstance().getRingTone());
    }

    /**
     * Description : 화면을 종료한다.
     */
    @Override
    public void finish() {
        super.finish();
        // No window animation on close, since the card's own slide-out has already played by the
        // time slideOut calls finish.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Description : 버튼 클릭을 처리한다.
     * @param view 버튼
     */
    @Override
    public void onClick(View view) {
        // Only OK and Cancel are routed here. OK starts the save, and Cancel slides out without
        // saving.
        switch(view.getId()) {
            case R.id.btnOk:
                this.saveRingtone();
                break;
            case R.id.btnCancel:
                this.slideOut();
                break;
        }
    }

    /**
     * Description : 화면의 초기화를 수행한다.
     * @param savedInstanceState 전달받은 정보
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are loaded before buildLayout, so the adapter starts with the full list and the
        // saved choice already checked.
        this.loadRingtones();
        this.buildLayout();
        // Turns off the window enter animation, because buildLayout has already started the card's
        // own slide-up.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Description : 메시지 핸들러
     */
    static class MessageHandler extends Handler {
        /* 창 */
        private RingtoneActivity activity = null;

        /**
         * Description : 생성자
         * @param activity 창
         */
        public MessageHandler(RingtoneActivity activity) {
            // super() binds the handler to the looper of the creating thread. Each instance keeps
            // a direct reference to the activity it calls back.
            super();
            this.activity = activity;
        }

        /**
         * Description : 메시지 분기
         * @param msg 메시지
         */
        @Override
        public void handleMessage(Message msg) {
            // Branches on msg.what and casts msg.obj to ApiMessage for each of the three known
            // codes. Any other code is ignored.
            if(EventCode.AlertDialogClose.getCode() == msg.what) {
                this.activity.handleAlertDialogClose((ApiMessage)msg.obj);
            } else if(EventCode.MsgDialogClose.getCode() == msg.what) {
                this.activity.handleMsgDialogClose((ApiMessage)msg.obj);
            } else if(EventCode.RingtoneSave.getCode() == msg.what) {
                this.activity.handleSaveResult((ApiMessage)msg.obj);
            }
        }
    }
}
