/*
 * Shows one shared modal alert with a title header, a scrollable message and a single confirm
 * button, and reports the press to a handler. show records the context, handler and callback,
 * closes any alert it already shows and the BusyDialog overlay, then builds and shows a new
 * dialog. The button click comes back through onClick. onClick marks the callback successful,
 * sends AlertDialogClose with it to the handler and closes the dialog. Because the instance is
 * shared, a second show before the click replaces the handler and callback that the first caller
 * passed.
 */
package app.dialog;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class MessageDialog implements View.OnClickListener {
    private final String tag = MessageDialog.class.getName();

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile MessageDialog instance;
    private Dialog dialog = null;

    /**
     * context, handler and callback belong to the latest show call, and onClick reads them.
     */
    private Context context = null;
    private Handler handler = null;
    private ApiMessage callback = null;


    private MessageDialog() {
    }

    /**
     * Stacks a header frame, holding the title text and an image, above a content box. The content
     * box holds the scrollable message, a divider and the confirm button. It reads the context
     * field, so show must set that field first.
     */
    private void buildLayout(String message) {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The alert is at least 80% of the screen width. Example: a 1080 px wide screen gives a
        // minimum of 864 px.
        rootLayout.setMinimumWidth((int) (0.8 * context.getResources().getDisplayMetrics().widthPixels));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        dialog.setContentView(rootLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout headerBox = new FrameLayout(context);
        headerBox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerBox.setBackgroundResource(R.drawable.header_box);
        rootLayout.addView(headerBox);

        // Each padding value is scaled by DeviceUtil from a base number: the left and right come
        // from width scaling and the top and bottom from height scaling.
        headerBox.setPadding(
                DeviceUtil.scaleToWidth(context, 46),
                DeviceUtil.scaleToHeight(context, 30),
                DeviceUtil.scaleToWidth(context, 34),
                DeviceUtil.scaleToHeight(context, 24));

        TextView headerText = new TextView(context);
        FrameLayout.LayoutParams layoutParamsHeaderText = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsHeaderText.bottomMargin = DeviceUtil.scaleToHeight(context, 10);
        layoutParamsHeaderText.gravity = Gravity.BOTTOM;
        headerText.setLayoutParams(layoutParamsHeaderText);
        headerText.setText(context.getResources().getString(R.string.title));
        headerText.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_button)));
        headerText.setTypeface(null, Typeface.BOLD);
        headerBox.addView(headerText);

        ImageView headerImage = new ImageView(context);
        FrameLayout.LayoutParams layoutParamsHeaderImage = new FrameLayout.LayoutParams(
                DeviceUtil.scaleToWidth(context, 196),
                DeviceUtil.scaleToHeight(context, 132));
        // The image is pinned to the bottom-right of the header, while the title text sits at the
        // bottom-left of the same frame.
        layoutParamsHeaderImage.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        headerImage.setLayoutParams(layoutParamsHeaderImage);
        headerImage.setImageResource(R.mipmap.box_text);
        headerImage.setScaleType(ImageView.ScaleType.FIT_END);
        headerBox.addView(headerImage);

        LinearLayout contentBox = new LinearLayout(context);
        contentBox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setBackgroundResource(R.drawable.content_box);
        rootLayout.addView(contentBox);

        contentBox.setPadding(
                DeviceUtil.scaleToWidth(context, 46),
                DeviceUtil.scaleToHeight(context, 34),
                DeviceUtil.scaleToWidth(context, 46),
                DeviceUtil.scaleToHeight(context, 32));

        ScrollView scrollMessageBox = new ScrollView(context);
        LinearLayout.LayoutParams layoutParamsScrollMessage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the scroll box any spare height in contentBox, after the divider and
        // button have taken theirs.
        layoutParamsScrollMessage.weight = 1;
        scrollMessageBox.setLayoutParams(layoutParamsScrollMessage);
        scrollMessageBox.setBackgroundColor(Color.rgb(255, 255, 255));
        contentBox.addView(scrollMessageBox);

        TextView messageText = new TextView(context);
        messageText.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Keeps short messages from collapsing. Example: a 1920 px tall screen gives a minimum
        // height of 240 px.
        messageText.setMinHeight(context.getResources().getDisplayMetrics().heightPixels / 8);
        messageText.setText(message);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        messageText.setGravity(Gravity.CENTER_VERTICAL);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_normal)));
        // Adds 3 dp between lines. The multiplier of 1.0 leaves the normal line height unchanged.
        messageText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()), (float) (1.0));
        scrollMessageBox.addView(messageText);

        // A plain light-grey rectangle, stretched by FIT_XY to fill the two-unit-high divider
        // below.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.rgb(237, 237, 237));

        ImageView line = new ImageView(context);
        LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.scaleToHeight(context, 2));
        layoutParamsLine.bottomMargin = DeviceUtil.scaleToHeight(context, 34);
        layoutParamsLine.topMargin = DeviceUtil.scaleToHeight(context, 34);
        line.setLayoutParams(layoutParamsLine);
        line.setImageDrawable(drawable);
        line.setScaleType(ImageView.ScaleType.FIT_XY);
        contentBox.addView(line);

        Button btnConfirm = new Button(context);
        // onClick matches this id. With any other id, a click would neither notify the handler nor
        // close the dialog.
        btnConfirm.setId(R.id.btnClose);
        btnConfirm.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.scaleToHeight(context, 110)));
        btnConfirm.setBackgroundResource(R.drawable.mybutton1);
        btnConfirm.setText("확인");
        btnConfirm.setTextColor(Color.rgb(255, 255, 255));
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceUtil.scaleToWidthFloat(context,
                        (int) context.getResources().getDimension(R.dimen.font_size_button)));
        btnConfirm.setTypeface(null, Typeface.BOLD);
        btnConfirm.setGravity(Gravity.CENTER);
        btnConfirm.setOnClickListener(this);
        // On API 21 and later this clears the button's state list animator, so pressing the button
        // runs no state-change animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) btnConfirm.setStateListAnimator(null);
        contentBox.addView(btnConfirm);
    }

    public static MessageDialog getInstance() {
        if (MessageDialog.instance == null) {
            synchronized (MessageDialog.class) {
                if (MessageDialog.instance == null) {
                    MessageDialog.instance = new MessageDialog();
                }
            }
        }
        return MessageDialog.instance;
    }

    /**
     * The field is cleared only when dismiss does not throw. A failure is logged and the old
     * reference is kept.
     */
    public void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
            dialog = null;
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    public void show(Context context, Handler handler, ApiMessage callback, String message) {
        try {
            this.context = context;
            this.handler = handler;
            this.callback = callback;

            // The fields are assigned before anything is closed. Any earlier alert still open is
            // then replaced, and its click would report to the new handler.
            dismiss();
            // Closes the shared wait overlay so it does not stay on screen with the alert.
            BusyDialog.getInstance().dismiss();

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            buildLayout(message);

            dialog.setCancelable(false);

            // Returning true for the back key consumes it. With setCancelable(false), the alert
            // closes only through the button or dismiss.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            dialog.show();

        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Only the confirm button has this object as its listener. The id check keeps any other view's
     * click from closing the alert.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            // With no handler the dialog just closes and the callback is left as it was.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = EventCode.AlertDialogClose.getCode();
                // With a null callback the message is still sent, with obj set to null.
                if (callback != null) {
                    // Overwrites whatever code and message the callback carried with Success and
                    // an empty message. A result set earlier by the caller is replaced before the
                    // handler sees it.
                    callback.setCode(ResultCode.Success.getCode());
                    callback.setMessage("");
                }
                msg.obj = callback;
                handler.sendMessage(msg);
            }
            // Closes the alert whether or not a handler was set.
            dismiss();
        }
    }
}
