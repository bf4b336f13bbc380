/*
 * Builds and binds rows of a collapsible list from an ItemList. Each row has a one-line subject
 * and a toggle icon; when the item's isChecked flag is set, it also shows a date line, an HTML
 * body in a WebView and a closing divider. createItemLayout builds each row in code, and getView
 * finds its parts by id and reuses views through convertView, so every visibility is set on each
 * bind. onClick posts a ListItemClick message with the row position to the supplied Handler, and
 * the adapter never changes isChecked itself.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.model.EventCode;
import app.model.ItemList;
import app.util.DeviceUtil;

import com.tallaren.mova.R;

/**
 * Implements OnClickListener itself so one listener instance serves the subject text and toggle
 * icon of every row; the view id in the click tells them apart.
 */
public class NoticeListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Handler handler;
    /**
     * Backing list: getCount reads getItems().size() while getItem and getView read get(position),
     * so both must index the same items.
     */
    private ItemList model;

    public NoticeListAdapter(Context context, Handler handler, ItemList model){

        this.context = context;
        this.handler = handler;
        this.model = model;
    }

    /**
     * Builds one unbound row; the views given ids here are looked up again by getView, while the
     * containers and the top divider keep this setup for the view's whole life.
     */
    private View createItemLayout() {

        LinearLayout linearMain = new LinearLayout(this.context);
        linearMain.setId(R.id.linearMain);
        AbsListView.LayoutParams paramsMain = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        linearMain.setOrientation(LinearLayout.VERTICAL);
        linearMain.setLayoutParams(paramsMain);

        LinearLayout.LayoutParams params;

        LinearLayout linearSubject = new LinearLayout(this.context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal spacing goes through scaleToWidth and vertical spacing through scaleToHeight,
        // each applied to the raw numbers given here.
        params.leftMargin = DeviceUtil.scaleToWidth(context, 14);
        params.rightMargin = DeviceUtil.scaleToWidth(context, 14);
        params.topMargin = DeviceUtil.scaleToHeight(context, 35);
        params.bottomMargin = DeviceUtil.scaleToHeight(context, 35);
        linearSubject.setLayoutParams(params);
        linearSubject.setOrientation(LinearLayout.HORIZONTAL);
        linearMain.addView(linearSubject);

        TextView text;

        text = new TextView(this.context);
        text.setId(R.id.textSubject);
        // Zero width with weight 1 makes the subject take all the space the fixed-size icon
        // leaves, so a long subject is cut with an ellipsis instead of pushing the icon off the
        // row.
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.rightMargin = DeviceUtil.scaleToWidth(context, 20);
        params.gravity = Gravity.CENTER_VERTICAL;
        text.setLayoutParams(params);
        text.setText("");
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        // getDimension gives pixels, which are truncated to int, passed through scaleToWidthFloat
        // and set in raw pixel units so TextView applies no further conversion.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_button)));
        // Subject and icon both carry this listener and a position tag, so tapping either sends
        // the same message, differing only in the view id put in extra.
        text.setOnClickListener(this);
        linearSubject.addView(text);

        ImageView imageButton;
        imageButton = new ImageView(this.context);
        imageButton.setId(R.id.btnShow);
        params = new LinearLayout.LayoutParams(
                DeviceUtil.scaleToWidth(context, 49f),
                DeviceUtil.scaleToWidth(context, 49f));
        params.gravity=Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(params);
        imageButton.setImageResource(R.mipmap.btn_list_view);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setOnClickListener(this);
        linearSubject.addView(imageButton);

        ///공지 등록일
        TextView textRegDate;
        textRegDate = new TextView(this.context);
        textRegDate.setId(R.id.textRegDate);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DeviceUtil.scaleToWidth(context, 14);
        params.rightMargin = DeviceUtil.scaleToWidth(context, 14);
        params.bottomMargin = DeviceUtil.scaleToHeight(context, 35);
        textRegDate.setLayoutParams(params);
        textRegDate.setText("");
        textRegDate.setSingleLine();
        textRegDate.setEllipsize(TextUtils.TruncateAt.END);
        textRegDate.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        textRegDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_normal)));
        // Date line, body and closing divider start hidden; getView shows them only for checked
        // items.
        textRegDate.setVisibility(View.GONE);
        linearMain.addView(textRegDate);

        // One drawable and one params object are shared by the top divider and the closing
        // divider, giving both the same scaled 2-unit height and light grey fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.rgb(0xed, 0xed, 0xed));
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(context, 2));

        ImageView imageLine = new ImageView(this.context);
        imageLine.setLayoutParams(line);
        imageLine.setImageDrawable(shape);
        imageLine.setScaleType(ImageView.ScaleType.FIT_XY);
        linearMain.addView(imageLine);

        //HTML Part
        WebView webView = new WebView(this.context);
        webView.setId(R.id.webView);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DeviceUtil.scaleToWidth(context, 14);
        params.rightMargin = DeviceUtil.scaleToWidth(context, 14);
        params.topMargin = DeviceUtil.scaleToHeight(context, 35);
        params.bottomMargin = DeviceUtil.scaleToHeight(context, 35);
        webView.setLayoutParams(params);
        // Not focusable, so the WebView inside a list row does not take focus from the list.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setInitialScale(100); // 확대/축소 배율
        webView.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Text zoom is fixed at 100 percent so the system text-size setting does not rescale
            // the HTML; this is applied only on versions above ICE_CREAM_SANDWICH.
            webView.getSettings().setTextZoom(100);
        }
        linearMain.addView(webView);

        //구분 Part
        ImageView closingLine = new ImageView(this.context);
        closingLine.setId(R.id.imgLine);
        closingLine.setLayoutParams(line);
        closingLine.setImageDrawable(shape);
        closingLine.setScaleType(ImageView.ScaleType.FIT_XY);
        closingLine.setVisibility(View.GONE);
        linearMain.addView(closingLine);

        return linearMain;
    }

    @Override
    public int getCount() {
        // One row per entry in getItems().
        return model.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row views are built once and reused; everything below rebinds the view to this position.
        if(convertView==null) {
            convertView = createItemLayout();
        }

        TextView textSubject = (TextView)convertView.findViewById(R.id.textSubject);
        TextView textRegDate = (TextView)convertView.findViewById(R.id.textRegDate);
        WebView webView = (WebView)convertView.findViewById(R.id.webView);
        ImageView closingLine = (ImageView)convertView.findViewById(R.id.imgLine);

        ImageView btnShow = (ImageView)convertView.findViewById(R.id.btnShow);
        // The subject shows the item's getZipcode value; the position is stored as a String tag
        // that onClick parses back with Integer.parseInt.
        textSubject.setText(this.model.get(position).getZipcode());
        textSubject.setTag(Integer.toString(position));

        // The date line shows getDetailAddress after a fixed label prefix.
        textRegDate.setText(String.format("등록일  :  %s", model.get(position).getDetailAddress()));
        btnShow.setTag(Integer.toString(position));

        // Checked items are drawn expanded, others collapsed; both branches set every optional
        // part, so a reused view never keeps the open or closed state of the row it showed before.
        if (this.model.get(position).isChecked()) {

            textRegDate.setVisibility(View.VISIBLE);
            String replaceMsg = AppConstants.getHtmlTemplate();
            // The template must take an int and then a string: the first gets the scaled normal
            // font size as an int, the second the item's getAddress text with each newline turned
            // into <br>, so that line breaks survive as HTML. Example: "A\nB" becomes "A<br>B".
            replaceMsg = String.format(replaceMsg, (int)DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_normal)), this.model.get(position).getAddress().replaceAll("\n", "<br>"));
            // The page is loaded from a string with no base URL or history URL, declared as UTF-8
            // HTML.
            webView.loadDataWithBaseURL(null, replaceMsg, "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);

            closingLine.setVisibility(View.VISIBLE);

            // The icon shows a minus image while the row is open and the list image while it is
            // closed.
            btnShow.setImageResource(R.mipmap.btn_minus);
        }
        else {
            textRegDate.setVisibility(View.GONE);

            webView.setVisibility(View.GONE);
            closingLine.setVisibility(View.GONE);

            btnShow.setImageResource(R.mipmap.btn_list_view);
        }

        return convertView;
    }

    @Override
    public void onClick(View v){

        switch(v.getId()){

            case R.id.textSubject:
            case R.id.btnShow:
                {
                    // No message is sent when the adapter was built with a null handler, so taps
                    // then have no effect.
                    if(handler !=null){

                        // Message.obtain takes a Message from the global pool instead of
                        // allocating a new one.
                        Message msg = Message.obtain();
                        msg.what = EventCode.ListItemClick.getCode();
                        ApiMessage apiMsg = new ApiMessage();
                        // data carries the row position parsed from the tag and extra the tapped
                        // view's id, so the receiver can tell a subject tap from an icon tap.
                        apiMsg.setData(Integer.parseInt((String)v.getTag()));
                        apiMsg.setExtra(v.getId());
                        msg.obj = apiMsg;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }
}
