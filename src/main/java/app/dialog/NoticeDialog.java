/*
 * Shows a notice in a fixed-size window: a title line, HTML contents rendered by a WebView, and a
 * close button. Callers reach the single shared instance through getInstance and call show, which
 * builds the window through buildLayout and blocks Back and outside taps. The close button's click
 * comes back to onClick, which calls dismiss. The instance holds only the current window and
 * context, and each show replaces both.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.AppConstants;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

import com.tallaren.mova.R;

// Method	Meaning
// show	공지사항을 보여준다.
// dismiss	공지사항 창을 없앤다.
// buildLayout	공지사항창을 꾸린다.
public class NoticeDialog implements View.OnClickListener {
    /**
     * Log tag for errors caught in show and dismiss.
     */
    private final String tag = NoticeDialog.class.getName();

    /**
     * The window on screen, or null after dismiss.
     */
    private Dialog dialog = null;
    /**
     * Kept from the latest show for the view construction and resource lookups in buildLayout.
     */
    private Context context = null;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile NoticeDialog instance = null;

    private NoticeDialog() {
    }

    /**
     * Tests without locking first, then again under the class lock, so concurrent first calls
     * still create one instance.
     */
    public static NoticeDialog getInstance() {
        if (instance == null) {
            synchronized (NoticeDialog.class) {
                if (instance == null) {
                    instance = new NoticeDialog();
                }
            }
        }

        return instance;
    }

    // dialog 창을 닫는다.
    public void dismiss() {
        // Works when nothing is shown. An exception from Dialog.dismiss is logged, and because it
        // is thrown before the assignment, dialog keeps its old reference.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    // dialog 창을 띄운다.
    // String title: 공지할 제목
    // String contents: 공지할 내용 - html 형식으로 들어와야 한다.
    public void show(Context context, String title, String contents) {
        try {
            // An earlier notice still open is closed first, since only the latest one is kept.
            dismiss();

            this.context = context;

            // FEATURE_NO_TITLE must be requested before buildLayout calls setContentView, or
            // Android rejects it.
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            buildLayout(title, contents);

            // Together with the key listener, this leaves the close button as the way to close the
            // notice.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Consumes both the down and up events of Back; other keys return false and
                    // keep their default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;   // Back 눌렀을 때 Event 처리한다.
                    } else
                        return false;
                }
            });

            dialog.show();
        } catch (Exception e) {
            // Failures are only logged. For example, a null contents throws a NullPointerException
            // at replaceAll in buildLayout; the new dialog then stays in the field but is never
            // shown.
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    // 클릭시 창을 닫는다.
    @Override
    public void onClick(View v) {
        // Only the close button closes the window. The title text view also routes its clicks
        // here, but it has no btnClose id, so those taps do nothing.
        if (v.getId() == R.id.btnClose) {
            dismiss();
        }
    }

    /**
     * Builds the root, a header with fixed text and an image, then a content box holding the
     * title, a divider, the WebView, a second divider and the close button. It must run after
     * dialog exists, since it sets its content and window attributes.
     */
    @SuppressLint("NewApi")
    private void buildLayout(String title, String contents) {
        LinearLayout layout = null;
        FrameLayout headerLayout = null;
        FrameLayout.LayoutParams flayoutParams = null;
        TextView titleTextView = null;
        ImageView imageView = null;
        LinearLayout contentLayout = null;
        TextView textView = null;

        DisplayMetrics dm = null;
        int width = 0;
        int height = 0;
        int fontSize = 0;

        layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 화면비로 dialog를 크기를 정한다.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dm = context.getResources().getDisplayMetrics();
        width = (int) (dm.widthPixels * 0.8);
        height = (int) (dm.heightPixels * 0.8);
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);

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
        // The header text is fixed; the title argument is shown in the content box below it.
        titleTextView.setText("공지사항");
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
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

        // html을 view 해줄 content를 추가해 준다.
        contentLayout = new LinearLayout(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(llayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.content_box);
        layout.addView(contentLayout);
        contentLayout.setPadding(DeviceUtil.scaleToWidth(context, 46.0f), DeviceUtil.scaleToHeight(context, 34.0f), DeviceUtil.scaleToWidth(context, 46.0f), DeviceUtil.scaleToHeight(context, 32.0f));


        // 제목을 출력해 준다.
        textView = new TextView(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutParams.topMargin = DeviceUtil.scaleToHeight(context, 35.0f);
        llayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(llayoutParams);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_button);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        textView.setOnClickListener(this);
        contentLayout.addView(textView);

        // 회색 라인을 넣어준다.
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.RECTANGLE);
        lineDrawable.setColor(Color.rgb(237, 237, 237));

        ImageView lineImageView = new ImageView(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(context, 2.0f));
        llayoutParams.topMargin = DeviceUtil.scaleToHeight(context, 34.0f);
        llayoutParams.bottomMargin = DeviceUtil.scaleToHeight(context, 34.0f);
        lineImageView.setLayoutParams(llayoutParams);
        lineImageView.setImageDrawable(lineDrawable);
        lineImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(lineImageView);

        // HTML 뷰 생성
        WebView webView = new WebView(context);
        webView.setId(R.id.webView);
        // Height 0 with weight 1 gives the WebView whatever height the title, two dividers and
        // button leave inside the fixed window.
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        llayoutParams.weight = 1.0f;
        webView.setLayoutParams(llayoutParams);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Page scale and text zoom are pinned at 100 percent, so the pixel font size written into
        // the template is rendered as given.
        webView.setInitialScale(100);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }
        // String.format fills the template: the first specifier gets the scaled normal font size
        // in pixels, and the second gets the contents with each newline replaced by <br>, e.g. a
        // line break between "a" and "b" becomes "a<br>b". If the template's specifiers do not
        // accept these arguments, format throws and show logs it.
        String template = AppConstants.getHtmlTemplate();
        int fSize = (int) context.getResources().getDimension(R.dimen.font_size_normal);
        fSize = (int) DeviceUtil.scaleToWidthFloat(context, fSize);
        // The page is loaded from a string with a null base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, String.format(template, fSize, contents.replaceAll("\n", "<br>")), "text/html", "UTF-8", null);
        contentLayout.addView(webView);


        // 이번에는 다시 회색 라인을 넣어준다.
        lineImageView = new ImageView(context);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(context, 2.0f));
        llayoutParams.topMargin = DeviceUtil.scaleToHeight(context, 34.0f);
        llayoutParams.bottomMargin = DeviceUtil.scaleToHeight(context, 34.0f);
        lineImageView.setLayoutParams(llayoutParams);
        lineImageView.setImageDrawable(lineDrawable);
        lineImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(lineImageView);

        // 닫기버튼을 추가해 준다.
        Button button = new Button(context);
        button.setId(R.id.btnClose);
        // The close button spans the full width at the scaled 110.0 height; its id is the one
        // onClick checks.
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(context, 110.0f));
        button.setLayoutParams(llayoutParams);
        button.setBackgroundResource(R.drawable.mybutton1);
        button.setText("닫기");
        button.setTextColor(Color.rgb(255, 255, 255));
        fontSize = (int) context.getResources().getDimension(R.dimen.font_size_button);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, fontSize));
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }
        contentLayout.addView(button);
    }
}
