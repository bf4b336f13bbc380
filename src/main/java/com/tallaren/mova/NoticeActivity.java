/*
 * Shows a paged list of notices, loading 20 rows at a time from the server as the user scrolls to
 * the bottom. onCreate builds the views and asks for page 1. loadNotices posts a request whose
 * reply comes back through a NoticeHandler to handleNoticeResponse, which appends the rows and
 * advances page. The loading and hasMore flags, shared with onScroll, keep one request in flight
 * at a time and stop requests once a page comes back empty. The same handler also routes dialog
 * closes and row taps back to this activity.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import app.model2.NoticeListRequest;
import app.model2.PagingRequest2;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * Listens to its own close button and to the list's scroll position.
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private final String logTag = getClass().getName();
	
	/**
	 * The page number starts at 1 and is raised once its rows are shown, so a failed page is asked
	 * for again. pageSize is the row count asked for per page.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Cleared once the server returns an empty page, after which onScroll asks for nothing more.
	 */
	private boolean hasMore = true;
	/**
	 * True from the start of loadNotices until the reply is handled or sending fails, so repeated
	 * scroll callbacks do not send a second request meanwhile.
	 */
	private boolean loading = false;
	private ListView listView = null;
	/**
	 * Backing rows shared with the adapter; new rows are appended in place and the adapter is told
	 * to redraw.
	 */
	private ItemList noticeList = new ItemList();
	
	/**
	 * Routes each message by its what code to one of four activity methods and ignores any other
	 * code. A new instance is made for each request or dialog, each pointing at this activity.
	 */
	static class NoticeHandler extends Handler {
		private NoticeActivity activity = null;

		public NoticeHandler(NoticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (EventCode.AlertDialogClose.getCode() == msg.what) {
				activity.forwardAlertDialog((ApiMessage)msg.obj);
			} else if (EventCode.MsgDialogClose.getCode() == msg.what) {
				activity.handleMsgDialogClose((ApiMessage)msg.obj);
	    	} else if (EventCode.NoticeSearch.getCode() == msg.what) {
	    		activity.handleNoticeResponse((ApiMessage)msg.obj);
			} else if (EventCode.ListItemClick.getCode() == msg.what) {
				activity.handleListItemClick((ApiMessage)msg.obj);
			}
		}
	}

    /**
     * 앱 버전 실패 또는 로그아웃 알림을 메인 핸들러로 전달한다. 메인 핸들러가 없으면 화면을 닫는다.
     */
    private void forwardAlertDialog(ApiMessage apiMsg) {
    	if (apiMsg == null) return;
    	
    	// Only app-version failure and logout are forwarded, and any other flag is dropped. When
    	// no main handler is registered to receive them, this screen closes instead.
    	if (apiMsg.getFlags() == EventCode.AppVersionFail.getCode()) {
	    	if (ActivityRegistry.getInstance().getMainHandler() == null) {
	    		finish();
	    		return;
	    	}
    	} else if (apiMsg.getFlags() == EventCode.AppLogout.getCode()) {
	    	if (ActivityRegistry.getInstance().getMainHandler() == null) {
	    		finish();
	    		return;
	    	}
    	} else { return; }

		// Keeps the same what code and payload, so the main handler sees the message as it arrived
		// here.
		Message msg = Message.obtain();
		msg.what = EventCode.AlertDialogClose.getCode();
		msg.obj = apiMsg;
		ActivityRegistry.getInstance().getMainHandler().sendMessage(msg);
    }
    
	private void handleMsgDialogClose(ApiMessage apiMsg) {
		if (apiMsg == null) {
			return;
		} else if (apiMsg.getCode() != ResultCode.Success.getCode()) {
			return;
		}

		if (apiMsg.getFlags() == EventCode.AppClose.getCode()) {
			finish();
		}
	}

	private void initViews() {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
		setContentView(layout);
			
		FrameLayout caption = new FrameLayout(this);
		LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Numeric sizes go through the DeviceUtil scaling call for width or height before being
		// used as margins or view sizes.
		captionParams.leftMargin = DeviceUtil.scaleToWidth(this, 30);
		captionParams.topMargin = DeviceUtil.scaleToHeight(this, (int)getResources().getDimension(R.dimen.top_margin));
		captionParams.bottomMargin = DeviceUtil.scaleToHeight(this, 40);
		caption.setLayoutParams(captionParams);
		layout.addView(caption);

		// 제목
		ImageView title = new ImageView(this);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 388), DeviceUtil.scaleToWidth(this, 36));
		titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		title.setLayoutParams(titleParams);
		title.setImageResource(R.mipmap.notice_tit);
		title.setScaleType(ScaleType.FIT_CENTER);
		caption.addView(title);
		
		// 상단 우측 닫기
		ImageView btnClose = new ImageView(this);
		// The id lets onClick tell this view apart from other clicked views.
		btnClose.setId(R.id.btnClose);
		FrameLayout.LayoutParams btnCloseParams = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 110), DeviceUtil.scaleToWidth(this, 38));
		btnCloseParams.gravity = Gravity.END|Gravity.BOTTOM;
		btnClose.setLayoutParams(btnCloseParams);
		btnClose.setImageResource(R.mipmap.btn_back_b);
		btnClose.setScaleType(ScaleType.FIT_CENTER);
		btnClose.setOnClickListener(this);
		btnClose.setPadding(DeviceUtil.scaleToWidth(this, 30), 0, DeviceUtil.scaleToWidth(this, 30), 0);
		caption.addView(btnClose);
		
		listView = new ListView(this);
		// A zero height with weight 1 makes the list fill all the height left under the caption.
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		listViewParams.weight = 1f;

		listViewParams.leftMargin = DeviceUtil.scaleToWidth(this, 54);
		listViewParams.rightMargin = DeviceUtil.scaleToWidth(this, 54);
		listViewParams.topMargin = DeviceUtil.scaleToHeight(this, 42);
		listViewParams.bottomMargin = DeviceUtil.scaleToHeight(this, 50);
		listView.setLayoutParams(listViewParams);

		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setLongClickable(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(new PaintDrawable(Color.TRANSPARENT)); // 빈 드로어블 리소스 설정으로 선택시 상태 변화 버림
		
		// The adapter gets its own handler, so a row tap comes back here as a ListItemClick
		// message.
		NoticeListAdapter noticeListAdapter = new NoticeListAdapter(this, new NoticeHandler(this), noticeList);
		listView.setAdapter(noticeListAdapter);
		listView.setOnScrollListener(this);
		
		layout.addView(listView);
	}
	
	private void handleListItemClick(ApiMessage apiMsg) {
		// The payload is the tapped row's Integer index; its checked state is flipped and the
		// whole list redrawn.
		noticeList.toggleChecked((Integer)apiMsg.getData());
		NoticeListAdapter listAdapter = (NoticeListAdapter)listView.getAdapter();
		listAdapter.notifyDataSetChanged();
	}
	
	private void loadNotices() {
		try {
			loading = true; // 현재 조회중에는 다른 조회 요청 방지
			BusyDialog.getInstance().show(this, true);

			// 조회 요청 정보 작성
			CommonResponse header = new CommonResponse();
			PagingRequest2 body = new PagingRequest2();
			body.selectPage.setValue(page);
			body.selectCount.setValue(pageSize);

			// 실제 요청 및 응답 처리
			ApiMessage msg = new ApiMessage();
			msg.setEventCode(EventCode.NoticeSearch.getCode());
			msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
			msg.buildPacket(header, body);
			
			new PostRequestTask().execute(this, new NoticeHandler(this), msg);

		} catch (Exception e) {
			// No reply will arrive after an exception here, so the busy dialog and the loading
			// flag are reset by hand.
			Log.e(logTag, ExceptionFormatter.format(e));
			BusyDialog.getInstance().dismiss();
			loading = false;
		}
	}

	private void handleNoticeResponse(ApiMessage apiMsg) {
		try {
			if (apiMsg.getCode() != ResultCode.Success.getCode()) {
				// A failed call shows the server's message; the dialog's close comes back through
				// the handler to handleMsgDialogClose.
				MessageDialog.getInstance().show(this, new NoticeHandler(this), apiMsg, apiMsg.getMessage());

			} else {
				CommonResponse header = new CommonResponse();
				header.loadFrom(apiMsg.getParams().get(PageSection.HEADER.getKey()).asMap());

				// Rows are read only when header.handleResult returns true; otherwise nothing is
				// appended and page stays the same.
				if (header.handleResult(this, new NoticeHandler(this))) {
					NoticeListRequest body = new NoticeListRequest();
					body.loadFrom(apiMsg.getParams().get(PageSection.BODY.getKey()).asMap());

					// 더이상 조회된 행이 없으면, 향후에는 조회처리 일체 안함
					if (body.noticeList.getValue().size() == 0){
						hasMore = false;
						return;
					}

					for (int i=0; i < body.noticeList.getValue().size(); i++) {
						ItemList.Item item = new ItemList.Item();
						// Each notice's id, subject, content and date are stored in the item's
						// tag, zipcode, address and detail-address fields.
						item.setTag(Integer.toString(body.noticeList.getValue().get(i).noticeIdx.getValue()));
						item.setZipcode(body.noticeList.getValue().get(i).subject.getValue());
						item.setAddress(body.noticeList.getValue().get(i).content.getValue());
						item.setDetailAddress(body.noticeList.getValue().get(i).regDate.getValue());
						noticeList.add(item);

						NoticeListAdapter listAdapter = (NoticeListAdapter)listView.getAdapter();
						listAdapter.notifyDataSetChanged();
					}
					// For example, after page 1's rows are appended, page becomes 2, so the next
					// request sends selectPage 2.
					++page; // 페이지 증가
				}
			}
		} catch (Exception e) {
			Log.e(logTag, ExceptionFormatter.format(e));
		} finally {
			// Runs after success, failure, an empty page or an exception, so the busy dialog and
			// the loading flag are always reset.
			BusyDialog.getInstance().dismiss();
			loading = false;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Passing zero for both animations removes the closing transition; onCreate does the same
		// for the opening one.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClose) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		overridePendingTransition(0, 0);
		// The first page is requested here, because onScroll ignores a list with no rows.
		loadNotices();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (hasMore == false) return;

		// True when the last row is on screen. With 20 rows, a first visible row of 14 and 6
		// visible rows, 20 equals 14 + 6, so the next page is loaded. An empty list never matches.
		if (totalItemCount == firstVisibleItem + visibleItemCount && totalItemCount != 0) {
			if (loading == false) {
				loadNotices(); // 더 가져오기							
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {}
}
