/*
 * Shows a slide-up popup where the user views and changes a personal call state: a selected ment
 * code plus, for any state other than the call-enabled one, a reject period with a start and an
 * end date and time. Once the slide-in animation ends, requestMovaInfo posts a request through
 * PostRequestTask. The reply comes back to ActivityMessageHandler, which routes it by message code
 * to handleMovaInfoResponse; that method fills the views and records a baseline of the loaded ment
 * and end time. The ment row opens ARSMentActivity, and onActivityResult applies its result; the
 * date and time pickers edit the period, though only the end pair is ever made tappable. Pressing
 * OK sends the settings through submitPersonalMovaCond only when the ment or the end time differs
 * from the baseline, and a successful reply slides the popup out and finishes it.
 */
package com.tallaren.mova;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.CallStatus;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ReceiveOption;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.MentSettingRequest;
import app.model2.PushSettingRequest;
import app.model2.UserIdxOnlyRequest;
import app.net.PostRequestTask;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

import java.util.Date;

/**
 * Serves as its own click listener: every clickable view registers this activity, and onClick
 * tells them apart by view id.
 */
public class MovaPersonalStateModActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The full runtime class name, used as the tag for every error logged from the catch blocks
     * below.
     */
    private final String logTag = getClass().getName();

    /**
     * Ment code as loaded from the server, kept as a baseline. onClick compares it with mentView's
     * tag, which holds the currently chosen code, to decide whether anything changed. It starts
     * empty, so the tag that buildLayout sets is also empty until the reply arrives.
     */
    private String mentNo = "";
    /**
     * Personal number from the last MovaInfo reply; the same value is also copied into
     * UserSettings there.
     */
    private String personalMovaNo = "";
    /**
     * End date and time text, joined with no separator, as they stood after the MovaInfo reply;
     * this is the baseline for the OK-button change check. It is empty after a call-enabled reply,
     * because the end views are cleared in that case.
     */
    private String loadedEndTime = "";

    private final int stateFlag = 1;
    /**
     * Full-screen container. Its background is the dim popup color, except while a slide animation
     * runs, when it is made transparent.
     */
    private FrameLayout rootLayout = null;
    private TextView titleView = null;
    private Button okButton = null;
    private TextView messageView = null;
    /**
     * Shows the ment label. The tag, not the text, holds the selected ment code that is sent to
     * the server and passed to the selector.
     */
    private TextView mentView = null;
    private TextView fromDateView = null;
    private TextView fromTimeView = null;
    private TextView toDateView = null;
    private TextView toTimeView = null;

    /**
     * Plays the push-down animation on the whole root and finishes the activity only when the
     * animation ends, so the popup visibly slides away before closing. This is the only place in
     * the class that calls finish.
     */
    private void slideOutAndFinish() {
        // Slide Out Animation
        Animation pushDownOut = AnimationUtils.loadAnimation(MovaPersonalStateModActivity.this, R.anim.push_down_out);
        pushDownOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Drops the dim backdrop at once, so it does not stay behind the content while the
                // content slides down.
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // finish is overridden below to cancel the system transition, so this slide-out is
                // the only exit animation seen.
                finish();
            }
        });
        rootLayout.startAnimation(pushDownOut);
    }

    /**
     * Reacts to an alert dialog that closed with one of three event flags: app version failure,
     * logout or app close. For each one, when ActivityRegistry has no main handler, the popup
     * simply closes itself. Otherwise the same ApiMessage is forwarded to the main handler under
     * the AlertDialogClose code. A null message or any other flag is ignored.
     */
    private void dispatchAlertDialogClose(final ApiMessage apiMsg) {
        if (apiMsg == null) {
            return;
        }

        if (apiMsg.getFlags() == EventCode.AppVersionFail.getCode()) {
            // 버전 강제업데이트 팝업
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                slideOutAndFinish();
                return;
            }
        } else if (apiMsg.getFlags() == EventCode.AppLogout.getCode()) {
            // 로그아웃 이벤트 팝업
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                slideOutAndFinish();
                return;
            }
        } else if (apiMsg.getFlags() == EventCode.AppClose.getCode()) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                slideOutAndFinish();
                return;
            }
        } else {
            // The three branches above behave the same; the flag only decides whether anything
            // happens. Any other flag stops here and nothing is forwarded.
            return;
        }

        // Reached only for the three listed flags when the main handler was just found to be
        // non-null.
        Message msg = Message.obtain();
        msg.what = EventCode.AlertDialogClose.getCode();
        msg.obj = apiMsg;
        ActivityRegistry.getInstance().getMainHandler().sendMessage(msg);
    }

    /**
     * Closes the popup after a message dialog only when the message reports success and carries
     * the AppClose flag.
     */
    private void handleMsgDialogClose(final ApiMessage apiMsg) {
        if (apiMsg == null) {
            return;
        }

        // A dialog closed on a failed result never closes the popup, even when it carries the
        // AppClose flag.
        if (apiMsg.getCode() != ResultCode.Success.getCode()) {
            return;
        }

        if (apiMsg.getFlags() == EventCode.AppClose.getCode()) {
            slideOutAndFinish();
        }
    }

    /**
     * Builds the whole view tree in code and sizes every margin, padding, view and text through
     * DeviceUtil scaling, so the layout follows the screen size. It also starts the slide-in
     * animation, and the end of that animation triggers the first server request.
     */
    private void buildLayout() {
        rootLayout = new FrameLayout(this);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        // Set before the animation starts; it is switched to transparent when the animation begins
        // and restored when it ends.
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        setContentView(rootLayout);
        // Slide Up Animation
        Animation pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        pushUpIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the dim backdrop once the panel is in place, and only then requests the
                // data. The handlers for the reply touch mentView and the date views, which are
                // created further down in buildLayout, so deferring the request to the end of the
                // animation guarantees they exist.
                rootLayout.setBackgroundColor(ContextCompat.getColor(MovaPersonalStateModActivity.this, R.color.popup_background_color));

                // Server Data Request
                requestMovaInfo();
            }
        });
        // The animation is started before the rest of the tree is built below; its callbacks run
        // on later frames, after buildLayout has returned.
        rootLayout.startAnimation(pushUpIn);

        // Centered panel with a scaled margin of 34 on every side. It holds the header and the
        // content box stacked vertically.
        LinearLayout centerLayout = new LinearLayout(this);
        FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayoutParams.gravity = Gravity.CENTER;
        centerLayoutParams.leftMargin = DeviceUtil.scaleToWidth(this, 34);
        centerLayoutParams.rightMargin = DeviceUtil.scaleToWidth(this, 34);
        centerLayoutParams.topMargin = DeviceUtil.scaleToHeight(this, 34);
        centerLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 34);
        centerLayout.setLayoutParams(centerLayoutParams);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(centerLayout);

        // Header frame: the title sits at bottom-start and the image sits at bottom-end within the
        // same frame.
        FrameLayout headerLayout = new FrameLayout(this);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setBackgroundResource(R.drawable.header_box);
        centerLayout.addView(headerLayout);
        headerLayout.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 30), DeviceUtil.scaleToWidth(this, 34), DeviceUtil.scaleToHeight(this, 24));

        titleView = new TextView(this);
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.bottomMargin = DeviceUtil.scaleToHeight(this, 10);
        titleViewParams.gravity = Gravity.BOTTOM | Gravity.START;
        titleView.setLayoutParams(titleViewParams);
        titleView.setText("");
        titleView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        // The dimension resource is truncated to int, scaled to the screen width and applied in
        // raw pixels, so no further density scaling happens. Every text view below uses the same
        // pattern.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
        titleView.setTypeface(null, Typeface.BOLD);
        headerLayout.addView(titleView);

        ImageView boxText = new ImageView(this);
        FrameLayout.LayoutParams boxTextParams = new FrameLayout.LayoutParams(
                DeviceUtil.scaleToWidth(this, 196), DeviceUtil.scaleToHeight(this, 132));
        boxTextParams.gravity = Gravity.END | Gravity.BOTTOM;
        boxText.setLayoutParams(boxTextParams);
        boxText.setImageResource(R.mipmap.box_text);
        boxText.setScaleType(ImageView.ScaleType.FIT_END);
        headerLayout.addView(boxText);

        LinearLayout contentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.content_box);
        centerLayout.addView(contentLayout);
        contentLayout.setPadding(DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 34), DeviceUtil.scaleToWidth(this, 46), DeviceUtil.scaleToHeight(this, 32));

        messageView = new TextView(this);
        LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageViewParams.gravity = Gravity.CENTER;
        messageView.setLayoutParams(messageViewParams);
        messageView.setText("통화가능 또는 부재중 상태와 시간을 설정하신 후 변경하기 버튼을 터치해주세요."); // 통화가능 또는 부재중 상태와 시간을 설정하신 후 변경하기 버튼을 터치해주세요.
        messageView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        contentLayout.addView(messageView);

        // One drawable serves as both horizontal dividers. lineViewParams is shared by both as
        // well, so changing either one changes both lines.
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.RECTANGLE);
        lineDrawable.setColor(Color.rgb(237, 237, 237));

        LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2));
        lineViewParams.topMargin = DeviceUtil.scaleToHeight(this, 34);
        lineViewParams.bottomMargin = DeviceUtil.scaleToHeight(this, 34);
        ImageView lineView = new ImageView(this);
        lineView.setLayoutParams(lineViewParams);
        lineView.setImageDrawable(lineDrawable);
        lineView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(lineView);

        // Created here but used by the arrow image at the end of the ment row.
        LinearLayout.LayoutParams arrowViewParams = new LinearLayout.LayoutParams(
                DeviceUtil.scaleToWidth(this, 8), DeviceUtil.scaleToWidth(this, 10));
        arrowViewParams.gravity = Gravity.CENTER;
        // Ment row: a tap anywhere in it reaches onClick under the btnMent id and opens the ment
        // selector.
        LinearLayout mentLayout = new LinearLayout(this);
        FrameLayout.LayoutParams mentLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mentLayoutParams.gravity = Gravity.CENTER;
        mentLayout.setId(R.id.btnMent);
        mentLayout.setLayoutParams(mentLayoutParams);
        mentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mentLayout.setPadding(DeviceUtil.scaleToWidth(this, 20), DeviceUtil.scaleToHeight(this, 20), DeviceUtil.scaleToWidth(this, 20), DeviceUtil.scaleToHeight(this, 20));
        mentLayout.setGravity(Gravity.CENTER_VERTICAL);
        mentLayout.setBackgroundResource(R.drawable.box);
        mentLayout.setOnClickListener(this);
        contentLayout.addView(mentLayout);

        mentView = new TextView(this);
        LinearLayout.LayoutParams mentViewParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        mentViewParams.weight = 1;
        mentViewParams.rightMargin = DeviceUtil.scaleToWidth(this, 20);
        mentView.setLayoutParams(mentViewParams);
        mentView.setText("");
        // The tag starts as the empty mentNo; the MovaInfo reply later sets the real code.
        mentView.setTag(mentNo);
        mentView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        mentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        mentLayout.addView(mentView);

        ImageView arrowView = new ImageView(this);
        arrowView.setLayoutParams(arrowViewParams);
        arrowView.setImageResource(R.mipmap.arrow_03);
        arrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mentLayout.addView(arrowView);

        // Blank spacer with a scaled height of 20, placed between the ment row and the date row.
        TextView dummyView = new TextView(this);
        dummyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 20)));
        contentLayout.addView(dummyView);

        // Row holding the start box, a tilde divider and the end box. Both boxes have weight 1, so
        // they share the remaining width evenly.
        LinearLayout dateTimeLayout = new LinearLayout(this);
        FrameLayout.LayoutParams dateTimeLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateTimeLayoutParams.gravity = Gravity.CENTER;
        dateTimeLayout.setLayoutParams(dateTimeLayoutParams);
        dateTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateTimeLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(dateTimeLayout);

        LinearLayout fromLayout = new LinearLayout(this);
        LinearLayout.LayoutParams fromLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        fromLayoutParams.weight = 1;
        fromLayoutParams.gravity = Gravity.CENTER;
        fromLayout.setLayoutParams(fromLayoutParams);
        fromLayout.setOrientation(LinearLayout.HORIZONTAL);
        fromLayout.setGravity(Gravity.CENTER_VERTICAL);
        fromLayout.setBackgroundResource(R.drawable.box);
        dateTimeLayout.addView(fromLayout);

        fromDateView = new TextView(this);
        LinearLayout.LayoutParams fromDateViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fromDateView.setLayoutParams(fromDateViewParams);
        fromDateView.setPadding(DeviceUtil.scaleToWidth(this, 20), DeviceUtil.scaleToHeight(this, 20), DeviceUtil.scaleToWidth(this, 10), DeviceUtil.scaleToHeight(this, 20));
        fromDateView.setText("");
        fromDateView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        fromDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        fromDateView.setId(R.id.txtFrDate);
        // setOnClickListener makes the view clickable, so setClickable(false) has to come after it
        // to keep taps off. Nothing in this class ever enables the start pair again.
        fromDateView.setOnClickListener(this);
        fromDateView.setClickable(false); // 처음 진입시 고정
        fromLayout.addView(fromDateView);

        fromTimeView = new TextView(this);
        LinearLayout.LayoutParams fromTimeViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fromTimeView.setLayoutParams(fromTimeViewParams);
        fromTimeView.setPadding(DeviceUtil.scaleToWidth(this, 10), DeviceUtil.scaleToHeight(this, 20), DeviceUtil.scaleToWidth(this, 20), DeviceUtil.scaleToHeight(this, 20));
        fromTimeView.setText("");
        fromTimeView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        fromTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        fromTimeView.setId(R.id.txtFrTime);
        fromTimeView.setOnClickListener(this);
        fromTimeView.setClickable(false); // 처음 진입시 고정
        fromLayout.addView(fromTimeView);

        TextView fromToDivider = new TextView(this);
        LinearLayout.LayoutParams fromToDividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fromToDivider.setLayoutParams(fromToDividerParams);
        fromToDivider.setPadding(DeviceUtil.scaleToWidth(this, 5), 0, DeviceUtil.scaleToWidth(this, 5), 0);
        fromToDivider.setText("~");
        fromToDivider.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        fromToDivider.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        dateTimeLayout.addView(fromToDivider);

        LinearLayout toLayout = new LinearLayout(this);
        LinearLayout.LayoutParams toLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        toLayoutParams.weight = 1;
        toLayoutParams.gravity = Gravity.CENTER;
        toLayout.setLayoutParams(toLayoutParams);
        toLayout.setOrientation(LinearLayout.HORIZONTAL);
        toLayout.setGravity(Gravity.CENTER_VERTICAL);
        toLayout.setBackgroundResource(R.drawable.box);
        dateTimeLayout.addView(toLayout);

        toDateView = new TextView(this);
        LinearLayout.LayoutParams toDateViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toDateView.setLayoutParams(toDateViewParams);
        toDateView.setPadding(DeviceUtil.scaleToWidth(this, 20), DeviceUtil.scaleToHeight(this, 20), DeviceUtil.scaleToWidth(this, 10), DeviceUtil.scaleToHeight(this, 20));
        toDateView.setText("");
        toDateView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        toDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        toDateView.setId(R.id.txtToDate);
        // Same ordering as for the start views. The end pair is enabled by handleMovaInfoResponse
        // or onActivityResult whenever the state is not call-enabled.
        toDateView.setOnClickListener(this);
        toDateView.setClickable(false); // 처음 진입시 고정
        toLayout.addView(toDateView);

        toTimeView = new TextView(this);
        LinearLayout.LayoutParams toTimeViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toTimeView.setLayoutParams(toTimeViewParams);
        toTimeView.setPadding(DeviceUtil.scaleToWidth(this, 10), DeviceUtil.scaleToHeight(this, 20), DeviceUtil.scaleToWidth(this, 20), DeviceUtil.scaleToHeight(this, 20));
        toTimeView.setText("");
        toTimeView.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        toTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        toTimeView.setId(R.id.txtToTime);
        toTimeView.setOnClickListener(this);
        toTimeView.setClickable(false); // 처음 진입시 고정
        toLayout.addView(toTimeView);

        // The second divider reuses the first one's params and drawable.
        ImageView lineView2 = new ImageView(this);
        lineView2.setLayoutParams(lineViewParams);
        lineView2.setImageDrawable(lineDrawable);
        lineView2.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(lineView2);

        LinearLayout buttonRowLayout = new LinearLayout(this);
        buttonRowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(buttonRowLayout);

        // OK and cancel split the row with weight 1 each. onClick sends btnOk to the change check
        // and btnCancel straight to slideOutAndFinish.
        okButton = new Button(this);
        okButton.setId(R.id.btnOk);
        LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(
                0, DeviceUtil.scaleToHeight(this, 110));
        okButtonParams.weight = 1;
        okButtonParams.rightMargin = DeviceUtil.scaleToHeight(this, 20);
        okButton.setLayoutParams(okButtonParams);
        okButton.setPadding(0, 0, 0, 0);
        okButton.setBackgroundResource(R.drawable.okbutton);
        // Each button loads the icon font from assets on its own and draws its label with it.
        Typeface faceOk = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        okButton.setTypeface(faceOk, Typeface.BOLD);
        okButton.setText(new String(new char[]{}) + "");
        okButton.setTextColor(Color.rgb(255, 255, 255));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnClickListener(this);
        // From Lollipop on, clearing the state list animator removes the default press elevation,
        // so only the drawable background reacts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            okButton.setStateListAnimator(null);
        }
        buttonRowLayout.addView(okButton);

        Button cancelButton = new Button(this);
        cancelButton.setId(R.id.btnCancel);
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
                0, DeviceUtil.scaleToHeight(this, 110));
        cancelButtonParams.weight = 1;
        cancelButton.setLayoutParams(cancelButtonParams);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setBackgroundResource(R.drawable.cancelbutton);
        Typeface faceCancel = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        cancelButton.setTypeface(faceCancel, Typeface.BOLD);
        cancelButton.setText(new String(new char[]{}) + "");
        cancelButton.setTextColor(Color.rgb(255, 255, 255));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelButton.setStateListAnimator(null);
        }
        buttonRowLayout.addView(cancelButton);
    }

    /**
     * Asks the server for the user's current call state. It shows the busy dialog and builds a
     * packet from a fresh CommonResponse header and a body that carries only the user index. The
     * URL is the server base plus the text registered for the MovaInfo code. The reply comes back
     * through ActivityMessageHandler, matched by that code, and handleMovaInfoResponse dismisses
     * the busy dialog in its finally block. If building or starting the task throws, the dialog is
     * dismissed here instead.
     */
    private void requestMovaInfo() {
        try {
            BusyDialog.getInstance().show(this, true);

            // Build Packet
            CommonResponse reqHeader = new CommonResponse();
            UserIdxOnlyRequest reqBody = new UserIdxOnlyRequest();
            reqBody.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            ApiMessage apiMsg = new ApiMessage();
            apiMsg.setEventCode(EventCode.MovaInfo.getCode());
            apiMsg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMsg.getEventCode()));
            apiMsg.buildPacket(reqHeader, reqBody);

            // Server Request
            PostRequestTask task = new PostRequestTask();
            task.execute(this, new ActivityMessageHandler(this), apiMsg);
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Sends the edited state, using the same packet and dispatch pattern as requestMovaInfo under
     * the PersonalMovaCondMod code. The ment code is read from mentView's tag, not from the mentNo
     * field, so the user's latest choice is sent. The gender field is always sent empty.
     */
    private void submitPersonalMovaCond() {
        try {
            BusyDialog.getInstance().show(this, true);

            // Build Packet
            CommonResponse reqHeader = new CommonResponse();
            PushSettingRequest reqBody = new PushSettingRequest();
            reqBody.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            reqBody.mentNo.setValue(mentView.getTag().toString());
            reqBody.mentGender.setValue("");
            // For the call-enabled code, the receive setting is Yes and both reject times are
            // empty. For any other code it is No, and each reject time is the date text, a space
            // and the time text.
            if (CallStatus.EnableCall.getCode().equals(mentView.getTag().toString())) {
                reqBody.recvSetting.setValue(ReceiveOption.Yes.getCode());
                reqBody.rejectStartTime.setValue("");
                reqBody.rejectEndTime.setValue("");
            } else {
                reqBody.recvSetting.setValue(ReceiveOption.No.getCode());
                // A date in yyyy-MM-dd form fills characters 0 to 9 and puts the space at index
                // 10, which is the layout handleMovaInfoResponse expects when it slices stored
                // times.
                reqBody.rejectStartTime.setValue(fromDateView.getText().toString() + " " + fromTimeView.getText().toString());
                reqBody.rejectEndTime.setValue(toDateView.getText().toString() + " " + toTimeView.getText().toString());
            }
            ApiMessage apiMsg = new ApiMessage();
            apiMsg.setEventCode(EventCode.PersonalMovaCondMod.getCode());
            apiMsg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMsg.getEventCode()));
            apiMsg.buildPacket(reqHeader, reqBody);

            // Server Request
            PostRequestTask task = new PostRequestTask();
            task.execute(this, new ActivityMessageHandler(this), apiMsg);
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Applies the MovaInfo reply. A non-success code shows the server message in a MessageDialog
     * and stops, and a header whose handleResult returns false also stops. Otherwise the body's
     * Mova numbers are cached, the ment code becomes both the baseline and mentView's tag, and the
     * date views are filled or cleared according to the state. The finally block dismisses the
     * busy dialog on every path, including the early returns and exceptions, which are only
     * logged.
     */
    private void handleMovaInfoResponse(ApiMessage apiMsg) {
        try {
            // General Response
            if (apiMsg.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new ActivityMessageHandler(this), apiMsg, apiMsg.getMessage());
                return;
            }

            // Header Section
            CommonResponse respHeader = new CommonResponse();
            respHeader.loadFrom(apiMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
            if (!respHeader.handleResult(this, new ActivityMessageHandler(this))) {
                return;
            }

            // Body Section
            MentSettingRequest respBody = new MentSettingRequest();
            respBody.loadFrom(apiMsg.getParams().get(PageSection.BODY.getKey()).asMap());

            // Both numbers are cached in UserSettings; the personal one is also kept in a field.
            UserSettings.getInstance().setCarMovaNo(respBody.carMovaNo.getValue());

            UserSettings.getInstance().setPersonalMovaNo(respBody.personalMovaNo.getValue());
            personalMovaNo = respBody.personalMovaNo.getValue();

            // Personal Mova Description
            mentNo = respBody.mentNo.getValue();
            // The tag gets the same code as the baseline mentNo set just above, so the OK check
            // sees no change until the user picks another ment.
            mentView.setText(CallStatus.labelForCode(mentNo));
            mentView.setTag(mentNo);

            // The call-enabled state has no reject period, so all four date views are emptied and
            // locked.
            if (CallStatus.EnableCall.getCode().equals(mentNo)) {
                fromDateView.setText("");
                fromTimeView.setText("");
                toDateView.setText("");
                toTimeView.setText("");

                fromDateView.setClickable(false);
                fromTimeView.setClickable(false);
                toDateView.setClickable(false);
                toTimeView.setClickable(false);
            } else {
                // When no start is stored, the start defaults to the current time.
                if (respBody.rejectStartTime.getValue().isEmpty()) {
                    fromDateView.setText(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
                    fromTimeView.setText(DateUtil.formatDate(new Date(), ""));
                } else {
                    // Stored times are sliced by position: characters 0 to 9 give the date and 11
                    // to 15 give hour and minute, so anything after the minutes is dropped. A
                    // value shorter than 16 characters throws; the catch logs it, and the end
                    // views and loadedEndTime keep their earlier contents.
                    fromDateView.setText(respBody.rejectStartTime.getValue().substring(0, 10));
                    fromTimeView.setText(respBody.rejectStartTime.getValue().substring(11, 16));
                }
                if (respBody.rejectEndTime.getValue().isEmpty()) {
                    // When no end is stored, the end defaults to 50 minutes after now; for
                    // example, a current time of 14:20 gives 15:10.
                    Date targetTime = DateUtil.addMinutes(new Date(), 50);
                    toDateView.setText(DateUtil.formatDate(targetTime, "yyyy-MM-dd"));
                    toTimeView.setText(DateUtil.formatDate(targetTime, ""));
                } else {
                    toDateView.setText(respBody.rejectEndTime.getValue().substring(0, 10));
                    toTimeView.setText(respBody.rejectEndTime.getValue().substring(11, 16));
                }

                // Only the end pair becomes tappable. The start views stay locked from
                // buildLayout, so the user can change only when the period ends.
                toDateView.setClickable(true);
                toTimeView.setClickable(true);
            }
            // Baseline for the OK check: the date and time text joined with no separator, rebuilt
            // the same way in onClick. After the call-enabled branch both views are empty, so the
            // baseline is empty too.
            loadedEndTime = toDateView.getText().toString() + toTimeView.getText();
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the save reply with the same failure handling as handleMovaInfoResponse. Only a
     * successful reply slides the popup out; on failure it stays open so the user can press OK
     * again. The busy dialog is dismissed on every path.
     */
    private void handlePersonalMovaCondResponse(ApiMessage apiMsg) {
        try {
            // General Response
            if (apiMsg.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new ActivityMessageHandler(this), apiMsg, apiMsg.getMessage());
                return;
            }

            // Header Section
            CommonResponse respHeader = new CommonResponse();
            respHeader.loadFrom(apiMsg.getParams().get(PageSection.HEADER.getKey()).asMap());
            if (!respHeader.handleResult(this, new ActivityMessageHandler(this))) {
                return;
            }

            // Handle Result
            slideOutAndFinish();
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Writes a picked date into the start view when type is 0, and into the end view for any other
     * value. monthOfYear already arrives 1-based, because the picker callbacks add 1 before
     * calling this.
     */
    private void setDate(int type, int year, int monthOfYear, int dayOfMonth) {
        final String targetDate = String.format(
                "",
                year,
                monthOfYear,
                dayOfMonth);
        if (type == 0) {
            fromDateView.setText(targetDate);
        } else {
            toDateView.setText(targetDate);
        }
    }

    /**
     * Same routing as setDate, for the hour and minute returned by a time picker.
     */
    private void setTime(int type, int hourOfDay, int minute) {
        final String targetTime = String.format(
                "",
                hourOfDay,
                minute);
        if (type == 0) {
            fromTimeView.setText(targetTime);
        } else {
            toTimeView.setText(targetTime);
        }
    }

    /**
     * Opens the ment selector with the currently selected code. Request code 1 is the value
     * onActivityResult matches on.
     */
    private void openMentSelector() {
        Intent intent = new Intent(this, ARSMentActivity.class);
        intent.putExtra("MENT_NO", mentView.getTag().toString());
        startActivityForResult(intent, 1);
    }

    /**
     * Cancels the system exit transition, so the slide-out played before finish is the only
     * animation shown.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    /**
     * Applies the ment chosen in the selector: the code goes into the tag and the name into the
     * text, and mentNo is left alone so onClick can still detect the change. Choosing the
     * call-enabled code clears and locks all date views. Any other code keeps dates already shown
     * and fills only empty ones. Cancelled results and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Relies on a RESULT_OK result carrying a data intent with the MENT_NO and MENT_NAME
            // extras.
            mentView.setTag(data.getStringExtra("MENT_NO"));
            mentView.setText(data.getStringExtra("MENT_NAME"));

            if (CallStatus.EnableCall.getCode().equals(mentView.getTag().toString())) {
                fromDateView.setText("");
                fromTimeView.setText("");
                toDateView.setText("");
                toTimeView.setText("");

                fromDateView.setClickable(false);
                fromTimeView.setClickable(false);
                toDateView.setClickable(false);
                toTimeView.setClickable(false);
            } else {
                try {
                    // 날짜 설정값이 없는 경우
                    if (fromDateView.getText().toString().isEmpty()) {
                        fromDateView.setText(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
                        fromTimeView.setText(DateUtil.formatDate(new Date(), ""));
                    }
                    // When the end is empty, for example after leaving the call-enabled state, the
                    // end defaults to 50 minutes after now for Ment01 and one hour after now for
                    // any other code. At 14:20 that gives 15:10 or 15:20. Switching between two
                    // codes that are not call-enabled keeps the existing period.
                    if (toDateView.getText().toString().isEmpty()) {
                        Date targetTime;
                        if (CallStatus.Ment01.getCode().equals(mentView.getTag().toString())) {
                            targetTime = DateUtil.addMinutes(new Date(), 50);
                        } else {
                            targetTime = DateUtil.addHours(new Date(), 1);
                        }
                        toDateView.setText(DateUtil.formatDate(targetTime, "yyyy-MM-dd"));
                        toTimeView.setText(DateUtil.formatDate(targetTime, ""));
                    }

                    // The end views become tappable for every code that is not call-enabled,
                    // matching handleMovaInfoResponse.
                    toDateView.setClickable(true);
                    toTimeView.setClickable(true);
                } catch (Exception ex) {
                    Log.e(logTag, ExceptionFormatter.format(ex));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnMent:
                openMentSelector();
                break;
            case R.id.txtFrDate:
                try {
                    // The picker opens on the date currently shown, parsed as yyyy-MM-dd. The
                    // month is reduced by 1 because DatePickerDialog counts months from 0, and the
                    // callback adds 1 back before setDate: a shown month of 03 is passed as 2 and
                    // comes back as 3. If parsing throws, the exception is logged and no picker
                    // appears.
                    new DatePickerDialog(MovaPersonalStateModActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            setDate(0, year, month + 1, day);
                        }
                    }, DateUtil.getYear(fromDateView.getText().toString(), "yyyy-MM-dd"), (DateUtil.getMonthOfYear(fromDateView.getText().toString(), "yyyy-MM-dd") - 1), DateUtil.getDayOfMonth(fromDateView.getText().toString(), "yyyy-MM-dd")).show();
                } catch (Exception ex) {
                    Log.e(logTag, ExceptionFormatter.format(ex));
                }
                break;
            case R.id.txtFrTime:
                try {
                    // 24-hour time picker seeded from the hour and minute parsed out of the start
                    // time text; type 0 sends the result to the start views.
                    new TimePickerDialog(MovaPersonalStateModActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            setTime(0, hour, minute);
                        }
                    }, DateUtil.getHourOfDay(fromTimeView.getText().toString(), ""), DateUtil.getMinuteOfHour(fromTimeView.getText().toString(), ""), true).show();
                } catch (Exception ex) {
                    Log.e(logTag, ExceptionFormatter.format(ex));
                }
                break;
            case R.id.txtToDate:
                try {
                    // Same month handling as the start picker, with type 1 writing to the end date
                    // view.
                    new DatePickerDialog(MovaPersonalStateModActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            setDate(1, year, month + 1, day);
                        }
                    }, DateUtil.getYear(toDateView.getText().toString(), "yyyy-MM-dd"), (DateUtil.getMonthOfYear(toDateView.getText().toString(), "yyyy-MM-dd") - 1), DateUtil.getDayOfMonth(toDateView.getText().toString(), "yyyy-MM-dd")).show();
                } catch (Exception ex) {
                    Log.e(logTag, ExceptionFormatter.format(ex));
                }
                break;
            case R.id.txtToTime:
                try {
                    // 24-hour picker for the end time; type 1 routes the result to toTimeView.
                    new TimePickerDialog(MovaPersonalStateModActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            setTime(1, hour, minute);
                        }
                    }, DateUtil.getHourOfDay(toTimeView.getText().toString(), ""), DateUtil.getMinuteOfHour(toTimeView.getText().toString(), ""), true).show();
                } catch (Exception ex) {
                    Log.e(logTag, ExceptionFormatter.format(ex));
                }
                break;

            case R.id.btnCancel:
                slideOutAndFinish();
                break;
            // Sends a request only when something differs from what was loaded: the selected ment
            // code against mentNo, or the end date and time, joined the same way, against
            // loadedEndTime. Start date and time are not compared, because they cannot be tapped,
            // and a ment change that fills them also changes the ment code. With nothing changed,
            // the popup just closes without a request.
            case R.id.btnOk:
                if (!mentNo.equals(mentView.getTag().toString())
                        || !loadedEndTime.equals(toDateView.getText().toString() + toTimeView.getText())) {
                    submitPersonalMovaCond();
                } else {
                    slideOutAndFinish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the view tree, which also starts the slide-in and, when it ends, the data request. It
     * then cancels the system enter transition so only the slide-in is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();

        overridePendingTransition(0, 0);
    }

    /**
     * Consumes every key press, including back. The popup therefore closes only through its
     * buttons or the dialog-driven paths above.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Receives both server replies and dialog-close events and calls the matching private method
     * of the activity by message code. Messages with any other code are dropped. A fresh instance
     * wrapping this activity is created for each request or dialog.
     */
    static class ActivityMessageHandler extends Handler {

        /**
         * The activity whose private handlers are called; it is set once in the constructor.
         */
        private MovaPersonalStateModActivity activity = null;

        public ActivityMessageHandler(final MovaPersonalStateModActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // For each of these four codes, msg.obj is cast to ApiMessage before being passed on.
            if (EventCode.AlertDialogClose.getCode() == msg.what) {
                activity.dispatchAlertDialogClose((ApiMessage) msg.obj);
            } else if (EventCode.MsgDialogClose.getCode() == msg.what) {
                activity.handleMsgDialogClose((ApiMessage) msg.obj);
            } else if (EventCode.MovaInfo.getCode() == msg.what) {
                activity.handleMovaInfoResponse((ApiMessage) msg.obj);
            } else if (EventCode.PersonalMovaCondMod.getCode() == msg.what) {
                activity.handlePersonalMovaCondResponse((ApiMessage) msg.obj);
            }
        }
    }
}
