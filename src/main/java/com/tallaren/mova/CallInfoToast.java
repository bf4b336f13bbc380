/*
 * Shows a short text bubble in an overlay window drawn over other apps, through one lazily created
 * shared instance. Callers store text with showMessage, which stamps the time and updates the
 * bubble if it is already on screen. showView adds the overlay only when the feature is enabled,
 * overlay permission is granted and the text is fresh. hide clears the text, the timestamp and the
 * enabled flag and removes the overlay, so setEnabled(true) and a new message are needed before
 * anything shows again. The instance methods that touch this state are all synchronized on the
 * instance.
 */
package com.tallaren.mova;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

public class CallInfoToast
{
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile CallInfoToast instance = null;
    /**
     * The overlay root while it is attached to the window manager; null means nothing is on
     * screen, which showView, showMessage and hide all test.
     */
    FrameLayout view = null;
    private String message = "";
    private boolean enabled = false;
    /**
     * Time in milliseconds of the last showMessage call, or 0 before any message and after hide.
     */
    private long lastUpdateTime = 0;

    public static CallInfoToast getInstance()
    {
        // The outer check avoids locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null)
        {
            synchronized (CallInfoToast.class)
            {
                if (instance == null)
                    instance = new CallInfoToast();
            }
        }
        return instance;
    }

    private CallInfoToast()
    {
    }

    /**
     * Resets all state before removing the view, so a later showView shows nothing until
     * setEnabled(true) and a new showMessage.
     */
    public synchronized void hide(Context context)
    {
        message = "";
        lastUpdateTime = 0;
        enabled = false;
        if (view != null)
        {
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(view);
            view = null;
        }
    }

    public synchronized void showMessage(Context context, String message)
    {
        this.message = message;
        lastUpdateTime = System.currentTimeMillis();
        // The first child is the TextView built in showView, so an open bubble shows the new text
        // at once without rebuilding the window.
        if (view != null)
            ((TextView)view.getChildAt(0)).setText(message);
        // If the view already exists showView adds nothing, so repeated messages never stack
        // overlays.
        if (enabled)
            showView(context);
    }

    public synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public synchronized void showView(Context context)
    {
        try
        {
            // 권한 검사...
            boolean drawPermit = true;
            // Before Android 6.0 the overlay permission is granted at install time, so only newer
            // versions check it at run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (!Settings.canDrawOverlays(context))
                    drawPermit = false;

            // Text must be non-empty and set within the last 5000 ms: a message stamped at time t
            // is shown by a call at t+4000 but not by one at t+6000.
            if (enabled && view == null && drawPermit && !"".equals(message) && System.currentTimeMillis() - lastUpdateTime <= 5000L && lastUpdateTime != 0)
            {
                // 화면 루트 객체 생성
                view = new FrameLayout(context);

                LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lytParams.leftMargin = DeviceUtil.scaleToWidth(context, 30);
                lytParams.rightMargin = DeviceUtil.scaleToWidth(context, 30);
                view.setLayoutParams(lytParams);
                view.setBackgroundColor(Color.TRANSPARENT);

                TextView txtView = new TextView(context);
                FrameLayout.LayoutParams txtParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtParams.gravity = Gravity.CENTER;
                txtView.setLayoutParams(txtParams);
                txtView.setBackgroundResource(R.drawable.toast_background);
                txtView.setTextColor(Color.rgb(255, 255, 255));
                txtView.setPadding(
                        DeviceUtil.scaleToWidth(context, 30),
                        DeviceUtil.scaleToWidth(context, 30),
                        DeviceUtil.scaleToWidth(context, 30),
                        DeviceUtil.scaleToWidth(context, 30));
                // The dimension is cut to whole pixels before scaling, and the size is set in raw
                // pixels so the platform adds no density scaling of its own.
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_normal)));
                txtView.setText(message);
                view.addView(txtView);

                int windowType;
                // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for windows over other
                // apps; older versions use the system overlay type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                else
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                // A wrap-content window that may appear over the lock screen, wakes and keeps the
                // screen on, and never takes focus, so key input stays with the window underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        windowType,
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                manager.addView(view, params);
            }
        }
        catch(Exception ex)
        {
            // 추가되지 않은 view는 버려야 다음 표시가 다시 시도되고 hide가 removeView하지 않는다
            view = null;
            Log.e("CallInfoToast", ExceptionFormatter.format(ex));
        }
    }
}
