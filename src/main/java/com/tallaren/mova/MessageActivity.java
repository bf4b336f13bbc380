/*
 * Shows locally stored messages as a scrolling list of cards, loaded page by page from a local
 * database, and keeps that list in step with a server. Each resume posts a read request, and the
 * server's reply lists messages that are saved to the database before the list is rebuilt from it.
 * Card clicks, dialog closes and network results arrive as Message objects on a MessageHandler,
 * which passes each one by event code to the matching handle method. A handler is registered
 * globally in onCreate and cleared in finish, while scrolling to the top row pulls older pages,
 * guarded by the loading and hasMore flags.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.adapter.RequestCardAdapter;
import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.MessageList;
import app.model.MessageType;
import app.model.PageSection;
import app.model.ReplyState;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.MessageListRequest;
import app.model2.UserIdxRequest;
import app.model2.UserPhoneRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * Serves as its own click listener for the close button and its own scroll listener for paging.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private final String logTag = getClass().getName();

    /**
     * The same instance backs the adapter, so loads, deletes and state changes edit it in place
     * and then call notifyDataSetChanged.
     */
    private MessageList messages = new MessageList();
    /**
     * Rows fetched per scroll page, and the reload count when the list was empty at the time of a
     * read result.
     */
    private int pageSize = 20;
    /**
     * Set by loadMessages from whether the last load returned rows; onScroll stops paging while it
     * is false.
     */
    private boolean hasMore = true;
    /**
     * True only while loadMessages runs, so onScroll does not start a second load over it.
     */
    private boolean loading = false;
    private ListView listView = null;

    /**
     * Several instances are created (adapter, dialogs, each request), and all of them point to the
     * same activity.
     */
    static class MessageHandler extends Handler {
        private MessageActivity activity = null;

        public MessageHandler(MessageActivity _activity) {
            super();
            activity = _activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each branch casts msg.obj to ApiMessage; a code not listed here is dropped without
            // any action.
            if (EventCode.AlertDialogClose.getCode() == msg.what) {
                activity.handleAlertDialogClose((ApiMessage) msg.obj);
            } else if (EventCode.MsgDialogClose.getCode() == msg.what) {
                activity.handleMsgDialogClose((ApiMessage) msg.obj);
            } else if (EventCode.ListItemClick.getCode() == msg.what) {
                activity.handleListItemClick((ApiMessage) msg.obj);
            } else if (EventCode.PushMessageRead.getCode() == msg.what) {
                activity.handlePushMessageReadResult((ApiMessage) msg.obj);
            } else if (EventCode.SendCallbackMsg.getCode() == msg.what) {
                activity.handleSendCallbackResult((ApiMessage) msg.obj);
            } else if (EventCode.RecvPushMsg.getCode() == msg.what) {
                activity.handleRecvPushMsg((ApiMessage) msg.obj);
            }
        }
    }

    /**
     * For the three app-level flags, this screen closes itself when no main handler is registered,
     * and otherwise hands the decision to the main handler. Any other flag is ignored.
     */
    private void handleAlertDialogClose(ApiMessage message) {
        if (null == message) return;
        if (message.getFlags() == EventCode.AppVersionFail.getCode()) {
            if (null == ActivityRegistry.getInstance().getMainHandler()) {
                finish();
                return;
            }
        } else if (message.getFlags() == EventCode.AppLogout.getCode()) {
            if (null == ActivityRegistry.getInstance().getMainHandler()) {
                finish();
                return;
            }
        } else if (message.getFlags() == EventCode.AppClose.getCode()) {
            if (null == ActivityRegistry.getInstance().getMainHandler()) {
                finish();
                return;
            }
        } else {
            return;
        }
        // Reached only when a main handler exists, because each null case has already returned, so
        // the sendMessage call below has a target.
        Message msg = Message.obtain();
        msg.what = EventCode.AlertDialogClose.getCode();
        msg.obj = message;
        ActivityRegistry.getInstance().getMainHandler().sendMessage(msg);
    }

    /**
     * Closes the screen only when the result code is Success and the flag is AppClose.
     */
    private void handleMsgDialogClose(ApiMessage message) {
        if (null == message) return;
        if (message.getCode() != ResultCode.Success.getCode()) return;
        if (message.getFlags() == EventCode.AppClose.getCode()) {
            finish();
        }
    }

    /**
     * Builds the view tree in code: a vertical layout holding a title panel (title image centred,
     * back button at the end) above a list that fills the remaining height. Sizes pass through
     * DeviceUtil scaling.
     */
    private void initLayout() {
        LinearLayout.LayoutParams params;
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setId(R.id.ContentView);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        setContentView(contentLayout);

        FrameLayout titlePanel = new FrameLayout(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DeviceUtil.scaleToWidth(this, 30);
        // The dimension resource comes back in pixels as a float and is cast to int before
        // scaling.
        params.topMargin = DeviceUtil.scaleToHeight(this, (int) getResources().getDimension(R.dimen.top_margin));
        params.bottomMargin = DeviceUtil.scaleToHeight(this, 40);
        titlePanel.setLayoutParams(params);
        contentLayout.addView(titlePanel);

        ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 388), DeviceUtil.scaleToWidth(this, 36));
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        imageView.setLayoutParams(flp);
        imageView.setImageResource(R.mipmap.message_tit);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titlePanel.addView(imageView);

        imageView = new ImageView(this);
        imageView.setId(R.id.btnClose);
        flp = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110), DeviceUtil.scaleToWidth(this, 38));
        flp.gravity = Gravity.END | Gravity.BOTTOM;
        imageView.setLayoutParams(flp);
        imageView.setImageResource(R.mipmap.btn_back_b);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap reaches onClick, which finishes on the btnClose id set above.
        imageView.setOnClickListener(this);
        imageView.setPadding(DeviceUtil.scaleToWidth(this, 30), 0, DeviceUtil.scaleToWidth(this, 30), 0);
        titlePanel.addView(imageView);

        listView = new ListView(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(params);

        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setLongClickable(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new PaintDrawable(Color.TRANSPARENT));
        // Card clicks come back through this handler as ListItemClick, carrying the clicked view
        // id and the row position.
        listView.setAdapter(new RequestCardAdapter(this, new MessageHandler(this), messages));
        listView.setPadding(DeviceUtil.scaleToWidth(this, 60), 0, DeviceUtil.scaleToWidth(this, 60), 9);
        // Rows stack from the bottom, so index size-1 is the bottom row that the setSelection(size
        // - 1) calls scroll to, and older pages are requested when row 0 at the top becomes
        // visible.
        listView.setStackFromBottom(true);

        listView.setOnScrollListener(this);
        contentLayout.addView(listView);
    }

    /**
     * extra holds the clicked view's id and data holds the row position. An id with no branch does
     * nothing.
     */
    private void handleListItemClick(ApiMessage message) {
        int id = (int) message.getExtra();
        if (id == R.id.btnDel) {
            deleteMessage((int) message.getData());
        } else if (id == R.id.imgAd) {
            openMessageLink((int) message.getData());
        } else if (id == R.id.btnCallback) {
            sendCallbackMsg((int) message.getData());
        }
    }

    /**
     * The database row is deleted by the item's id before the in-memory item is removed, so a
     * failing delete leaves the list untouched. When the last row goes, a page is loaded from
     * offset 0 and the list scrolls to the bottom. The busy dialog closes in finally on every
     * path.
     */
    private void deleteMessage(int position) {
        try {
            BusyDialog.getInstance().show(this, true);

            MovaDao db = new MovaDao();
            db.deleteMessage(this, messages.getItem(position).getId());

            messages.removeItem(position);
            ((RequestCardAdapter) listView.getAdapter()).notifyDataSetChanged();

            if (messages.getSize() <= 0) {
                loadMessages(messages.getSize(), pageSize);
                ((RequestCardAdapter) listView.getAdapter()).notifyDataSetChanged();
                listView.setSelection(messages.getSize() - 1);
            }
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * The pushed message's content is not read; any arrival just triggers a new read request.
     */
    private void handleRecvPushMsg(ApiMessage message) {
        try {
            sendPushMessageRead();
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Posts the user index, and the reply comes back on a new MessageHandler as PushMessageRead
     * and is handled by handlePushMessageReadResult.
     */
    private void sendPushMessageRead() {
        try {
            BusyDialog.getInstance().show(this, true);

            CommonResponse header = new CommonResponse();
            UserIdxRequest body = new UserIdxRequest();
            body.userIdx.setValue(UserSettings.getInstance().getUserIdx());

            ApiMessage msg = new ApiMessage();
            // The event code chooses the URL path and, through
            // the handler, the result callback.
            msg.setEventCode(EventCode.PushMessageRead.getCode());
            msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
            msg.buildPacket(header, body);
            msg.setData(body);

            PostRequestTask httpTask = new PostRequestTask();
            httpTask.execute(this, new MessageHandler(this), msg);
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        }
        // Closed right after the request is started, not when it completes; the result handler
        // also closes it in its finally block.
        BusyDialog.getInstance().dismiss();
    }

    /**
     * Only Move-type rows still in the BeforSend state with a mobile callback number go on. Any
     * other row returns before the busy dialog opens.
     */
    private void sendCallbackMsg(int position) {
        try {
            // 광고메시지는 무시
            if (messages.getItem(position).getMsgType() != MessageType.Move.getCode()) return;
            // 이미 답장문자변환된경우 무시
            if (messages.getItem(position).getReplyState() != ReplyState.BeforSend.getCode()) return;
            // ARS인 경우 무시
            if (!DeviceUtil.isMobileNumber(messages.getItem(position).getCallbackNo())) return;

            BusyDialog.getInstance().show(this, true);

            CommonResponse header = new CommonResponse();
            UserPhoneRequest body = new UserPhoneRequest();
            body.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            body.phoneNo.setValue(messages.getItem(position).getCallbackNo());

            ApiMessage msg = new ApiMessage();
            msg.setEventCode(EventCode.SendCallbackMsg.getCode());
            msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
            msg.buildPacket(header, body);
            // The row position travels as data so that handleSendCallbackResult can find the same
            // row.
            msg.setData(position);

            PostRequestTask httpTask = new PostRequestTask();
            httpTask.execute(this, new MessageHandler(this), msg);
        } catch (Exception e) {
            // The dialog closes here only on an exception; otherwise it stays open until
            // handleSendCallbackResult closes it.
            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * A failure code shows a MessageDialog. On success, header.handleResult decides whether the
     * body is used; each listed message is then stored as pending and the list is rebuilt from the
     * database.
     */
    private void handlePushMessageReadResult(ApiMessage message) {
        try {
            if (message.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new MessageHandler(this), message, message.getMessage());
            } else {
                CommonResponse header = new CommonResponse();
                header.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
                if (header.handleResult(this, new MessageHandler(this))) {
                    MessageListRequest body = new MessageListRequest();
                    body.loadFrom(message.getParams().get(PageSection.BODY.getKey()).asMap());
                    MovaDao db = new MovaDao();
                    for (int i = 0; i < body.list.getValue().size(); i++) {
                        // For missed calls, the callbackNo field holds the caller's number, which is
                        // looked up in the device contacts.
                        if (body.list.getValue().get(i).msgType.getValue() == MessageType.MissingCall.getCode()) {
                            // Uri.encode escapes the number so it is a single path segment of the
                            // lookup URI.
                            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(body.list.getValue().get(i).callbackNo.getValue()));
                            String[] PERSON_PROJECTION = new String[]{
                                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                            };
                            Cursor cur = this.getBaseContext().getContentResolver().query(uri, PERSON_PROJECTION, null, null, null);
                            // Fixed label used when the cursor is null or no contact matches.
                            String name = "번호저장 안 됨";
                            if (null != cur && cur.moveToFirst()) {
                                name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                            }
                            if (null != cur) {
                                cur.close();
                            }
                            // replace inserts the name before every "(" in the text. For example,
                            // with name "Ann", "Missed (2)" becomes "Missed Ann (2)".
                            String msg = body.list.getValue().get(i).message.getValue().replace("(", name + " (");
                            body.list.getValue().get(i).message.setValue(msg);
                        }
                        // Every listed message is stored here, whether or not it is a missed call.
                        db.insertPendingMessage(this, body.list.getValue().get(i));
                    }

                    // 메시지 읽은후로 화면갱신하기
                    int cnt = messages.getSize() > 0 ? messages.getSize() + body.list.getValue().size() : pageSize;
                    // For example, with 25 rows shown and 3 new ones, cnt is 28 and a single query
                    // reloads them all. With an empty list, cnt is pageSize (20) and viewpos stays
                    // -1.
                    int viewpos = -1;
                    if (messages.getSize() > 0) {
                        viewpos = listView.getFirstVisiblePosition();
                    }
                    // The list is cleared and reloaded from offset 0, so the new rows take their
                    // place in database order instead of being appended at the end.
                    messages.clearItems();
                    loadMessages(0, cnt);
                    ((RequestCardAdapter) listView.getAdapter()).notifyDataSetChanged();
                    // The saved index is applied to the rebuilt list as is. The -1 case (the list
                    // was empty) scrolls to the bottom row.
                    if (viewpos >= 0) {
                        listView.setSelection(viewpos);
                    } else {
                        listView.setSelection(messages.getSize() - 1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * On success, the row at the stored position is marked AftSend both in memory and in the
     * database, so a later sendCallbackMsg on it returns early.
     */
    private void handleSendCallbackResult(ApiMessage message) {
        try {
            if (message.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new MessageHandler(this), message, message.getMessage());
            } else {
                CommonResponse header = new CommonResponse();
                header.loadFrom(message.getParams().get(PageSection.HEADER.getKey()).asMap());
                if (header.handleResult(this, new MessageHandler(this))) {
                    messages.getItem((int) message.getData()).setReplyState(ReplyState.AftSend.getCode());
                    new MovaDao().updateSendCallback(this, messages.getItem((int) message.getData()).getId(), ReplyState.AftSend.getCode());
                    ((RequestCardAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Both message types open their image link with ACTION_VIEW. An empty link returns without
     * starting anything, and a failed launch, such as when no app handles the URI, is only logged.
     */
    private void openMessageLink(int position) {
        try {
            Intent intent;
            if (messages.getItem(position).getMsgType() == MessageType.Adv.getCode()) {
                if (messages.getItem(position).getImageLink().isEmpty()) return;
                intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(messages.getItem(position).getImageLink()));
            } else {
                if (messages.getItem(position).getImageLink().isEmpty()) return;
                intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(messages.getItem(position).getImageLink()));
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Clearing the global handler first stops other code from posting to a closing screen.
     * overridePendingTransition(0, 0) after super.finish turns off the exit animation.
     */
    @Override
    public void finish() {
        ActivityRegistry.getInstance().setMessageScreenHandler(null);
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnClose) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        this.overridePendingTransition(0, 0);
        // This handler stays in the global registry until finish clears it.
        ActivityRegistry.getInstance().setMessageScreenHandler(new MessageHandler(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The first load of the list happens through the read result started here, not in onCreate,
     * and it runs again on every resume.
     */
    @Override
    protected void onResume() {
        sendPushMessageRead();
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Paging starts only when more rows may exist, the list is not empty (the first fill comes
     * from the read result), row 0 is visible and no load is running. For example, with 20 rows
     * and the top row in view, it calls loadMessages(20, 20).
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!hasMore) return;
        if (messages.getSize() == 0) return;
        if (firstVisibleItem != 0) return;
        if (loading) return;

        loadMessages(messages.getSize(), pageSize);
        // The rows were inserted into the adapter's list, so the ListView must be told.
        ((RequestCardAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Appends up to limit rows starting at offset into messages. If no rows come back,
     * paging stops until a later load returns rows again. An exception leaves hasMore unchanged.
     */
    public void loadMessages(int offset, int limit) {
        try {
            // The flag is reset in finally, so an exception from the DAO cannot leave paging
            // blocked.
            loading = true;
            MovaDao db = new MovaDao();
            // The DAO appends rows into messages directly, and the return value is used only to
            // set hasMore.
            int count = db.loadMessages(this, messages, offset, limit);
            if (count > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        } finally {
            loading = false;
        }
    }
}
