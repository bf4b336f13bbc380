/*
 * A full-screen popup that lets the user search addresses by district name (읍/면/동), pick one and
 * hand it back to the calling activity. buildLayout builds the screen in code; search sends the
 * typed name to the server through PostRequestTask, and the reply comes back through
 * MessageHandler to handleSearchResponse, which fills addressList, the list the ZipcodeAdapter
 * displays. Tapping a row toggles its checked state; OK returns the checked item's zip code,
 * address and sequence number as extras, while cancel returns an empty result. Both exits play a
 * slide-out animation and finish only when it ends.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.ZipcodeAdapter;
import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.ItemList;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.AddressListRequest;
import app.model2.DongRequest;
import app.model2.CommonResponse;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

public class ZipcodeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    /**
     * Routes messages from dialogs and the network task back into the activity by their what code;
     * other codes are ignored, and obj is cast to ApiMessage in every handled branch.
     */
    static class MessageHandler extends Handler
    {
        private ZipcodeActivity activity = null;

        public MessageHandler(ZipcodeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (EventCode.AlertDialogClose.getCode() == msg.what)
                // 경고창 이벤트 처리
                activity.handleAlertDialogMessage((ApiMessage)msg.obj);
            else if (EventCode.MsgDialogClose.getCode() == msg.what)
                // 메시지창 이벤트 처리
                activity.handleMsgDialogMessage((ApiMessage)msg.obj);
            else if (EventCode.ZipcodeSearch.getCode() == msg.what)
                // 검색 응답 이벤트 처리
                activity.handleSearchResponse((ApiMessage)msg.obj);
        }
    }

    /**
     * Runtime class name used as the log tag, so a subclass would log under its own name.
     */
    private final String logTag = getClass().getName();
    private FrameLayout rootLayout = null;
    private EditText searchInput = null;
    private ListView resultList = null;
    /**
     * Data behind the result list: the adapter reads it, row taps toggle its checked item, and
     * closeWithResult reads the checked entry.
     */
    private ItemList addressList = new ItemList();

    /**
     * With RESULT_OK and no checked row it only shows a prompt and the screen stays open;
     * otherwise it sets the result and finishes when the slide-out animation ends.
     */
    private void closeWithResult(int resultCode)
    {
        if(resultCode == Activity.RESULT_OK && addressList.findCheckedIndex() == -1)
        {
            MessageDialog.getInstance().show(this, null, null, "우편번호를 선택해 주시기 바랍니다.");
        }
        else
        {
            Intent intent = new Intent();
            if(resultCode == Activity.RESULT_OK)
            {
                // All three extras come from the one checked item; SEQ parses back the tag that
                // handleSearchResponse wrote as decimal text, so a seq of 42 stored as "42"
                // returns 42.
                intent.putExtra("ZIP_CODE", addressList.get(addressList.findCheckedIndex()).getZipcode());
                intent.putExtra("ADDRESS", addressList.get(addressList.findCheckedIndex()).getAddress());
                intent.putExtra("SEQ", Integer.parseInt(addressList.get(addressList.findCheckedIndex()).getTag()));
            }
            // A cancel result still carries an empty Intent rather than null.
            setResult(resultCode, intent);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // Drops the dimmed backdrop at once so only the dialog appears to slide away.
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // finish waits for the animation so it can play out; the overridden finish
                    // then turns off the system transition.
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            rootLayout.startAnimation(animation);
        }
    }

    /**
     * Only the app-version failure and logout flags are acted on; a null message or any other flag
     * is dropped. With no main handler registered the popup closes itself; otherwise the message
     * is passed to the main screen and the popup stays open.
     */
    private void handleAlertDialogMessage(ApiMessage msg)
    {
        if (msg == null)
            return;
        else if (msg.getFlags() == EventCode.AppVersionFail.getCode())
        {
            if (ActivityRegistry.getInstance().getMainHandler() == null)
            {
                closeWithResult(Activity.RESULT_CANCELED);
                return;
            }
        }
        else if (msg.getFlags() == EventCode.AppLogout.getCode())
        {
            if (ActivityRegistry.getInstance().getMainHandler() == null)
            {
                closeWithResult(Activity.RESULT_CANCELED);
                return;
            }
        }
        else
            return;

        // 메인화면에 해당 메시지를 다시 보내 처리가 되게 한다.
        Message copy = Message.obtain();
        // A fresh Message is obtained because the one being handled is still in dispatch on this
        // looper and cannot be sent again; it keeps the AlertDialogClose code so the main handler
        // handles it like its own dialog closing.
        copy.what = EventCode.AlertDialogClose.getCode();
        copy.obj = msg;
        // Reached only when getMainHandler returned non-null in the checks above.
        ActivityRegistry.getInstance().getMainHandler().sendMessage(copy);
    }

    /**
     * Closes the popup only when a dialog reports success together with the app-close flag; any
     * other message leaves the screen as it is.
     */
    private void handleMsgDialogMessage(ApiMessage msg)
    {
        if (msg == null)
            return;
        else if (msg.getCode() != ResultCode.Success.getCode())
            return;
        else if (msg.getFlags() == EventCode.AppClose.getCode())
            closeWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Builds the whole view tree in code: a dimmed full-screen root holding a header with title
     * and image, then a content box with the search row, the result list and the OK/cancel row.
     * Sizes, margins and paddings all pass through DeviceUtil scaling.
     */
    private void buildLayout()
    {
        // 화면 루트 객체 생성
        rootLayout = new FrameLayout(this);
        rootLayout.setId(R.id.mainView);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        setContentView(this.rootLayout);

        // 루트 객체에 대한 화면 애니메이션 효과
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The backdrop is transparent during the slide-in and restored only at the end, so
                // the dim color does not slide in with the dialog.
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                rootLayout.setBackgroundColor(ContextCompat.getColor(ZipcodeActivity.this, R.color.popup_background_color));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        rootLayout.startAnimation(animation);

        // 전체 대화창 레이아웃
        LinearLayout dialogLayout = new LinearLayout(this);
        // The dialog fills the width minus scaled side margins and is centred in the root.
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogParams.gravity = Gravity.CENTER;
        dialogParams.leftMargin = DeviceUtil.scaleToWidth(this, 34);
        dialogParams.rightMargin = DeviceUtil.scaleToWidth(this, 34);
        dialogParams.topMargin = DeviceUtil.scaleToHeight(this, 34);
        dialogParams.bottomMargin = DeviceUtil.scaleToHeight(this, 34);
        dialogLayout.setLayoutParams(dialogParams);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(dialogLayout);

        //// 상단 제목 및 이미지 영역
        FrameLayout headerLayout = new FrameLayout(this);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setBackgroundResource(R.drawable.header_box);
        dialogLayout.addView(headerLayout);
        headerLayout.setPadding(
                DeviceUtil.scaleToWidth(this, 46),
                DeviceUtil.scaleToHeight(this, 30),
                DeviceUtil.scaleToWidth(this, 34),
                DeviceUtil.scaleToHeight(this, 24));

        // 제목 텍스트 출력
        TextView headerText = new TextView(this);
        FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerTextParams.bottomMargin = DeviceUtil.scaleToHeight(this, 10);
        headerTextParams.gravity = Gravity.START | Gravity.BOTTOM;
        headerText.setLayoutParams(headerTextParams);
        headerText.setText("");
        headerText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        headerText.setTypeface(null, Typeface.BOLD);
        headerLayout.addView(headerText);

        // 상단 이미지 출력
        ImageView headerImage = new ImageView(this);
        FrameLayout.LayoutParams headerImageParams = new FrameLayout.LayoutParams(
                DeviceUtil.scaleToWidth(this, 196),
                DeviceUtil.scaleToHeight(this, 132));
        headerImageParams.gravity = Gravity.END | Gravity.BOTTOM;
        headerImage.setLayoutParams(headerImageParams);
        headerImage.setImageResource(R.mipmap.box_text);
        headerImage.setScaleType(ImageView.ScaleType.FIT_END);
        headerLayout.addView(headerImage);

        //// 컨텐츠 영역
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.content_box);
        dialogLayout.addView(contentLayout);
        contentLayout.setPadding(
                DeviceUtil.scaleToWidth(this, 46),
                DeviceUtil.scaleToHeight(this, 34),
                DeviceUtil.scaleToWidth(this, 46),
                DeviceUtil.scaleToHeight(this, 32));

        // 검색어 입력 레이아웃을 생성한다.
        LinearLayout inputLayout = new LinearLayout(this);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 32);
        inputLayout.setLayoutParams(inputLayoutParams);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(inputLayout);

        // 검색어 필드를 생성한다.
        searchInput = new EditText(this);
        // Zero width with weight 1 lets the field take all the width left beside the search
        // button.
        LinearLayout.LayoutParams searchInputParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchInputParams.weight = 1;
        searchInputParams.rightMargin = DeviceUtil.scaleToWidth(this, 10);
        searchInputParams.gravity = Gravity.CENTER_VERTICAL;
        searchInput.setLayoutParams(searchInputParams);
        searchInput.setPadding(
                DeviceUtil.scaleToWidth(this, 15),
                DeviceUtil.scaleToHeight(this, 10),
                DeviceUtil.scaleToWidth(this, 15),
                DeviceUtil.scaleToHeight(this, 10));
        searchInput.setBackgroundResource(R.drawable.myedit);
        searchInput.setHint("읍/면/동을 입력해 주세요");
        // The search key on the soft keyboard reaches onEditorAction, which starts the same search
        // as the button.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Private IME options are read only by keyboards that recognise them, here asking for
        // Korean input mode with symbols; other keyboards ignore them.
        searchInput.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
        searchInput.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        searchInput.setText("");
        searchInput.setGravity(Gravity.CENTER);
        searchInput.setLines(1);
        inputLayout.addView(searchInput);

        // 검색 버튼을 생성한다.
        Button searchButton = new Button(this);
        // The ids set on the three buttons are what onClick switches on to tell them apart.
        searchButton.setId(R.id.btnSearch);
        LinearLayout.LayoutParams searchButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        searchButtonParams.gravity = Gravity.CENTER_VERTICAL;
        searchButton.setLayoutParams(searchButtonParams);
        searchButton.setPadding(
                DeviceUtil.scaleToWidth(this, 30),
                0,
                DeviceUtil.scaleToWidth(this, 30),
                0);
        searchButton.setBackgroundResource(R.drawable.okbutton);
        searchButton.setText("");
        searchButton.setTextColor(Color.rgb(255, 255, 255));
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        searchButton.setGravity(Gravity.CENTER);
        searchButton.setOnClickListener(this);
        // From Lollipop buttons get a default elevation animator; removing it keeps the flat
        // drawable backgrounds from gaining a shadow when pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            searchButton.setStateListAnimator(null);
        inputLayout.addView(searchButton);

        // 결과 목록 뷰를 생성한다
        resultList = new ListView(this);
        // A fixed scaled height keeps the dialog from growing with the number of results; longer
        // lists scroll inside it.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 500));
        listParams.bottomMargin = DeviceUtil.scaleToHeight(this, 32);
        resultList.setLayoutParams(listParams);
        resultList.setScrollingCacheEnabled(false);
        resultList.setCacheColorHint(Color.TRANSPARENT);
        resultList.setDividerHeight(0);
        resultList.setLongClickable(false);
        resultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        resultList.setHorizontalScrollBarEnabled(false);
        resultList.setVerticalScrollBarEnabled(false);
        // A transparent selector hides the platform row highlight, leaving the look of each row to
        // the adapter.
        resultList.setSelector(new PaintDrawable(Color.TRANSPARENT));
        resultList.setAdapter(new ZipcodeAdapter(this, addressList));
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The checked state lives in addressList, not in the ListView, so the adapter is
                // told to redraw its rows from it.
                addressList.toggleChecked(position);
                ((ZipcodeAdapter)parent.getAdapter()).notifyDataSetChanged();
            }
        });
        contentLayout.addView(resultList);

        // 확인 또는 취소 버튼을 생성한다
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setBaselineAligned(false);
        contentLayout.addView(buttonLayout);

        // 확인 버튼을 생성한다.
        Button okButton = new Button(this);
        okButton.setId(R.id.btnOk);
        // Both buttons have zero width and weight 1, so they split the row equally apart from the
        // margin between them.
        LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110));
        okButtonParams.weight = 1;
        okButtonParams.rightMargin = DeviceUtil.scaleToHeight(this, 20);
        okButton.setLayoutParams(okButtonParams);
        okButton.setPadding(0, 0, 0, 0);
        okButton.setBackgroundResource(R.drawable.okbutton);
        okButton.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        okButton.setText("" + new String(new char[]{}));
        okButton.setTextColor(Color.rgb(255, 255, 255));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            okButton.setStateListAnimator(null);
        buttonLayout.addView(okButton);

        // 취소 버튼을 생성한다.
        Button cancelButton = new Button(this);
        cancelButton.setId(R.id.btnCancel);
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110));
        cancelButtonParams.weight = 1;
        cancelButton.setLayoutParams(cancelButtonParams);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setBackgroundResource(R.drawable.cancelbutton);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        cancelButton.setText("" + new String(new char[]{}));
        cancelButton.setTextColor(Color.rgb(255, 255, 255));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cancelButton.setStateListAnimator(null);
        buttonLayout.addView(cancelButton);
    }

    // 입력값 체크
    private boolean validateInput()
    {
        // Only empty text is rejected: text made of spaces passes and is sent as typed. On
        // rejection a prompt is shown and false makes search stop.
        if(searchInput.getText() == null || searchInput.getText().toString().isEmpty())
            MessageDialog.getInstance().show(this, new MessageHandler(this), null, "조회하실 읍/면/동을 입력해 주세요");
        else
            return true;
        return false;
    }

    // 주소 검색 요청
    private void search()
    {
        // The busy dialog shown below is dismissed by handleSearchResponse when the reply is
        // handled, or by the catch block if building or starting the request throws.
        try
        {
            // 입력값 체크
            if(!validateInput())
                return;

            // 대기 다이얼로그를 표시한다
            BusyDialog.getInstance().show(this, true);

            // 현재 리스트에 출력된 목록을 제거
            addressList.clear();

            // 요청 데이터 생성
            CommonResponse common = new CommonResponse();
            // CommonResponse serves as the request header and DongRequest as the body; only the
            // typed name is set on them here.
            DongRequest request = new DongRequest();
            request.dong.setValue(searchInput.getText().toString());

            // 요청 전문 생성(송수신시에 사용하는 정보관련임)
            ApiMessage msg = new ApiMessage();
            msg.setEventCode(EventCode.ZipcodeSearch.getCode());
            // The endpoint is the server base URL followed by the path text that EventCode maps to
            // the ZipcodeSearch code.
            msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
            // The task then gets a new MessageHandler; a reply carrying the ZipcodeSearch code is
            // routed to handleSearchResponse.
            msg.buildPacket(common, request);

            // 서버 요청 메시지 처리 요청(실제 서버로 요청을 던지고 응답을 받는다.)
            new PostRequestTask().execute(this, new MessageHandler(this), msg);
        }
        catch (Exception ex)
        {
            Log.e(logTag, ExceptionFormatter.format(ex));
            // Dismisses only on failure here; after a request starts, the dialog stays up until
            // the reply is handled.
            BusyDialog.getInstance().dismiss();
        }
    }

    // 서버 응답 처리
    private void handleSearchResponse(ApiMessage msg)
    {
        // Error codes show the server's message in a dialog; on success the header decides through
        // handleResult whether the body is read. Items are appended, relying on search having
        // cleared the list before the request.
        try
        {
            if (msg.getCode() != ResultCode.Success.getCode())
                MessageDialog.getInstance().show(this, new MessageHandler(this), msg, msg.getMessage());
            else
            {
                CommonResponse common = new CommonResponse();
                // 응답메시지를 처리함
                common.loadFrom(msg.getParams().get(PageSection.HEADER.getKey()).asMap());
                // A false result from handleResult skips the body, so the list stays empty.
                if (common.handleResult(this, new MessageHandler(this)))
                {
                    AddressListRequest response = new AddressListRequest();
                    response.loadFrom(msg.getParams().get(PageSection.BODY.getKey()).asMap());
                    // Each server entry becomes one Item: the seq number as decimal text in the
                    // tag, the zip code as both key and zip code, the address, and the bunji value
                    // as the detail address.
                    for (int i = 0; i < response.dongList.getValue().size(); i++)
                    {
                        ItemList.Item item = new ItemList.Item();
                        item.setTag(Integer.toString(response.dongList.getValue().get(i).seq.getValue()));
                        item.setKey(response.dongList.getValue().get(i).zipCode.getValue());
                        item.setZipcode(response.dongList.getValue().get(i).zipCode.getValue());
                        item.setAddress(response.dongList.getValue().get(i).address.getValue());
                        item.setDetailAddress(response.dongList.getValue().get(i).bunji.getValue());
                        addressList.add(item);
                    }
                    // 결과 목록 리스트에 항목을 갱신한다.
                    ((ZipcodeAdapter) resultList.getAdapter()).notifyDataSetChanged();
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(logTag, ExceptionFormatter.format(ex));
        }
        finally
        {
            // Runs for every outcome, including exceptions while parsing, so the busy dialog
            // closes whatever the reply held.
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * The base finish unregisters this activity from the registry; the system close transition is
     * then turned off because closeWithResult plays its own animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Returning false leaves the action unconsumed, so the editor still applies its default
        // handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            search();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        buildLayout();
        // Turns off the system open transition; buildLayout has already started the slide-in
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view)
    {
        // Any view id other than the three buttons does nothing.
        switch (view.getId())
        {
            case R.id.btnOk:
                closeWithResult(Activity.RESULT_OK);
                break;
            case R.id.btnCancel:
                closeWithResult(Activity.RESULT_CANCELED);
                break;
            case R.id.btnSearch:
                search();
                break;
        }
    }
}
