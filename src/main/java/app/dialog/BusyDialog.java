/*
 * Shows one full-screen wait overlay that cannot be cancelled, with a spinner above a fixed
 * two-line message, through a lazily created shared instance. show first calls dismiss, so any
 * overlay this object already shows is replaced. It then creates a new Dialog, fills it through
 * buildLayout and shows it. dismiss closes the current dialog and clears the field even when
 * closing throws. MessageDialog.show calls that dismiss before it puts up its own alert.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

import com.tallaren.mova.R;

public class BusyDialog {
    private final String tag = BusyDialog.class.getName();
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile BusyDialog instance;

    /**
     * Holds the dialog now on screen, or null after dismiss. buildLayout reads it, so show must
     * assign it before building.
     */
    private Dialog dialog = null;

    private BusyDialog() {}

    /**
     * Builds the views inside the existing dialog: a full-screen frame holding a centred vertical
     * box, with the spinner above the text. loadingIndicator only picks the frame tint. True gives
     * 0x33000000, which is black at alpha 0x33 of 0xFF, about 20% opaque. False gives a
     * transparent frame. The spinner and text are added in both cases.
     */
    private void buildLayout(Context context, boolean loadingIndicator) {

        FrameLayout taskFrame = new FrameLayout(context);
        taskFrame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (loadingIndicator) {
            taskFrame.setBackgroundColor(0x33000000);
        } else {
            taskFrame.setBackgroundColor(Color.TRANSPARENT);
        }

        dialog.setContentView(taskFrame);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = context.getResources().getDisplayMetrics().widthPixels - 1;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A failure while setting the status bar colour is logged, and the layout still goes on.
        try {
            //안드로이드 5.0 이상: 상태바 투명 처리
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) { Log.e(tag, ExceptionFormatter.format(e)); }


        LinearLayout centerBox = new LinearLayout(context);
        centerBox.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams centerBoxParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        centerBoxParams.gravity = Gravity.CENTER;
        centerBox.setLayoutParams(centerBoxParams);
        taskFrame.addView(centerBox);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(246, 161, 45), PorterDuff.Mode.SRC_IN);
        centerBox.addView(progressBar);

        TextView waitText = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DeviceUtil.scaleToHeight(context, 10), 0, 0);
        waitText.setLayoutParams(layoutParams);
        waitText.setGravity(Gravity.CENTER);
        waitText.setText("작업 중입니다\n잠시만 기다려 주시기 바랍니다......");
        waitText.setTextColor(Color.rgb(246, 161, 45));
        // The dimension resource is truncated to int and then scaled to the screen width. The
        // result is applied as raw pixels.
        waitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_button)));
        waitText.setLines(2);
        centerBox.addView(waitText);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static BusyDialog getInstance() {
        if (instance == null) {
            synchronized (BusyDialog.class) {
                if (instance == null) {
                    instance = new BusyDialog();
                }
            }
        }
        return instance;
    }

    public void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        } finally {
            // In finally, so the field is cleared even if Dialog.dismiss throws. A later show then
            // never tries the same stale dialog again.
            dialog = null;
        }
    }

    public void show(Context context, boolean loadingIndicator) {
        try {
            // Closes the previous overlay before the field is overwritten. Otherwise the old
            // dialog would stay on screen with no reference left to dismiss it.
            dismiss();

            dialog = new Dialog(context, R.style.DialogNoAnimation);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            buildLayout(context, loadingIndicator);

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.setCancelable(false);

            // Returning true for the back key consumes it. Together with setCancelable(false), the
            // overlay closes only through dismiss.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            dialog.show();

        } catch (Exception e) {
            // Any failure while building or showing is only logged. The field may then still hold
            // the half-built dialog, which the next dismiss closes.
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

}
