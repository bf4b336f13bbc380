/*
 * Shows a horizontal progress bar with a centred percentage label at a position the caller gives,
 * and starts a download for one request. show stores the context, handler and request, then builds
 * the dialog. If the network is up it starts an HttpGetThread with this object and the request. If
 * not, it marks the request Network_NotAlive and calls complete(false) at once. setMax,
 * setProgress and complete are public for progress reporting. complete sends DownloadDialogClose,
 * carrying the request, to the handler, and then closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.model.EventCode;
import app.model.ResultCode;
import app.net.HttpGetThread;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;
import app.util.network.NetworkUtil;

import com.tallaren.mova.R;

public class DownloadDialog {

    private final String tag = DownloadDialog.class.getName();

    private Dialog dialog = null;

    private Context context = null;
    /**
     * Set by show. complete sends the close event to this handler, and a null handler means no
     * event.
     */
    private Handler handler = null;
    private ApiMessage request = null;

    /**
     * progressBar and messageView are created in buildLayout. setMax, setProgress and complete
     * therefore need show to have run first.
     */
    private ProgressBar progressBar = null;
    private TextView messageView = null;


    public DownloadDialog() {
    }

    /**
     * With gravity START|TOP, x and y place the window's top-left corner. y is moved up by half
     * the bar height so the middle of the bar lands on y. Example: a bar 24 px high with y = 500
     * puts the window top at 488.
     */
    private void buildLayout(int x, int y, int width) {
        FrameLayout frameBox = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameBox.setLayoutParams(layoutParams);
        frameBox.setBackgroundColor(Color.TRANSPARENT);

        dialog.setContentView(frameBox);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams layoutParamsProgressBar = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int)context.getResources().getDimension(R.dimen.font_size_subscript));
        layoutParamsProgressBar.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParamsProgressBar);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.horizontal_progress));
        progressBar.setProgress(0);
        progressBar.setMinimumHeight(0);
        frameBox.addView(progressBar);

        messageView = new TextView(context);
        FrameLayout.LayoutParams layoutParamsMessageView = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsMessageView.gravity = Gravity.CENTER;
        messageView.setLayoutParams(layoutParamsMessageView);
        messageView.setText("0 %");
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_subscript)));
        messageView.setTextColor(Color.rgb(255, 255, 255));
        frameBox.addView(messageView);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = width;
        wmlp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.START | Gravity.TOP;
        wmlp.x = x;
        wmlp.y = y - ((int)context.getResources().getDimension(R.dimen.font_size_subscript) / 2);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Posts the text change to the view's queue, so the label is updated on the UI thread even
     * when the caller runs on another thread.
     */
    private void setMessage(final String message) {
        messageView.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }


    /**
     * DownloadDialogClose is sent whether or not it succeeded. On failure the bar and text keep
     * their last values, and the caller reads the outcome from the request.
     */
    public void complete(boolean success) {

        // On success the bar is forced to its max and the label to 100 %, whatever progress was
        // last reported.
        if (success) {
            int max = progressBar.getMax();
            progressBar.setProgress(max);
            setMessage("100 %");
        }

        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = EventCode.DownloadDialogClose.getCode();
            msg.obj = request;
            handler.sendMessage(msg);
        }

        // The dialog closes after the event is sent, whether or not a handler was set.
        dismiss();
    }

    public void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
            // Unlike BusyDialog, the field is cleared only when dismiss does not throw.
            dialog = null;
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Called before setProgress; a max that is not positive (unknown length) leaves the text at 0 %.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        int max = progressBar.getMax();
        // The long multiply avoids int overflow: 30,000,000 × 100 exceeds the int range but fits
        // in a long. A max of 0 (no Content-Length: -1 is clamped to 0) shows 0 %.
        int percent  = max > 0 ? (int) (progress * 100L / max) : 0;
        setMessage(String.format("%d %%", percent));
    }

    public void show(Context context, final Handler handler, ApiMessage request, int x, int y, int width, boolean visible) {
        try {
            this.context = context;
            this.handler = handler;
            this.request = request;

            // Uses the default dialog theme, unlike the no-animation style BusyDialog uses.
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            buildLayout(x, y, width);

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


            dialog.setCancelable(false);

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            // With visible false the dialog is built but never shown. The download, the progress
            // updates and the close event still run as usual.
            if (visible) dialog.show();


            // request must not be null here. Without a network, complete(false) runs at once, so
            // the handler still gets DownloadDialogClose, carrying Network_NotAlive.
            if (NetworkUtil.isAlive(context)) {

                new HttpGetThread(this, this.request).start();

            } else {

                this.request.setCode(ResultCode.Network_NotAlive.getCode());
                this.request.setMessage(ResultCode.Network_NotAlive.getMessage());

                complete(false);
            }

        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }
}
