/*
 * Shows a popup where the user loads, edits and saves a callback message stored on the server.
 * buildLayout assembles the views in code and starts a slide-in animation. When the animation
 * ends, requestSearch posts a lookup. Server replies and dialog closes come back as Messages on a
 * CallbackHandler, which routes them by code to the matching handle or forward method. The OK
 * button validates the text's byte length and then posts a modify request. The busy dialog is
 * shown before each request and dismissed in the response handler's finally block, or in the
 * request's catch block if sending fails.
 */
package com.tallaren.mova;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import app.model2.CallbackMessageRequest;
import app.model2.CommonResponse;
import app.model2.UserCallbackRequest;
import app.model2.UserStatusRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

public class CallbackActivity   extends BaseActivity implements View.OnClickListener {
    private final String logTag = this.getClass().getName();

    /**
     * These three views are created in buildLayout and stay null until it runs, so the watcher and
     * response handlers assume onCreate has finished building the layout.
     */
    private EditText messageInput = null;
    private TextView lengthCounter = null;
    private FrameLayout rootLayout = null;

    /**
     * Slides the root out, then finishes the activity. The finish override suppresses the system
     * exit transition, so only this animation is visible.
     */
    private void closeWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clears the dim backdrop as the slide-out starts, so the dimmed area does not
                // move with the panel.
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootLayout.startAnimation(anim);
    }

    // Passes version-failure and logout alerts on to the main screen, or closes when there is none.
    private void forwardAlertDialog(ApiMessage msg) {
        // A null message is ignored.
        if (msg == null) return;

        // For a version-failure or logout flag, this screen closes itself if no main handler is
        // registered. Otherwise it leaves itself open and hands the alert on. Any other flag does
        // nothing.
        if (msg.getFlags() == EventCode.AppVersionFail.getCode()) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                closeWithAnimation();
                return;
            }
        } else if (msg.getFlags() == EventCode.AppLogout.getCode()) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                closeWithAnimation();
                return;
            }
        } else {
            return;
        }

        // The ApiMessage is re-posted to the main handler under the AlertDialogClose code, so the
        // main screen receives it through its own dialog-close path.
        Message message = Message.obtain();
        message.what = EventCode.AlertDialogClose.getCode();
        message.obj = msg;
        ActivityRegistry.getInstance().getMainHandler().sendMessage(message);
    }

    private void handleMsgDialog(ApiMessage msg) {
        if (msg == null) return;
        // Only a successful result carrying the AppClose flag closes the screen. Any other code or
        // flag leaves it open.
        if (msg.getCode() != ResultCode.Success.getCode()) return;

        if (msg.getFlags() == EventCode.AppClose.getCode()) {
            closeWithAnimation();
        }
    }

    /**
     * Builds this tree: a dimmed root frame, then a centered vertical body, then a header box
     * (title bottom-left, image bottom-right) and a content box. The content box holds a hint, a
     * divider, the input, a byte counter, a second divider and a row of two buttons.
     */
    private void buildLayout() {
        rootLayout = new FrameLayout(this);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lParam);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        setContentView(rootLayout);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The dim backdrop is cleared while the panel slides in and restored when it
                // lands. The first server lookup is started only after that, so the busy dialog
                // does not cover the animation.
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.setBackgroundColor(ContextCompat.getColor(CallbackActivity.this, R.color.popup_background_color));
                requestSearch();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootLayout.startAnimation(anim);



        LinearLayout body = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParm = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParm.gravity = Gravity.CENTER;
        // Horizontal sizes go through DeviceUtil's width scaling and vertical sizes through its
        // height scaling.
        layoutParm.leftMargin = DeviceUtil.scaleToWidth(this, 34F);
        layoutParm.rightMargin = DeviceUtil.scaleToWidth(this, 34F);
        layoutParm.topMargin = DeviceUtil.scaleToHeight(this, 34F);
        layoutParm.bottomMargin = DeviceUtil.scaleToHeight(this, 34F);
        body.setLayoutParams(layoutParm);

        body.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(body);

        FrameLayout headerBox = new FrameLayout(this);
        headerBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerBox.setBackgroundResource(R.drawable.header_box);
        body.addView(headerBox);
        headerBox.setPadding(DeviceUtil.scaleToWidth(this,46F),
                DeviceUtil.scaleToHeight(this,30F),
                DeviceUtil.scaleToWidth(this,34F),
                DeviceUtil.scaleToHeight(this,24F));
        TextView headerText = new TextView(this);
        FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParam.bottomMargin = DeviceUtil.scaleToHeight(this, 10F);
        titleParam.gravity = Gravity.START | Gravity.BOTTOM;
        headerText.setLayoutParams(titleParam);
        headerText.setText("회신메시지 변경");
        headerText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        // The dimension is read in pixels, truncated to int, scaled, and then applied as raw
        // pixels (COMPLEX_UNIT_PX), so no further sp conversion is applied.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        headerText.setTypeface(null, Typeface.BOLD);
        headerBox.addView(headerText);

        ImageView headerImage = new ImageView(this);
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 196F), DeviceUtil.scaleToHeight(this, 132F));
        imageParam.gravity = Gravity.END | Gravity.BOTTOM;
        headerImage.setLayoutParams(imageParam);
        headerImage.setImageResource(R.mipmap.box_text);
        headerImage.setScaleType(ImageView.ScaleType.FIT_END);
        headerBox.addView(headerImage);


        LinearLayout contentBox = new LinearLayout(this);
        contentBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setBackgroundResource(R.drawable.content_box);
        body.addView(contentBox);
        contentBox.setPadding(DeviceUtil.scaleToWidth(this,46F),
                DeviceUtil.scaleToHeight(this,34F),
                DeviceUtil.scaleToWidth(this,46F),
                DeviceUtil.scaleToHeight(this,32F));
        TextView hint = new TextView(this);
        LinearLayout.LayoutParams hintParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        hintParam.gravity = Gravity.CENTER;
        hint.setLayoutParams(hintParam);
        hint.setText("차량이동 요청 시 전달될 메시지를 입력해 주세요");
        hint.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
        contentBox.addView(hint);

        // One drawable and one LayoutParams are shared by both dividers, div and div2, so a change
        // to divParam or divLine affects both.
        GradientDrawable divLine = new GradientDrawable();
        divLine.setShape(GradientDrawable.RECTANGLE);
        divLine.setColor(Color.rgb(0xED, 0xED, 0xED));
        LinearLayout.LayoutParams divParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2F));
        divParam.topMargin = DeviceUtil.scaleToHeight(this, 34F);
        divParam.bottomMargin = DeviceUtil.scaleToHeight(this, 34F);
        ImageView div = new ImageView(this);
        div.setLayoutParams(divParam);
        div.setImageDrawable(divLine);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        contentBox.addView(div);

        messageInput = new EditText(this);
        LinearLayout.LayoutParams msgInputParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 200F));
        messageInput.setLayoutParams(msgInputParam);
        messageInput.setPadding(DeviceUtil.scaleToWidth(this, 15F),
                DeviceUtil.scaleToHeight(this, 10F),
                DeviceUtil.scaleToWidth(this, 15F),
                DeviceUtil.scaleToHeight(this, 10F));
        messageInput.setBackgroundResource(R.drawable.myedit);
        messageInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A text-class input with the IME Done action. setSingleLine(false) below lets the text
        // wrap within the fixed 200-unit height.
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Extra hints passed as a private options string to keyboards that read them.
        messageInput.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_normal)));
        messageInput.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        messageInput.setText("");
        messageInput.setGravity(Gravity.TOP | Gravity.START);
        messageInput.setSingleLine(false);
        InputFilter[] filters = new InputFilter[1];
        // This caps the input at 50 characters. The byte limit from AppConstants is a separate
        // check made in validateInput and shown live by the watcher.
        filters[0] = new InputFilter.LengthFilter(50);
        messageInput.setFilters(filters);

        // The watcher is attached after setText(""), so the counter stays blank until the first
        // edit or until handleSearchResponse fills the field. By then lengthCounter exists, even
        // though it is created below.
        messageInput.addTextChangedListener(textWatcher);
        contentBox.addView(messageInput);

        lengthCounter = new TextView(this);
        // IDs let onClick tell the two buttons apart.
        lengthCounter.setId(R.id.textMsgLength);
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.topMargin = DeviceUtil.scaleToHeight(this, 12F);
        txtParam.gravity = Gravity.END;
        lengthCounter.setLayoutParams(txtParam);
        lengthCounter.setText("");
        lengthCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
        lengthCounter.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        contentBox.addView(lengthCounter);

        ImageView div2 = new ImageView(this);
        div2.setLayoutParams(divParam);
        div2.setImageDrawable(divLine);
        div2.setScaleType(ImageView.ScaleType.FIT_XY);
        contentBox.addView(div2);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentBox.addView(buttonLayout);

        Button button = new Button(this);
        button.setId(R.id.btnOk);
        // Width 0 with weight 1 makes the two buttons split the row evenly. The gap between them
        // is the OK button's right margin, which uses the height scale.
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110F));
        btnParam.weight = 1F;
        btnParam.rightMargin = DeviceUtil.scaleToHeight(this, 20F);
        button.setLayoutParams(btnParam);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundResource(R.drawable.okbutton);
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"),Typeface.BOLD);
        button.setText(new String(new char[]{}) + "");
        button.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        // setStateListAnimator exists only from API 21 (Lollipop). Clearing it removes the default
        // press elevation animation so the drawable background alone shows state.
        int androidOS = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.LOLLIPOP <= androidOS) {
            button.setStateListAnimator(null);
        }
        buttonLayout.addView(button);

        // The button variable and btnParam are reused for the cancel button. Fresh LayoutParams
        // are created so the OK button's margin is not shared.
        button = new Button(this);
        button.setId(R.id.btnCancel);
        btnParam = new LinearLayout.LayoutParams(0 , DeviceUtil.scaleToHeight(this, 110F));
        btnParam.weight = 1F;
        button.setLayoutParams(btnParam);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundResource(R.drawable.cancelbutton);
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"),Typeface.BOLD);
        button.setText(new String(new char[]{}) + "");
        button.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        if (Build.VERSION_CODES.LOLLIPOP <= androidOS) {
            button.setStateListAnimator(null);
        }
        buttonLayout.addView(button);
    }

    /**
     * Measures the text with DeviceUtil.getEucKrByteLength and shows a dialog on failure. A length
     * of 0 or less gives the empty-text prompt. A length above AppConstants.getMaxLength() gives
     * the too-long prompt with that limit filled in. A null Editable counts as empty.
     */
    private boolean validateInput() {
        String message = messageInput.getText() == null ? "" : messageInput.getText().toString();
        int length = DeviceUtil.getEucKrByteLength(message);
        if (length <= 0) {
            String msg = "회신문자를 입력해 주시기 바랍니다.";
            MessageDialog.getInstance().show(this, new CallbackHandler(this), null, msg);
            return false;
        }

        if (length > AppConstants.getMaxLength()) {
            String msg = String.format("회신문자는 %d Byte를 초과할 수 없습니다.", AppConstants.getMaxLength());
            MessageDialog.getInstance().show(this, new CallbackHandler(this), null, msg);
            return false;
        }

        return true;
    }

    /**
     * Created as a field initializer, so it exists before onCreate calls buildLayout and can be
     * attached there.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputes the byte length of the whole text on every change and shows it as "length
            // / max Byte".
            int length = DeviceUtil.getEucKrByteLength(s.toString());
            lengthCounter.setText( String.format("%d / %d Byte", length, AppConstants.getMaxLength()));
        }

        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };

    /**
     * Routes a Message by its what code to one of four activity methods, treating obj as an
     * ApiMessage. Codes that match none of the four are ignored. The no-argument Handler
     * constructor binds it to the looper of the creating thread, which is the UI thread at every
     * creation site here. A new instance is made for each request and each dialog.
     */
    static class CallbackHandler extends Handler {
        private CallbackActivity activity = null;

        public CallbackHandler(CallbackActivity activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (EventCode.AlertDialogClose.getCode() == msg.what) {
                activity.forwardAlertDialog((ApiMessage)msg.obj);
                return;
            }

            if (EventCode.MsgDialogClose.getCode() == msg.what) {
                activity.handleMsgDialog((ApiMessage)msg.obj);
                return;
            }

            if (EventCode.CallbackMsgSearch.getCode() == msg.what) {
                activity.handleSearchResponse((ApiMessage)msg.obj);
                return;
            }

            if (EventCode.CallbackMsgModify.getCode() == msg.what) {
                activity.handleModifyResponse((ApiMessage)msg.obj);
                return;
            }
        }
    }

    private void requestModify() {
        try {
            // Validation failures have already shown their own dialog, so no busy dialog or
            // request is started.
            if (!this.validateInput()) return;

            BusyDialog.getInstance().show(this, true);

            CommonResponse header = new CommonResponse();
            UserCallbackRequest req = new UserCallbackRequest();
            // The request carries the stored user index and the raw field text. The header object
            // is an empty CommonResponse that buildPacket combines with the request.
            req.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            req.callbackMsg.setValue(messageInput.getText().toString());

            ApiMessage message = new ApiMessage();
            message.setEventCode(EventCode.CallbackMsgModify.getCode());
            // The endpoint is the server base URL plus the text mapped to the event code, here
            // CallbackMsgModify. The reply is handled on the CallbackHandler, where that code
            // routes to handleModifyResponse.
            message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
            message.buildPacket(header, req);

            PostRequestTask requestTask = new PostRequestTask();
            requestTask.execute(this, new CallbackHandler(this), message);
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
            // If building or sending fails, no reply will arrive to dismiss the busy dialog, so it
            // is dismissed here.
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Same flow as requestModify, but with no validation and only the user index in the body. The
     * reply is routed under CallbackMsgSearch to handleSearchResponse.
     */
    private void requestSearch() {
        try {
            BusyDialog.getInstance().show(this, true);

            CommonResponse header = new CommonResponse();
            UserStatusRequest req = new UserStatusRequest();
            req.userIdx.setValue(UserSettings.getInstance().getUserIdx());

            ApiMessage message = new ApiMessage();
            message.setEventCode(EventCode.CallbackMsgSearch.getCode());
            message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
            message.buildPacket(header, req);

            PostRequestTask requestTask = new PostRequestTask();
            requestTask.execute(this, new CallbackHandler(this), message);
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * A non-success code shows the server's message. The ApiMessage is passed to the dialog so its
     * close can be forwarded through forwardAlertDialog or handleMsgDialog. On success, the header
     * section is parsed, and the screen closes only if handleResult returns true. A missing
     * section throws and is only logged. The finally block dismisses the busy dialog on every
     * path, including the early return.
     */
    private void handleModifyResponse(ApiMessage msg) {
        try {
            if (msg.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new CallbackHandler(this), msg, msg.getMessage());
                return;
            }

            CommonResponse commonRes = new CommonResponse();
            commonRes.loadFrom(msg.getParams().get(PageSection.HEADER.getKey()).asMap());

            if (commonRes.handleResult(this, new CallbackHandler(this))) {
                closeWithAnimation();
            }
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Follows the same checks as handleModifyResponse. On success it reads the body section and
     * writes the stored message into the field.
     */
    private void handleSearchResponse(ApiMessage msg) {
        try {
            if (msg.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new CallbackHandler(this), msg, msg.getMessage());
                return;
            }

            CommonResponse commonRes = new CommonResponse();
            commonRes.loadFrom(msg.getParams().get(PageSection.HEADER.getKey()).asMap());

            if (commonRes.handleResult(this, new CallbackHandler(this))) {
                CallbackMessageRequest resp = new CallbackMessageRequest();
                resp.loadFrom(msg.getParams().get(PageSection.BODY.getKey()).asMap());

                // setText runs the input filters, so a stored message longer than 50 characters is
                // cut to 50. It also fires the watcher, which fills in the byte counter.
                messageInput.setText(resp.callbackMsg.getValue());
            }
        } catch (Exception ex) {
            Log.e(logTag, ExceptionFormatter.format(ex));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Suppresses the system exit transition after closeWithAnimation has already played its
        // own.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                requestModify();
                break;
            case R.id.btnCancel:
                closeWithAnimation();
                break;
        }
    }

    /**
     * buildLayout starts the slide-in, and the lookup follows when that animation ends. The zero
     * transition keeps the system enter animation from overlapping it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildLayout();

        overridePendingTransition(0,0);
    }

    // Swallows all key presses, including back.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is swallowed too, so this screen closes itself only through closeWithAnimation:
        // Cancel, a successful save, an AppClose dialog result, or an alert with no main handler.
        return true;
    }
}
