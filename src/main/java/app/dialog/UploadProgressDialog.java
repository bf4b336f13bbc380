/*
 * Shows a thin progress bar with a percentage label for a file upload and starts a
 * MultipartUploadThread for it. Each upload gets its own instance. show positions the window at
 * caller-given screen coordinates, then either starts the thread or, when offline, reports failure
 * at once. setMax, setProgress and finish update the shared bar and label; finish sends
 * UploadDialogClose with the callback to the handler and closes the window.
 */
package app.dialog;

import android.annotation.SuppressLint;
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
import app.net.MultipartUploadThread;
import app.model.EventCode;
import app.model.ResultCode;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;
import app.util.network.NetworkUtil;

import com.tallaren.mova.R;

// Method	Meaning
// show	업로드를 시작하고 진행상황을 출력할 창을 띄운다.
// setMax	업로드해야 할 크기를 설정한다.
// dismiss	업로드 진행창을 없앤다.
// buildLayout	업로드 창을 구성한다.
public class UploadProgressDialog {
    private final String tag = UploadProgressDialog.class.getName();

    private Dialog dialog = null;
    private Context context = null;
    private Handler handler = null;
    private ApiMessage callback = null;

    /**
     * Created by buildLayout, so setMax, setProgress and finish must be called only after show has
     * built the layout.
     */
    private ProgressBar progressBar = null;
    private TextView percentText = null;

    public UploadProgressDialog() {

    }

    // 업로드 시작시 보여줄 다이알로그 창을 띄우고 업로드를 시작한다.
    // 업로드가 끝나면 handler의 msg.what에 EventCode.UploadDialogClose.getCode()값으로 메시지가 발생하고
    // msg.obj에 callback 객체가 포함되여있다. 이 객체중 Code값이 성공, 실패를 의미한다.
    public void show(Context context, Handler handler, String filePath, ApiMessage callback, int x, int y, int width, boolean visible) {
        try {
            this.context = context;
            this.handler = handler;
            this.callback = callback;

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The layout is built before the window flags and key listener are set.
            buildLayout(x, y, width);

            // Clearing FLAG_DIM_BEHIND keeps the screen behind the bar undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;   // Back 눌렀을 때 Event 처리한다.
                    } else
                        return false;
                }
            });

            // With visible set to false the window is built but never shown, yet the upload below
            // still starts.
            if (visible) {
                dialog.show();
            }

            // 네트워크가 살아있으면 업로드를 시작한다.
            if (NetworkUtil.isAlive(context)) {
                // The thread is given this instance and the same callback object that finish later
                // hands to the handler.
                MultipartUploadThread thread = new MultipartUploadThread(this, filePath, this.callback);
                thread.start();
            } else {
                // When offline, the callback gets Network_NotAlive's code and message, and
                // finish(false) reports it at once. A null callback throws here, which is only
                // logged, so no message is sent.
                this.callback.setCode(ResultCode.Network_NotAlive.getCode());
                this.callback.setMessage(ResultCode.Network_NotAlive.getMessage());
                finish(false);
            }
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    @SuppressLint("NewApi")
    private void buildLayout(int x, int y, int width) {
        FrameLayout layout = null;
        FrameLayout.LayoutParams layoutParams = null;

        int fontSize = 0;

        layout = new FrameLayout(context);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.TRANSPARENT);
        dialog.setContentView(layout);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.horizontal_progress));
        progressBar.setProgress(0);
        progressBar.setMinimumHeight(0);
        // The bar's height is the font_size_subscript dimension in pixels.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.font_size_subscript));
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        layout.addView(progressBar);

        percentText = new TextView(context);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        percentText.setLayoutParams(layoutParams);
        percentText.setText("0 %");
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_subscript);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        percentText.setTextColor(Color.rgb(255, 255, 255));
        layout.addView(percentText);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // START|TOP gravity makes x and y offsets from the top-left corner. y is raised by half
        // the bar height so the bar's middle sits on y, e.g. y = 500 and a 40 px dimension give
        // 500 - 40 / 2 = 480.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = x;
        params.y = y - (int) context.getResources().getDimension(R.dimen.font_size_subscript) / 2;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setPercentText(final String text) {
        // post queues the text change on the view's UI thread, so this can be called from a non-UI
        // thread.
        percentText.post(new Runnable() {
            public void run() {
                percentText.setText(text);
            }
        });
    }

    public void finish(boolean result) {
        // On success the bar is forced to its maximum and the label to 100 %; on failure both keep
        // their last values.
        if (result) {
            int max = progressBar.getMax();
            progressBar.setProgress(max);
            setPercentText("100 %");
        }

        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = EventCode.UploadDialogClose.getCode();
            msg.obj = callback;

            handler.sendMessage(msg);
        }

        this.dismiss();
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;

        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        String msg = null;
        progressBar.setProgress(progress);
        // 곱셈을 먼저 해야 정수 나눗셈에서 0이 되지 않는다.
        msg = String.format("%d %%", (int) ((long) progress * 100 / progressBar.getMax()));
        setPercentText(msg);
    }
}
