/*
 * Shows a full-screen list of FAQ entries under a title image and a close button, loading the
 * entries from the server one page at a time. loadPage posts a paging request whose reply comes
 * back through FaqMessageHandler to handleFaqResult, which appends rows to the shared items list
 * and advances the page counter. onScroll asks for the next page when the last row comes into
 * view. The page, hasMore and loading fields carry the paging state between these calls. The same
 * handler class also routes dialog-close and row-click events back into the activity.
 */
package com.tallaren.mova;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.adapter.NoticeListAdapter;
import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.ItemList;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.FaqListResponse;
import app.model2.PagingRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

public class FaqActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private final String logTag = this.getClass().getName();
    /**
     * The same instance is handed to the NoticeListAdapter in buildLayout, so adding to it and
     * calling notifyDataSetChanged is how new rows appear.
     */
    private ItemList items = new ItemList();
    /**
     * The next page to request; it starts at 1 and is incremented only after a successful page has
     * been added.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set to false once the server answers with an empty list, after which onScroll never requests
     * again.
     */
    private boolean hasMore = true;
    /**
     * True from the moment loadPage starts until the reply is handled or sending fails; it keeps
     * onScroll from firing duplicate requests.
     */
    private boolean loading = false;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        overridePendingTransition(0, 0);
        // Runs after buildLayout because handleFaqResult reads the adapter through listView.
        loadPage();
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the close animation, matching the cleared opening animation in onCreate.
        overridePendingTransition(0, 0);
    }

    private void buildLayout() {
        // A vertical root holds a header strip of wrapped height and then the list, which takes
        // all remaining height.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        setContentView(rootLayout);

        // 중앙 컨테이너
        FrameLayout layContent = new FrameLayout(this);
        LinearLayout.LayoutParams paramContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramContent.leftMargin = DeviceUtil.scaleToWidth(this, 30f);
        paramContent.topMargin = DeviceUtil.scaleToHeight(this, (int)getResources().getDimension(R.dimen.top_margin));
        paramContent.bottomMargin = DeviceUtil.scaleToHeight(this, 40f);
        layContent.setLayoutParams(paramContent);
        rootLayout.addView(layContent);

        // 타이틀 이미지
        ImageView imgTitle = new ImageView(this);
        FrameLayout.LayoutParams paramTitle = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 388f), DeviceUtil.scaleToWidth(this, 36f));
        // The title and the close button share one FrameLayout and are both bottom-aligned, so
        // they sit on one line: the title centred and the button at the end.
        paramTitle.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        imgTitle.setLayoutParams(paramTitle);
        imgTitle.setImageResource(R.mipmap.faq_tit);
        imgTitle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layContent.addView(imgTitle);

        // 닫기 버튼
        ImageView btnClose = new ImageView(this);
        btnClose.setId(R.id.btnClose);
        FrameLayout.LayoutParams paramClose = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110f), DeviceUtil.scaleToWidth(this, 38f));
        paramClose.gravity = Gravity.BOTTOM|Gravity.END;
        btnClose.setLayoutParams(paramClose);
        btnClose.setImageResource(R.mipmap.btn_back_b);
        btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnClose.setOnClickListener(this);
        btnClose.setPadding(DeviceUtil.scaleToWidth(this, 30f), 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        layContent.addView(btnClose);

        // 리스트
        listView = new ListView(this);
        // A height of 0 with weight 1 makes the list fill whatever the header and margins leave.
        LinearLayout.LayoutParams paramList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        paramList.weight = 1;
        paramList.leftMargin = DeviceUtil.scaleToWidth(this, 54f);
        paramList.rightMargin = DeviceUtil.scaleToWidth(this, 54f);
        paramList.topMargin = DeviceUtil.scaleToHeight(this, 42f);
        paramList.bottomMargin = DeviceUtil.scaleToHeight(this, 50f);
        listView.setLayoutParams(paramList);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setLongClickable(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new PaintDrawable(Color.TRANSPARENT));
        listView.setAdapter(new NoticeListAdapter(this, new FaqMessageHandler(this), items));
        listView.setOnScrollListener(this);
        rootLayout.addView(listView);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener; it ends the activity.
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!hasMore) {
            return;
        }

        // Triggers when the last row is visible, for example 20 rows with the first visible at 14
        // and 6 visible (14+6=20). The non-zero check stops an empty list, where 0 == 0+0, from
        // matching.
        if (totalItemCount == (firstVisibleItem + visibleItemCount) && totalItemCount != 0) {
            if (!loading) {
                // The page number moves forward only once a page is shown, so loadPage sends a
                // failed page again.
                loadPage();
            }
        }
    }

    /**
     * Dispatches on message.what and casts obj to ApiMessage for every event. A new instance is
     * created for each request or dialog, each pointing back to this activity.
     */
    static class FaqMessageHandler extends Handler {
        private FaqActivity activity = null;

        public FaqMessageHandler(FaqActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            if (EventCode.AlertDialogClose.getCode() == message.what) {
                this.activity.handleAlertDialogClose((ApiMessage) message.obj);
            } else if (EventCode.MsgDialogClose.getCode() == message.what) {
                this.activity.handleMsgDialogClose((ApiMessage) message.obj);
            } else if (EventCode.FaqSearch.getCode() == message.what) {
                this.activity.handleFaqResult((ApiMessage) message.obj);
            } else if (EventCode.ListItemClick.getCode() == message.what) {
                this.activity.handleListItemClick((ApiMessage) message.obj);
            }
        }
    }

    /**
     * For AppVersionFail or AppLogout, the close is forwarded to the main handler when one is
     * registered; otherwise this screen just finishes. Other flags are ignored.
     */
    private void handleAlertDialogClose(ApiMessage result) {
        if (result == null) {
            return;
        }

        if (result.getFlags() == EventCode.AppVersionFail.getCode()) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                finish();
            } else {
                Message nmessage = Message.obtain();
                nmessage.what = EventCode.AlertDialogClose.getCode();
                nmessage.obj = result;
                ActivityRegistry.getInstance().getMainHandler().sendMessage(nmessage);
            }
        } else if (result.getFlags() == EventCode.AppLogout.getCode()) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                finish();
            } else {
                Message nmessage = Message.obtain();
                nmessage.what = EventCode.AlertDialogClose.getCode();
                nmessage.obj = result;
                ActivityRegistry.getInstance().getMainHandler().sendMessage(nmessage);
            }
        }
    }

    private void handleMsgDialogClose(ApiMessage result) {
        if (result == null) {
            return;
        }

        // A failed request's dialog also closes through here, for example after handleFaqResult
        // shows an error, so it stops at this check and the screen stays open.
        if (result.getCode() != ResultCode.Success.getCode()) {
            // 오류인 경우
            return;
        }

        if (result.getFlags() == EventCode.AppClose.getCode()) {
            finish();
        }
    }

    private void handleListItemClick(ApiMessage message) {
        // The message data is the row position; toggling its checked state and refreshing the
        // adapter expands or collapses that row.
        this.items.toggleChecked((Integer)message.getData());
        ((NoticeListAdapter)this.listView.getAdapter()).notifyDataSetChanged();
    }

    private void loadPage() {
        try {
            // Set before anything that can throw, so the catch below can reset it.
            loading = true;
            BusyDialog.getInstance().show(this, true);

            CommonResponse responseHeader = new CommonResponse();
            PagingRequest bodyParam = new PagingRequest();
            // With page 1 and pageSize 20, the first request asks for page 1 with 20 entries;
            // after it succeeds, the next scroll asks for page 2.
            bodyParam.selectPage.setValue(page);
            bodyParam.selectCount.setValue(pageSize);

            ApiMessage message = new ApiMessage();
            // The event code is stored through setEventCode and read back to build the URL, so
            // the same code picks the endpoint and routes the reply to FaqSearch.
            message.setEventCode(EventCode.FaqSearch.getCode());
            message.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(message.getEventCode()));
            message.buildPacket(responseHeader, bodyParam);
            new PostRequestTask().execute(this, new FaqMessageHandler(this), message);
        } catch(Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
            // If building or sending the request fails, the busy dialog is closed and loading is
            // cleared so a later scroll can try again.
            BusyDialog.getInstance().dismiss();
            loading = false;
        }
    }

    private void handleFaqResult(ApiMessage message) {
        try {
            // Non-success replies show the server's message in a dialog whose close is routed back
            // through a new handler; nothing is added and page stays the same.
            if (message.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new FaqMessageHandler(this), message, message.getMessage());
                return;
            }

            CommonResponse responseHeader = new CommonResponse();
            responseHeader.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
            // When handleResult returns false, the body is not read and the page counter is not
            // advanced.
            if (responseHeader.handleResult(this, new FaqMessageHandler(this))) {
                FaqListResponse responseBody = new FaqListResponse();
                responseBody.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());
                // An empty page ends paging. A short page, such as 7 entries, still advances page,
                // so the next scroll makes one more request, and paging stops only if that request
                // returns an empty list.
                if (responseBody.faqList.getValue().size() == 0) {
                    hasMore = false;
                    return;
                }

                for (int i=0; i<responseBody.faqList.getValue().size(); i++) {
                    ItemList.Item item = new ItemList.Item();
                    // Each entry's faqIdx, question, answer, regDate and title are copied into the
                    // Item setters as they stand; faqIdx is stored as its decimal string.
                    item.setTag(Integer.toString(responseBody.faqList.getValue().get(i).faqIdx.getValue().intValue()));
                    item.setZipcode(responseBody.faqList.getValue().get(i).question.getValue());
                    item.setAddress(responseBody.faqList.getValue().get(i).answer.getValue());
                    item.setDetailAddress(responseBody.faqList.getValue().get(i).regDate.getValue());
                    item.setTitle(responseBody.faqList.getValue().get(i).title.getValue());
                    items.add(item);
                    ((NoticeListAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
                page++;
            }
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        } finally {
            // Runs on every path, including the early returns above, so the busy dialog always
            // closes and loading is always cleared once a reply is handled.
            BusyDialog.getInstance().dismiss();
            loading = false;
        }
    }
}
