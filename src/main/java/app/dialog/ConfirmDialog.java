/*
 * Builds a two-button confirmation window entirely in code and reports which button was tapped to
 * a caller-supplied Handler. Callers reach the single shared instance through getInstance, and
 * show stores the handler, button mode and callback on it. It then closes any earlier window and
 * builds a new one through buildLayout, blocking Back and outside taps. A button tap runs onClick,
 * which writes Success or Cancel into the callback, posts a MsgDialogClose message carrying it,
 * and dismisses. Because every show overwrites the shared fields, only the latest caller's handler
 * and callback receive a result.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.model.EventCode;
import app.model.ResultCode;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

import com.tallaren.mova.R;

// Method	Meaning
// show	메시지 출력할 창을 띄운다.
// dismiss	현재 출력중인 메시지 창을 닫는다.
// buildLayout	창의 레이아웃을 실제로 구성한다.
public class ConfirmDialog implements View.OnClickListener {
    /**
     * Log tag for errors caught in show and dismiss; it holds the fully qualified class name.
     */
    private final String tag = ConfirmDialog.class.getName();

    /**
     * The window on screen, or null after dismiss has run. Each show dismisses the previous one
     * before assigning a new one, so at most one is tracked at a time.
     */
    private Dialog dialog = null;
    /**
     * These values come from the latest show call and are read later by buildLayout (context) and
     * onClick (handler, callback). A second show replaces them, so a result always goes to the
     * newest handler.
     */
    private Context context = null;
    private Handler handler = null;
    private ApiMessage callback = null;
    private int buttonMode = 0;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ConfirmDialog instance = null;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private ConfirmDialog() {
    }

    /**
     * Tests once without locking, then again under the class lock, so two threads racing on the
     * first call still create just one instance.
     */
    public static ConfirmDialog getInstance() {
        if (instance == null) {
            synchronized (ConfirmDialog.class) {
                if (instance == null) {
                    instance = new ConfirmDialog();
                }
            }
        }

        return instance;
    }

    // 창을 없앤다.
    public void dismiss() {
        // Callable when nothing is shown because dialog is null-checked first, and clearing it
        // makes a repeat call do nothing. An exception from Dialog.dismiss is logged and
        // swallowed; since it is thrown before the assignment, dialog then keeps its old
        // reference.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    // 창을 띄운다.
    // Handler handler: 다이알로그 결과를 호출객체에 알리기 위한 Handler
    // int buttonMode : 0 - "예-아니요", 2 - "탈퇴하기-취소", 그 외 - "확인-취소"
    // ApiMessage callback: Handler 메시지가 넘어갈때 msg 객체의 obj 속성값으로 넘겨지는 값이다.클라이언트단에서 적당히 해석한다.
    // String msg: 다이알로그에서 출력할 문자렬
    public void show(Context context, Handler handler, int buttonMode, ApiMessage callback, String msg) {
        try {
            // Closes an earlier confirmation first, then calls dismiss on
            // BusyDialog.getInstance(), so the new window does not open on top of either.
            dismiss();
            BusyDialog.getInstance().dismiss();

            // Stored before building, because buildLayout reads context and onClick reads handler
            // and callback after this method has returned.
            this.context = context;
            this.handler = handler;
            this.buttonMode = buttonMode;
            this.callback = callback;

            // FEATURE_NO_TITLE has to be requested here, before buildLayout calls setContentView,
            // since Android refuses window features once content has been set.
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            String positive = "확인";
            String negative = "취소";

            // Chooses the labels: 0 gives 예/아니요 and 2 gives 탈퇴하기/취소. Mode 1 or any other value,
            // e.g. 5 or -1, falls to the default and keeps 확인/취소.
            switch (this.buttonMode) {
                case 0:
                    positive = "예";
                    negative = "아니요";
                    break;
                case 1:
                default:
                    positive = "확인";
                    negative = "취소";
                    break;
                case 2:
                    positive = "탈퇴하기";
                    negative = "취소";
                    break;
            }

            buildLayout(msg, positive, negative);

            // With the key listener below, this leaves the two buttons as the normal way out, so a
            // close goes through onClick, which notifies the handler when one was given.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Returning true consumes both the down and the up event of the Back key;
                    // every other key returns false and keeps its default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true; // Back키 눌렀을 때 동작
                    } else
                        return false;
                }
            });

            dialog.show();
        } catch (Exception e) {
            // A failure anywhere in show is only logged, so no MsgDialogClose message is sent and
            // a caller waiting for one gets nothing.
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    // 버튼 클릭시 발생한다.
    // ApiMessage callback 객체의 Code 속성값으로 결과상태, Message속성값으로 빈 문자렬값이 반환되여 넘어간다.
    @Override
    public void onClick(View v) {
        boolean result = false;

        // Only R.id.btnOk counts as yes. btnCancel and any other id give false, which becomes
        // ResultCode.Cancel below.
        switch (v.getId()) {
            case R.id.btnOk:
                result = true;
                break;
            case R.id.btnCancel:
            default:
                result = false;
                break;
        }

        // With no handler the tap just closes the window and the callback is left unchanged.
        if (handler != null) {
            Message msg = Message.obtain();
            // The caller tells this reply apart from its other messages by what equal to
            // EventCode.MsgDialogClose's code.
            msg.what = EventCode.MsgDialogClose.getCode();

            // The callback object from show is reused as the reply: its code becomes Success for
            // OK or Cancel otherwise, and its message is emptied. A null callback is still sent as
            // msg.obj.
            if (callback != null) {
                callback.setCode(result == true ? ResultCode.Success.getCode() : ResultCode.Cancel.getCode());
                callback.setMessage("");
            }

            msg.obj = callback;
            // sendMessage queues the message on the handler's looper rather than running it here;
            // dismiss then closes the window.
            handler.sendMessage(msg);
        }

        dismiss();
    }

    /**
     * Builds the view tree: a vertical root holding a header (title text with an image at the
     * bottom right) and a content box (scrolling message, a grey divider, then two side-by-side
     * buttons). It must run after dialog is created, since it calls setContentView and getWindow
     * on it.
     */
    @SuppressLint("NewApi")
    private void buildLayout(String msg, String positive, String negative) {
        LinearLayout layout = null;
        FrameLayout headerLayout = null;
        FrameLayout.LayoutParams flayoutParams = null;
        TextView titleTextView = null;
        ImageView imageView = null;
        LinearLayout contentLayout = null;
        LinearLayout buttonLayout = null;
        ScrollView scrollView = null;

        DisplayMetrics dm = null;
        int width = 0;
        int fontSize = 0;

        layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        dm = context.getResources().getDisplayMetrics();
        // The root is at least 80 percent of the screen width, e.g. a 1080 px wide screen gives
        // (int)(1080 * 0.8) = 864 px.
        width = (int) (dm.widthPixels * 0.8);
        layout.setMinimumWidth(width);
        layout.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(layout);
        // A transparent window background lets only the header_box and content_box drawables show
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 상단 제목 부분을 칠한다.
        headerLayout = new FrameLayout(context);
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(llayoutParams);
        headerLayout.setBackgroundResource(R.drawable.header_box);
        layout.addView(headerLayout);
        headerLayout.setPadding(DeviceUtil.scaleToWidth(context, 46.0f), DeviceUtil.scaleToHeight(context, 30.0f), DeviceUtil.scaleToWidth(context, 34.0f), DeviceUtil.scaleToHeight(context, 24.0f));

        titleTextView = new TextView(context);
        flayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flayoutParams.bottomMargin = DeviceUtil.scaleToHeight(context, 10.0f);
        flayoutParams.gravity = Gravity.BOTTOM;
        titleTextView.setLayoutParams(flayoutParams);
        titleTextView.setText(context.getResources().getString(R.string.title));
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        // The dimension is read in pixels, cast to int and scaled by DeviceUtil. It is then set
        // with COMPLEX_UNIT_PX so Android does not apply density scaling a second time.
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_button);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        titleTextView.setTypeface(null, Typeface.BOLD);
        headerLayout.addView(titleTextView);

        imageView = new ImageView(context);
        flayoutParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(context, 196.0f), DeviceUtil.scaleToHeight(context, 132.0f));
        flayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        imageView.setLayoutParams(flayoutParams);
        imageView.setImageResource(R.mipmap.box_text);
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        headerLayout.addView(imageView);

        // 출력할 메세지를 추가해 준다.
        contentLayout = new LinearLayout(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(llayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.content_box);
        layout.addView(contentLayout);
        contentLayout.setPadding(DeviceUtil.scaleToWidth(context, 46.0f), DeviceUtil.scaleToHeight(context, 34.0f), DeviceUtil.scaleToWidth(context, 46.0f), DeviceUtil.scaleToHeight(context, 32.0f));

        scrollView = new ScrollView(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutParams.weight = 1.0f;
        scrollView.setLayoutParams(llayoutParams);
        scrollView.setBackgroundColor(Color.rgb(255, 255, 255));
        contentLayout.addView(scrollView);


        TableRow.LayoutParams rlayoutParams = null;
        TextView textView = null;
        int screenheight = 0;

        textView = new TextView(context);
        rlayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(rlayoutParams);

        // 세로화면, 가로화면에 따라 길이를 다르게 한다.
        screenheight = context.getResources().getDisplayMetrics().heightPixels;
        // The minimum is one eighth of the current screen height, e.g. 1920 px tall gives 240 px,
        // and 1080 px in landscape gives 135 px.
        textView.setMinHeight(screenheight / 8);
        textView.setText(msg);
        textView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_normal);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        // Adds 3 dp of extra spacing between lines, converted to pixels, with a multiplier of 1.0
        // so the line height is otherwise unchanged.
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()), 1.0f);
        scrollView.addView(textView);

        // A flat grey rectangle, stretched by FIT_XY to full width and the scaled 2.0 height,
        // forms the divider between message and buttons.
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.RECTANGLE);
        lineDrawable.setColor(Color.rgb(237, 237, 237));

        ImageView lineImageView = new ImageView(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(context, 2.0f));
        llayoutParams.bottomMargin = DeviceUtil.scaleToHeight(context, 34.0f);
        llayoutParams.topMargin = DeviceUtil.scaleToHeight(context, 34.0f);
        lineImageView.setLayoutParams(llayoutParams);
        lineImageView.setImageDrawable(lineDrawable);
        lineImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(lineImageView);

        // 버튼 두개 추가해 준다.
        buttonLayout = new LinearLayout(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(llayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(buttonLayout);

        Button button = new Button(context);
        // onClick switches on these two ids, so changing them alters which button reports Success.
        button.setId(R.id.btnOk);
        // Width 0 with weight 1 on both buttons splits the row equally; the OK button's right
        // margin provides the gap between them.
        llayoutParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(context, 110.0f));
        llayoutParams.weight = 1.0f;
        llayoutParams.rightMargin = DeviceUtil.scaleToWidth(context, 34.0f);
        button.setLayoutParams(llayoutParams);
        button.setBackgroundResource(R.drawable.okbutton);
        button.setText(positive);
        button.setTextColor(Color.rgb(255, 255, 255));
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_button);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        // From API 21 buttons carry a default state-list animator that changes elevation on press.
        // Setting it to null removes that, and the version check keeps older devices away from a
        // method they lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }
        buttonLayout.addView(button);

        button = new Button(context);
        button.setId(R.id.btnCancel);
        llayoutParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(context, 110.0f));
        llayoutParams.weight = 1.0f;
        button.setLayoutParams(llayoutParams);
        button.setBackgroundResource(R.drawable.cancelbutton);
        button.setText(negative);
        button.setTextColor(Color.rgb(255, 255, 255));
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_button);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }
        buttonLayout.addView(button);
    }
}
