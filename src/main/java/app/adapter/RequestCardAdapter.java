/*
 * Builds and binds card rows for a MessageList: a title header, auto-linked message text, a delete
 * button, a reply button, an optional downloaded image and a received-time line. getView reuses
 * row views and resets every part that varies per item. For items with an image name it starts a
 * DownloadThread, whose result comes back through a ReplyHandler to loadImage. loadImage applies
 * the bitmap only if the view still shows the same position. Taps on the buttons or the image
 * become ListItemClick messages on the supplied Handler.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.model.EventCode;
import app.model.MessageList;
import app.model.MessageType;
import app.model.ReplyState;
import app.model.ResultCode;
import app.net.DownloadThread;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

import com.tallaren.mova.R;

import java.io.ByteArrayOutputStream;

public class RequestCardAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Log tag for exceptions caught in loadImage.
     */
    private final String TAG = RequestCardAdapter.class.getName();

    /**
     * Created in getView with the no-argument Handler constructor, so it is bound to that thread's
     * Looper and loadImage runs on the thread that owns the views. Only DownloadDialogClose
     * messages are acted on; any other code is ignored.
     */
    static class ReplyHandler extends Handler
    {
        private RequestCardAdapter adapter;

        public ReplyHandler(RequestCardAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == EventCode.DownloadDialogClose.getCode()) {
                adapter.loadImage((ApiMessage)msg.obj);
            }
        }
    }

    private Context context;
    private Handler handler;
    /**
     * Backing list: getCount uses getItems().size() and the other methods use getItem(position).
     */
    private MessageList model;

    public RequestCardAdapter(Context context, Handler handler, MessageList model){

        this.context = context;
        this.handler = handler;
        this.model = model;
    }

    /**
     * Builds one unbound card; views with ids are looked up and filled by getView, while header
     * decoration, padding and button styling stay fixed.
     */
    private View createItemLayout() {

        LinearLayout linearMain = new LinearLayout(this.context);
        AbsListView.LayoutParams paramsMain = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        linearMain.setOrientation(LinearLayout.VERTICAL);
        linearMain.setLayoutParams(paramsMain);


        LinearLayout.LayoutParams params;

        // 타이틀
        LinearLayout linearTitle = new LinearLayout(this.context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearTitle.setLayoutParams(params);
        linearTitle.setOrientation(LinearLayout.HORIZONTAL);
        linearTitle.setBackgroundResource(R.drawable.shadow_heaer);
        linearTitle.setPadding(
                DeviceUtil.scaleToWidth(context, 46),
                DeviceUtil.scaleToHeight(context, 30),
                DeviceUtil.scaleToWidth(context, 34),
                DeviceUtil.scaleToHeight(context, 24)
        );
        linearMain.addView(linearTitle);

        // 제목
        TextView text;
        text = new TextView(this.context);
        text.setId(R.id.textSubject);
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.bottomMargin = DeviceUtil.scaleToHeight(context, 10f);
        params.rightMargin = DeviceUtil.scaleToWidth(context, 10f);
        // The title shares the header row with the decoration image, taking the width the image
        // leaves and sitting at the bottom beside it.
        params.gravity = Gravity.START | Gravity.BOTTOM;
        text.setLayoutParams(params);
        // Placeholder only; getView replaces it with the item's title on every bind.
        text.setText("차량이동요청!!");
        text.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_button)));
        text.setTypeface(null, Typeface.BOLD);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        linearTitle.addView(text);

        ImageView imageView;
        imageView = new ImageView(this.context);
        params = new LinearLayout.LayoutParams(
                DeviceUtil.scaleToWidth(context, 196f),
                DeviceUtil.scaleToHeight(context, 132));
        params.gravity = Gravity.END | Gravity.BOTTOM;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.mipmap.box_text);
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        linearTitle.addView(imageView);

        // 본문
        LinearLayout linearBody = new LinearLayout(this.context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearBody.setLayoutParams(params);
        linearBody.setOrientation(LinearLayout.VERTICAL);
        linearBody.setBackgroundResource(R.drawable.shadow_box);
        linearBody.setPadding(
                DeviceUtil.scaleToWidth(context, 44),
                DeviceUtil.scaleToHeight(context, 34),
                DeviceUtil.scaleToWidth(context, 44),
                DeviceUtil.scaleToHeight(context, 44)
        );
        linearMain.addView(linearBody);

        TextView textMsg;
        textMsg = new TextView(this.context);
        textMsg.setId(R.id.textMsg);
        // TableRow.LayoutParams is a subclass of LinearLayout.LayoutParams, so the vertical body
        // layout accepts it and honours its margins.
        TableRow.LayoutParams paramsMsg = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        paramsMsg.bottomMargin = DeviceUtil.scaleToHeight(context, 34);
        textMsg.setLayoutParams(paramsMsg);
        textMsg.setText("");
        textMsg.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        textMsg.setGravity(Gravity.CENTER_VERTICAL);
        textMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_normal)));
        // Adds 3dp of extra space between lines, with a line-height multiplier of 1.
        textMsg.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.getResources().getDisplayMetrics()), 1);
        // Set when the view is built because the auto-link mask takes effect when text is set,
        // which happens later in getView; links found in the message become tappable.
        textMsg.setAutoLinkMask(Linkify.ALL);
        linearBody.addView(textMsg);

        LinearLayout linearAnswer = null;
        Button button;
        ImageView imgAd = null;

        linearAnswer = new LinearLayout(this.context);
        TableRow.LayoutParams paramsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        linearAnswer.setLayoutParams(paramsRow);
        linearAnswer.setOrientation(LinearLayout.HORIZONTAL);
        linearAnswer.setBaselineAligned(false);
        linearBody.addView(linearAnswer);

        button = new Button(this.context);
        button.setId(R.id.btnDel);
        // The right margin spaces the delete button from the reply button next to it.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(context, 228f), DeviceUtil.scaleToHeight(context, 68f));
        buttonParam.rightMargin = DeviceUtil.scaleToWidth(context, 20);
        button.setLayoutParams(buttonParam);
        button.setBackgroundResource(R.drawable.cancelbutton);
        button.setText("삭제");
        button.setTextColor(Color.rgb(255, 255, 255));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int)context.getResources().getDimension(R.dimen.font_size_button)));
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        // A zero-radius shadow layer in a transparent colour removes any text shadow the button
        // theme would draw.
        button.setShadowLayer(0, 0, 0, ContextCompat.getColor(context, R.color.transparent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // 버튼 그림자 제거
            button.setStateListAnimator(null);
        }
        button.setOnClickListener(this);
        linearAnswer.addView(button);

        button = new Button(this.context);
        button.setId(R.id.btnCallback);
        button.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(context, 228f), DeviceUtil.scaleToHeight(context, 68f)));
        button.setBackgroundResource(R.drawable.okbutton);

        button.setText("답장보내기");
        button.setTextColor(Color.rgb(255, 255, 255));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_button)));
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setShadowLayer(0, 0, 0, ContextCompat.getColor(context, R.color.transparent));
        // Removes the press elevation animation on Lollipop and later, as is done for the delete
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            button.setStateListAnimator(null);
        }
        // Hidden by default; getView decides per item whether to show it.
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);
        linearAnswer.addView(button);

        imgAd = new ImageView(this.context);
        imgAd.setId(R.id.imgAd);
        // Both sides of the image use scaleToWidth, unlike the buttons, whose heights go through
        // scaleToHeight.
        LinearLayout.LayoutParams layoutImg = new LinearLayout.LayoutParams(
                DeviceUtil.scaleToWidth(context, 544f),
                DeviceUtil.scaleToWidth(context, 268f));
        layoutImg.topMargin = DeviceUtil.scaleToHeight(context, 34);
        layoutImg.gravity=Gravity.CENTER_HORIZONTAL;
        imgAd.setLayoutParams(layoutImg);
        imgAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgAd.setVisibility(View.GONE);
        // Image taps go through the same onClick as the two buttons.
        imgAd.setOnClickListener(this);
        linearBody.addView(imgAd);

        TextView textTime;
        textTime = new TextView(this.context);
        textTime.setId(R.id.textTime);
        TableRow.LayoutParams paramsTime = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        paramsTime.rightMargin = DeviceUtil.scaleToWidth(context, 20);
        paramsTime.topMargin = DeviceUtil.scaleToHeight(context, 20);
        paramsTime.bottomMargin = DeviceUtil.scaleToHeight(context, 42);
        textTime.setLayoutParams(paramsTime);

        textTime.setText("");
        textTime.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        textTime.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_normal)));
        // The time line is added to the outer layout, below the shadowed body box, and aligned to
        // the end.
        linearMain.addView(textTime);

        return linearMain;
    }

    /**
     * Receives the message DownloadThread was started with. It expects a Success code, the target
     * ImageView in data, the downloaded bytes as a ByteArrayOutputStream in extra and the
     * requested position in payload. Any other case returns without touching the view.
     */
    public void loadImage(ApiMessage apiMsg) {

        if (apiMsg == null) {
            return;
        }

        ByteArrayOutputStream dataStream = null;

        try {

            if (apiMsg.getCode() != ResultCode.Success.getCode()) {
                return;
            }
            else if (apiMsg.getData() == null || apiMsg.getExtra() == null) {
                return;
            }

            ImageView imageView = (ImageView)apiMsg.getData();
            dataStream = (ByteArrayOutputStream)apiMsg.getExtra();

            // 재사용된 뷰가 아직 같은 위치를 가리킬 때만 이미지 적용
            if ((int)imageView.getTag() == (int)apiMsg.getPayload()) {
                // decodeByteArray returns null when the bytes are not a decodable image, which
                // leaves the view empty.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(dataStream.toByteArray(), 0, dataStream.size()));
            }
        }
        catch (Exception ex) {

            // Failed casts or decoding, including a view without a tag, are only logged, and the
            // view is left as it was.
            Log.e(TAG, ExceptionFormatter.format(ex));
        }
        finally {

            // Also runs after the early returns; the stream is still null then, so nothing is
            // closed, and errors from close are ignored.
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            }
            catch (Exception ex) {

            }
        }
    }

    @Override
    public int getCount() {
        return model.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getItem(position);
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
        TextView textMsg = (TextView)convertView.findViewById(R.id.textMsg);
        TextView textTime = (TextView)convertView.findViewById(R.id.textTime);
        ImageView imgAd = (ImageView)convertView.findViewById(R.id.imgAd);

        Button btnCallback = (Button)convertView.findViewById(R.id.btnCallback);
        Button btnDel = (Button)convertView.findViewById(R.id.btnDel);

        textSubject.setText(this.model.getItem(position).getTitle());
        // An empty title hides the title view; visibility is set in both cases because the view
        // may come from a row in the other state.
        if (this.model.getItem(position).getTitle().isEmpty()) {
            textSubject.setVisibility(View.GONE);
        }else {
            textSubject.setVisibility(View.VISIBLE);
        }
        textMsg.setText(this.model.getItem(position).getMessage());
        textTime.setText(this.model.getItem(position).getRecvTime());
        // The position is stored as an Integer tag on each clickable view; onClick forwards it
        // unchanged, and loadImage compares the image's tag with the download's payload.
        btnCallback.setTag(position);
        btnDel.setTag(position);
        imgAd.setTag(position);

        // MoveAnswer
        if ((this.model.getItem(position).getMsgType() == MessageType.Move.getCode())
                &&(this.model.getItem(position).getReplyState() == ReplyState.BeforSend.getCode())
                &&(this.model.getItem(position).getCallbackNo().isEmpty() == false)
                &&(DeviceUtil.isMobileNumber(this.model.getItem(position).getCallbackNo()))) {

            btnCallback.setVisibility(View.VISIBLE);
        } else {
            btnCallback.setVisibility(View.GONE);
        }

        // Hide and clear first so a recycled row does not keep showing the previous row's image
        // slot when this item has none, nor its image while this item's image downloads.
        imgAd.setVisibility(View.GONE);
        imgAd.setImageDrawable(null);

        // Only items with an image name start a download; the URL is the server URL with the name
        // appended.
        if (!this.model.getItem(position).getImageName().isEmpty()) {

            ApiMessage apiMsg = new ApiMessage();
            apiMsg.setData(imgAd);
            apiMsg.setUrl(AppConstants.getServerUrl() + this.model.getItem(position).getImageName());
            apiMsg.setPayload(position);
            // A new handler and thread are created on every bind of such an item, so scrolling
            // back to a row downloads its image again.
            ReplyHandler handler = new ReplyHandler(this);
            DownloadThread downloadThread = new DownloadThread(handler, apiMsg);
            downloadThread.start();

            // Shown right away, before the bitmap arrives, so the row keeps its image slot in
            // place while the download runs.
            imgAd.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v){

        switch(v.getId()){

            // All three share one message: data is the Integer position tag and extra is the view
            // id, which tells delete, reply and image taps apart.
            case R.id.imgAd:
            case R.id.btnCallback:
            case R.id.btnDel:
                Message msg = Message.obtain();
                msg.what = EventCode.ListItemClick.getCode();
                ApiMessage apiMsg = new ApiMessage();
                apiMsg.setData(v.getTag());
                apiMsg.setExtra(v.getId());
                msg.obj = apiMsg;
                handler.sendMessage(msg);
                break;
        }
    }
}
