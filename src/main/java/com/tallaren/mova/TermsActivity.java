/*
 * Shows three terms texts fetched from the server, each with its own agreement toggle, and opens
 * JoinActivity only once all three toggles are on. onCreate builds the whole view tree in code,
 * then requestTerms posts a request through PostRequestTask. Replies and dialog-close events come
 * back as Handler messages to TermsHandler, which routes them by message code to the handle
 * methods on this activity. The terms and download-URL reply handlers both dismiss the busy dialog
 * that was shown when their request was sent. Leaving by the Cancel button or the back key goes
 * through a confirmation dialog, and an alert close flagged AppVersionFail leads to fetching a
 * download URL, opening it and finishing.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.dialog.ConfirmDialog;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.AppUrlData;
import app.model2.EmptyRequest;
import app.model2.CommonResponse;
import app.model2.GroupIdRequest;
import app.model2.TermsRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

/**
 * Both buttons use this activity as their click listener, so onClick tells them apart by view id.
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	/**
	 * Uses the runtime class name, so a subclass would log under its own name.
	 */
	private final String logTag = getClass().getName();
	
	/**
	 * Created in buildLayout and filled by handleTermsResponse from terms1, terms2 and terms3 of
	 * the reply body, in that order.
	 */
	private TextView firstTermsView=null;
	private TextView secondTermsView=null;
	private TextView thirdTermsView=null;
	
    // 약관 동의 토글
    private ToggleButton firstAgreeCheck=null;
    /**
     * Read only by validateAgreements; each is created unchecked in buildLayout.
     */
    private ToggleButton secondAgreeCheck=null;
    private ToggleButton thirdAgreeCheck=null;
    
	/**
	 * Routes each message by its what code to the matching handle method and ignores any other
	 * code. For the four handled codes msg.obj must be an ApiMessage, since it is cast directly. A
	 * new instance is made for each request and dialog, and all of them point at this same
	 * activity.
	 */
	static class TermsHandler extends Handler {
		/**
		 * Set once in the constructor; every routed message calls a private method on it.
		 */
		private TermsActivity activity = null;

		public TermsHandler(TermsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {

			// The codes come from getCode calls rather than constants, so they are matched by an
			// if chain where the first match wins.
			if (EventCode.AlertDialogClose.getCode() == msg.what) {
				activity.handleAlertDialogClose((ApiMessage) msg.obj);
			} else if (EventCode.MsgDialogClose.getCode() == msg.what) {
				activity.handleMsgDialogClose((ApiMessage) msg.obj);
			} else if (EventCode.AppDownloadUrl.getCode() == msg.what) {
				activity.handleDownloadUrlResponse((ApiMessage) msg.obj);
			} else if (EventCode.TermsSearch.getCode() == msg.what) {
				activity.handleTermsResponse((ApiMessage) msg.obj);
			}
		}
	}

    // 앱 종료 처리
    private void handleAlertDialogClose(ApiMessage msgObj) {
    	
    	// A close event without a message object does nothing.
    	if (msgObj==null) return;
    	
    	// Only the flag set on the alert's message decides the action: AppVersionFail starts the
    	// download-URL request, AppLogout closes this screen, and any other flag is ignored.
    	if (msgObj.getFlags() == EventCode.AppVersionFail.getCode()) {

    		// 다운로드 URL 체크
			requestDownloadUrl();
			
    	} else if (msgObj.getFlags() == EventCode.AppLogout.getCode()) {
			finish();
		}
    	
    }
    
    // 메시지창 닫기 후 처리
    private void handleMsgDialogClose(ApiMessage msgObj) {
    	
    	if (msgObj==null) return;
    	// The Cancel button and the back key hand ConfirmDialog a message flagged AppClose; this
    	// method acts on that flag only when the message also carries a Success code.
    	if (msgObj.getCode() != ResultCode.Success.getCode()) return;
    	
    	if (msgObj.getFlags() == EventCode.AppClose.getCode()) {
    		
    		goToLogin(); // 로그인으로
    		finish();
    	}
    	
    }

    /**
     * Builds the screen as one vertical LinearLayout: a title image, then three repeated groups of
     * an agreement bar and a boxed scroll area for one terms text, then a row holding OK and
     * Cancel. setContentView is called as soon as the root exists, and every child is added to it
     * afterwards. Fixed design sizes go through DeviceUtil scaling; widths and font sizes use the
     * width variants, most vertical margins and paddings the height variant.
     */
    private void buildLayout() {

        // MainLayout
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mainLayoutParam =
                new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT
                		);
        mainLayout.setLayoutParams(mainLayoutParam);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        setContentView(mainLayout);
        
        // 타이틀
        ImageView lblTitle = new ImageView(this);
        // Both sides use scaleToWidth, so the image box gets the same scaling in width and height.
        LinearLayout.LayoutParams lblTitleParams = new LinearLayout.LayoutParams(
        			DeviceUtil.scaleToWidth(this,388f),
        			DeviceUtil.scaleToWidth(this,36f)
        		);
        lblTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
        
        // getDimension returns pixels; the value is truncated to int and then passed through
        // scaleToHeight like the literal design values.
        int topMargin = (int)getResources().getDimension(R.dimen.top_margin);
        lblTitleParams.topMargin = DeviceUtil.scaleToHeight(this, topMargin);
        
        lblTitle.setLayoutParams(lblTitleParams);
        lblTitle.setImageResource(R.mipmap.policy_tit);
        lblTitle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(lblTitle);

        //*******************************************************************//
		// 첫번째 
		//*******************************************************************//
        FrameLayout agreebarLayout1 = new FrameLayout(this);
        // A FrameLayout lets the label image sit at the start and the toggle at the end of one
        // row, both centred vertically. This first bar has a top margin of 45 against 23 for the
        // other two, spacing it from the title.
        LinearLayout.LayoutParams agreebarLayoutParam1
        	= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
        		);
		agreebarLayoutParam1.leftMargin = DeviceUtil.scaleToWidth(this, 54f);
		agreebarLayoutParam1.rightMargin = DeviceUtil.scaleToWidth(this, 56f);
		agreebarLayoutParam1.topMargin = DeviceUtil.scaleToHeight(this, 45f);
		agreebarLayoutParam1.bottomMargin = DeviceUtil.scaleToHeight(this, 22f);
		agreebarLayout1.setLayoutParams(agreebarLayoutParam1);
        mainLayout.addView(agreebarLayout1);
        
        ImageView lblAgree1 = new ImageView(this);
        // Label height is also taken from scaleToWidth, so the 256 by 50 box keeps one scale
        // factor.
        FrameLayout.LayoutParams lblAgree1Params
        	= new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 256f),
				DeviceUtil.scaleToWidth(this, 50f)
        		);
        lblAgree1Params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        lblAgree1.setLayoutParams(lblAgree1Params);
        lblAgree1.setImageResource(R.mipmap.policy_subtit1);
        lblAgree1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        agreebarLayout1.addView(lblAgree1);
        
        firstAgreeCheck
        	= new ToggleButton(this);
        
        FrameLayout.LayoutParams agreeCheckParams1
        	= new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 96f),
				DeviceUtil.scaleToWidth(this, 60f)
        		);
        agreeCheckParams1.gravity=Gravity.END | Gravity.CENTER_VERTICAL;
        firstAgreeCheck.setLayoutParams(agreeCheckParams1);
        firstAgreeCheck.setBackgroundResource(R.drawable.mycheckbox);
        firstAgreeCheck.setTextOff("");
        firstAgreeCheck.setTextOn("");
        // Every toggle starts off, so validateAgreements fails until the user turns all three on.
        firstAgreeCheck.setChecked(false);
        agreebarLayout1.addView(firstAgreeCheck);

        //*******************************************************************//
        // ScrollView
        //*******************************************************************//
        ScrollView theScroll1 = new ScrollView(this);
        // Height 0 with weight 1 on all three scroll boxes makes them split the space left after
        // the title, bars and buttons equally, so each gets a third regardless of text length.
        LinearLayout.LayoutParams theScrollParams1 =
                new LinearLayout.LayoutParams(
                		LinearLayout.LayoutParams.MATCH_PARENT,
						0
                		);
        theScrollParams1.weight=1.0f;
        theScrollParams1.leftMargin = DeviceUtil.scaleToWidth(this, 34f);
        theScrollParams1.rightMargin = DeviceUtil.scaleToWidth(this, 34f);
        theScroll1.setLayoutParams(theScrollParams1);
        theScroll1.setPadding(DeviceUtil.scaleToWidth(this, 24f),
        		DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 24f), DeviceUtil.scaleToHeight(this, 30f));
        theScroll1.setBackgroundResource(R.drawable.box);
        mainLayout.addView(theScroll1);

        //*******************************************************************//
        // HorizontalScrollView (스크롤을 위해)
        //*******************************************************************//
        HorizontalScrollView subScrollLayout1 = new HorizontalScrollView(this);
        // A HorizontalScrollView measures its child without a width limit, so terms lines are not
        // wrapped to the screen and can be scrolled sideways inside the vertical ScrollView.
        FrameLayout.LayoutParams subScrollLayoutParam1 =
        		new FrameLayout.LayoutParams(
        				FrameLayout.LayoutParams.MATCH_PARENT,
        				FrameLayout.LayoutParams.WRAP_CONTENT
        				);
        subScrollLayout1.setLayoutParams(subScrollLayoutParam1);
        theScroll1.addView(subScrollLayout1);
        
        // TermsView
        firstTermsView = new TextView(this);
        TableRow.LayoutParams firstTermsViewParams =
        		new TableRow.LayoutParams(
        				TableRow.LayoutParams.WRAP_CONTENT,
        				TableRow.LayoutParams.WRAP_CONTENT
        		);
        firstTermsView.setLayoutParams(firstTermsViewParams);
        firstTermsView.setText("");
        firstTermsView.setTextColor(Color.rgb(0x67, 0x67, 0x67));
        firstTermsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX makes TextView use the scaled value as is; the size is font_size_normal
        // in pixels, truncated to int, then scaled by screen width.
        firstTermsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
        // Adds 3dp, converted to pixels for this display, between lines while keeping the
        // multiplier at 1.
        firstTermsView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				3f, getResources().getDisplayMetrics()), 1.0f);
        subScrollLayout1.addView(firstTermsView);
      
        //*******************************************************************//
		// 두번째 
		//*******************************************************************//
        FrameLayout agreebarLayout2 = new FrameLayout(this);
        // Second bar repeats the first one's layout, with a top margin of 23 instead of 45.
        LinearLayout.LayoutParams agreebarLayoutParam2
        	= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
        		);
        theScrollParams1.weight=1.0f;
        agreebarLayoutParam2.leftMargin = DeviceUtil.scaleToWidth(this, 54f);
        agreebarLayoutParam2.rightMargin = DeviceUtil.scaleToWidth(this, 56f);
        agreebarLayoutParam2.topMargin = DeviceUtil.scaleToHeight(this, 23f);
        agreebarLayoutParam2.bottomMargin = DeviceUtil.scaleToHeight(this, 22f);
        agreebarLayout2.setLayoutParams(agreebarLayoutParam2);
        mainLayout.addView(agreebarLayout2);
        
        ImageView lblAgree2 = new ImageView(this);
        FrameLayout.LayoutParams lblAgree2Params
        	= new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 256f),
				DeviceUtil.scaleToWidth(this, 50f)
        		);
        lblAgree2Params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        lblAgree2.setLayoutParams(lblAgree2Params);
        lblAgree2.setImageResource(R.mipmap.policy_subtit2);
        lblAgree2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        agreebarLayout2.addView(lblAgree2);
        
        secondAgreeCheck
        	= new ToggleButton(this);
        
        FrameLayout.LayoutParams agreeCheckParams2
                = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 96f),
				DeviceUtil.scaleToWidth(this, 60f)
                );
        agreeCheckParams2.gravity=Gravity.END | Gravity.CENTER_VERTICAL;
        secondAgreeCheck.setLayoutParams(agreeCheckParams2);
        secondAgreeCheck.setBackgroundResource(R.drawable.mycheckbox);
        secondAgreeCheck.setTextOff("");
        secondAgreeCheck.setTextOn("");
        secondAgreeCheck.setChecked(false);
        agreebarLayout2.addView(secondAgreeCheck);

        //*******************************************************************//
        // ScrollView
        //*******************************************************************//
        ScrollView theScroll2 = new ScrollView(this);
        // Same zero height and weight 1 as the first box, so the three boxes stay equal.
        LinearLayout.LayoutParams theScrollParams2 =
                new LinearLayout.LayoutParams(
                		LinearLayout.LayoutParams.MATCH_PARENT,
						0
                		);
        theScrollParams2.weight=1.0f;
        theScrollParams2.leftMargin = DeviceUtil.scaleToWidth(this, 34f);
        theScrollParams2.rightMargin = DeviceUtil.scaleToWidth(this, 34f);
        theScroll2.setLayoutParams(theScrollParams2);
        theScroll2.setPadding(DeviceUtil.scaleToWidth(this, 24f),
        		DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 24f), DeviceUtil.scaleToHeight(this, 30f));
        theScroll2.setBackgroundResource(R.drawable.box);
        mainLayout.addView(theScroll2);

        //*******************************************************************//
        // HorizontalScrollView (스크롤을 위해)
        //*******************************************************************//
        HorizontalScrollView subScrollLayout2 = new HorizontalScrollView(this);
        FrameLayout.LayoutParams subScrollLayoutParam2 =
        		new FrameLayout.LayoutParams(
        				FrameLayout.LayoutParams.MATCH_PARENT,
        				FrameLayout.LayoutParams.WRAP_CONTENT
        				);
        subScrollLayout2.setLayoutParams(subScrollLayoutParam2);
        theScroll2.addView(subScrollLayout2);
        
        // TermsView
        secondTermsView = new TextView(this);
        // Styled exactly like firstTermsView so the three texts look the same.
        TableRow.LayoutParams secondTermsViewParams =
        		new TableRow.LayoutParams(
        				TableRow.LayoutParams.WRAP_CONTENT,
        				TableRow.LayoutParams.WRAP_CONTENT
        		);
        secondTermsView.setLayoutParams(secondTermsViewParams);
        secondTermsView.setText("");
        secondTermsView.setTextColor(Color.rgb(0x67, 0x67, 0x67));
        secondTermsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        secondTermsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
        secondTermsView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				3f, getResources().getDisplayMetrics()), 1.0f);
        subScrollLayout2.addView(secondTermsView);
        
        
        //*******************************************************************//
		// 세번째 
		//*******************************************************************//
        FrameLayout agreebarLayout3 = new FrameLayout(this);
        // Third group repeats the second exactly, showing the policy_subtit3 label.
        LinearLayout.LayoutParams agreebarLayoutParam3
        	= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
        		);
        agreebarLayoutParam3.leftMargin = DeviceUtil.scaleToWidth(this, 54f);
        agreebarLayoutParam3.rightMargin = DeviceUtil.scaleToWidth(this, 56f);
        agreebarLayoutParam3.topMargin = DeviceUtil.scaleToHeight(this, 23f);
        agreebarLayoutParam3.bottomMargin = DeviceUtil.scaleToHeight(this, 22f);
        agreebarLayout3.setLayoutParams(agreebarLayoutParam3);
        mainLayout.addView(agreebarLayout3);
        
        ImageView lblAgree3 = new ImageView(this);
        FrameLayout.LayoutParams lblAgree3Params
        	= new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 256f),
				DeviceUtil.scaleToWidth(this, 50f)
        		);
        lblAgree3Params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        lblAgree3.setLayoutParams(lblAgree3Params);
        lblAgree3.setImageResource(R.mipmap.policy_subtit3);
        lblAgree3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        agreebarLayout3.addView(lblAgree3);
        
        thirdAgreeCheck
        	= new ToggleButton(this);
        
        FrameLayout.LayoutParams agreeCheckParams3
                = new FrameLayout.LayoutParams(
				DeviceUtil.scaleToWidth(this, 96f),
				DeviceUtil.scaleToWidth(this, 60f)
                );
        agreeCheckParams3.gravity=Gravity.END | Gravity.CENTER_VERTICAL;
        thirdAgreeCheck.setLayoutParams(agreeCheckParams3);
        thirdAgreeCheck.setBackgroundResource(R.drawable.mycheckbox);
        thirdAgreeCheck.setTextOff("");
        thirdAgreeCheck.setTextOn("");
        thirdAgreeCheck.setChecked(false);
        agreebarLayout3.addView(thirdAgreeCheck);

        //*******************************************************************//
        // ScrollView
        //*******************************************************************//
        ScrollView theScroll3 = new ScrollView(this);
        // Weight 1 like the other boxes; changing any one weight alone would make the boxes
        // unequal.
        LinearLayout.LayoutParams theScrollParams3 =
                new LinearLayout.LayoutParams(
                		LinearLayout.LayoutParams.MATCH_PARENT,
						0
                		);
        theScrollParams3.weight=1.0f;
        theScrollParams3.leftMargin = DeviceUtil.scaleToWidth(this, 34f);
        theScrollParams3.rightMargin = DeviceUtil.scaleToWidth(this, 34f);
        theScroll3.setLayoutParams(theScrollParams3);
        theScroll3.setPadding(DeviceUtil.scaleToWidth(this, 24f),
        		DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 24f), DeviceUtil.scaleToHeight(this, 30f));
        theScroll3.setBackgroundResource(R.drawable.box);
        mainLayout.addView(theScroll3);

        //*******************************************************************//
        // HorizontalScrollView (스크롤을 위해)
        //*******************************************************************//
        HorizontalScrollView subScrollLayout3 = new HorizontalScrollView(this);
        FrameLayout.LayoutParams subScrollLayoutParam3 =
        		new FrameLayout.LayoutParams(
        				FrameLayout.LayoutParams.MATCH_PARENT,
        				FrameLayout.LayoutParams.WRAP_CONTENT
        				);
        subScrollLayout3.setLayoutParams(subScrollLayoutParam3);
        theScroll3.addView(subScrollLayout3);
        
        // TermsView
        thirdTermsView = new TextView(this);
        TableRow.LayoutParams thirdTermsViewParams =
        		new TableRow.LayoutParams(
        				TableRow.LayoutParams.WRAP_CONTENT,
        				TableRow.LayoutParams.WRAP_CONTENT
        		);
        thirdTermsView.setLayoutParams(thirdTermsViewParams);
        thirdTermsView.setText("");
        thirdTermsView.setTextColor(Color.rgb(0x67, 0x67, 0x67));
        thirdTermsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        thirdTermsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_normal)));
        thirdTermsView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				3f, getResources().getDisplayMetrics()), 1.0f);
        subScrollLayout3.addView(thirdTermsView);

        
        // LinearLayout
        LinearLayout buttonLayout = new LinearLayout(this);
        // Margins of 34 on every side keep the buttons inset from the boxes above and the screen
        // edge.
        LinearLayout.LayoutParams buttonLayoutParam =
                new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
                );
        buttonLayoutParam.leftMargin = DeviceUtil.scaleToWidth(this, 34f);
        buttonLayoutParam.rightMargin = DeviceUtil.scaleToWidth(this, 34f);
        buttonLayoutParam.topMargin = DeviceUtil.scaleToHeight(this, 34f);
        buttonLayoutParam.bottomMargin = DeviceUtil.scaleToHeight(this, 34f);
        buttonLayout.setLayoutParams(buttonLayoutParam);
        // Turns off baseline alignment so the two weighted buttons are placed by their top edges
        // rather than shifted to line up their text baselines.
        buttonLayout.setBaselineAligned(false);
        mainLayout.addView(buttonLayout);

        // 확인 버튼
        Button btnOK = new Button(this);
        // onClick switches on this id.
        btnOK.setId(R.id.btnOk);
        // Width 0 with weight 1 on both buttons splits the row evenly; the right margin on OK
        // alone leaves the gap between them.
        LinearLayout.LayoutParams btnOKParams =
                new LinearLayout.LayoutParams(
						0,
						DeviceUtil.scaleToHeight(this, 110f)
                );
        btnOKParams.weight = 1.0f;
        btnOKParams.rightMargin = DeviceUtil.scaleToWidth(this,34f);
        btnOK.setLayoutParams(btnOKParams);
        btnOK.setPadding(0, 0, 0, 0);
        btnOK.setBackgroundResource(R.drawable.okbutton);
        btnOK.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        		DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        // Creates a new Typeface from the bundled asset font for this button; Cancel loads the
        // same file again.
        btnOK.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        btnOK.setText("" + new String(new char[]{}));
        btnOK.setGravity(Gravity.CENTER);
        btnOK.setOnClickListener(this);
        // setStateListAnimator exists only from Lollipop on; clearing it drops the default pressed
        // elevation animation, leaving the okbutton drawable states.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btnOK.setStateListAnimator(null);
        }
        buttonLayout.addView(btnOK);
        
        // 취소 버튼
        Button btnCancel = new Button(this);
        // The id lets onClick route this button to the confirmation dialog.
        btnCancel.setId(R.id.btnCancel);
        LinearLayout.LayoutParams btnCancelParams =
                new LinearLayout.LayoutParams(
						0,
						DeviceUtil.scaleToHeight(this, 110f)
                );
        btnCancelParams.weight = 1.0f;
        btnCancel.setLayoutParams(btnCancelParams);
        btnCancel.setPadding(0, 0, 0, 0);
        btnCancel.setBackgroundResource(R.drawable.cancelbutton);
        btnCancel.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        btnCancel.setText("" + new String(new char[]{}));
        btnCancel.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        		DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btnCancel.setStateListAnimator(null);
        }
        buttonLayout.addView(btnCancel);
    }

    /**
     * Checks the toggles in order first, second, third and stops at the first one that is off,
     * showing only that one's message: terms of use, personal information handling policy, or
     * location information collection policy. For example, with only the second off the user sees
     * the privacy-policy message and gets false. Returns true only when all three are on.
     */
    private boolean validateAgreements() {

    	if (firstAgreeCheck.isChecked()==false) {
    		MessageDialog.getInstance().show(this, null, null, "이용약관에 동의해 주시기 바랍니다.");
    		return false;
    	}
    	
    	if (secondAgreeCheck.isChecked()==false) {
    		MessageDialog.getInstance().show(this, null, null, "개인정보 취급방침에 동의해 주시기 바랍니다.");
    		return false;
    	}
    	
    	if (thirdAgreeCheck.isChecked()==false) {
    		MessageDialog.getInstance().show(this, null, null, "위치정보 수집정책에 동의해 주시기 바랍니다.");
    		return false;
    	}

    	return true;
    }
    
    /**
     * Sends the terms lookup: the URL is the server base plus the text EventCode gives for
     * TermsSearch, the packet is built from a new CommonResponse header and an EmptyRequest body,
     * and PostRequestTask posts it with a new TermsHandler. The busy dialog shown first is
     * dismissed in handleTermsResponse's finally block, or in the catch below if building or
     * starting the request throws.
     */
    private void requestTerms() {

    	try {
    	
    		BusyDialog.getInstance().show(this, true);
    		
    		CommonResponse resHeader = new CommonResponse();
    		EmptyRequest reqData = new EmptyRequest();
    		
    		ApiMessage msgObj = new ApiMessage();
    		msgObj.setEventCode(
    				EventCode.TermsSearch.getCode());
    		msgObj.setUrl(AppConstants.getServerUrl() 
    				+ EventCode.getTextByCode(msgObj.getEventCode()));
    		msgObj.buildPacket(resHeader, reqData);
    		
    		// TermsHandler routes a reply with the TermsSearch code to handleTermsResponse.
    		new PostRequestTask().execute(this, new TermsHandler(this), msgObj);

    	} catch (Exception ex) {
    		// If this throws no reply will arrive, so the busy dialog is closed here; the error is
    		// only logged and the terms boxes stay blank.
    		Log.e(logTag,ExceptionFormatter.format(ex));
    		BusyDialog.getInstance().dismiss();
    	}
    }

    /**
     * Same flow as requestTerms, but with the AppDownloadUrl code and a body carrying the company
     * code as groupId; TermsHandler routes its reply to handleDownloadUrlResponse.
     */
    private void requestDownloadUrl() {

    	try {
    	
    		BusyDialog.getInstance().show(this, true);
    		
    		CommonResponse resHeader = new CommonResponse();
    		GroupIdRequest reqData = new GroupIdRequest();
    		reqData.groupId.setValue(AppConstants.getCompanyCode());
    		
    		ApiMessage msgObj = new ApiMessage();
    		msgObj.setEventCode(EventCode.AppDownloadUrl.getCode());
    		msgObj.setUrl(AppConstants.getServerUrl() 
    				+ EventCode.getTextByCode(msgObj.getEventCode()));
    		
    		msgObj.buildPacket(resHeader, reqData);
    		
    		new PostRequestTask().execute(this, new TermsHandler(this), msgObj);

    	} catch (Exception ex) {
    		Log.e(logTag,ExceptionFormatter.format(ex));
    		BusyDialog.getInstance().dismiss();
    	}
    }

    /**
     * A non-Success code shows the server's message with a TermsHandler attached. Otherwise the
     * header is loaded and checked; if handleResult returns false the method stops before any
     * terms are set. On success the body's three terms go into the three views in order. Any
     * exception is only logged, and the finally block dismisses the busy dialog on every path, the
     * early return included.
     */
    private void handleTermsResponse(ApiMessage msgObj) {

    	try {

    		if (msgObj.getCode() != ResultCode.Success.getCode()) {

    			MessageDialog.getInstance().show(this,new TermsHandler(this), null, msgObj.getMessage());

    		} else {

    			// 헤더 처리
    			CommonResponse resHeader = new CommonResponse();
    			// The params map holds the header and body under PageSection keys; each is turned
    			// into a map before loading.
    			resHeader.loadFrom(msgObj.getParams().get(
    					PageSection.HEADER.getKey()).asMap()
    					);
    			if (resHeader.handleResult(this, new TermsHandler(this)) == false) return;

    			// 바디 처리
    			TermsRequest resBody = new TermsRequest();
    			// The body is loaded into a TermsRequest, whose terms1 to terms3 fields hold the
    			// three texts.
    			resBody.loadFrom(msgObj.getParams().get(
    					PageSection.BODY.getKey()).asMap());

    			// 약관 셋팅
    			firstTermsView.setText(resBody.terms1.getValue());
    			secondTermsView.setText(resBody.terms2.getValue());
    			thirdTermsView.setText(resBody.terms3.getValue());
    			
    		}

    	} catch (Exception ex) {
    		Log.e(logTag,ExceptionFormatter.format(ex));
    	} finally {
    		BusyDialog.getInstance().dismiss();
    	}
    }

    /**
     * Opens the Android download URL with an ACTION_VIEW intent and then finishes this activity;
     * an empty URL skips the intent but still finishes. A non-Success code, a failed header check
     * or an exception leaves the activity open, and the busy dialog is dismissed on every path.
     */
    private void handleDownloadUrlResponse(ApiMessage msgObj) {

    	try {

    		if (msgObj.getCode() != ResultCode.Success.getCode()) {

    			MessageDialog.getInstance().show(this, new TermsHandler(this), null, msgObj.getMessage());

    		} else {

    			// 헤더 처리
    			CommonResponse resHeader = new CommonResponse();
    			resHeader.loadFrom(msgObj.getParams().get(
    					PageSection.HEADER.getKey()).asMap()
    					);
    			if (resHeader.handleResult(this, new TermsHandler(this)) == false) return;

    			// 바디 처리
    			AppUrlData resBody = new AppUrlData();
    			resBody.loadFrom(msgObj.getParams().get(
    					PageSection.BODY.getKey()).asMap());

    			if (resBody.androidUrl.getValue().isEmpty() == false) {
    				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(resBody.androidUrl.getValue()));
    				// startActivity throws when no app handles the intent; that lands in the catch
    				// below, so finish is skipped.
    				startActivity( browse );
    			}

    			// Finish runs after the browser intent, so closing this screen does not cancel the
    			// launch.
    			finish(); // 종료
    			
    		}

    	} catch (Exception ex) {
    		Log.e(logTag,ExceptionFormatter.format(ex));
    	} finally {
    		BusyDialog.getInstance().dismiss();
    	}
    }

    /**
     * Reached from the OK button; unless all three toggles are on it stops after the validation
     * message. Otherwise it opens JoinActivity and finishes this one, so going back from the join
     * screen does not return here.
     */
    private void goToJoin() {
    	
        // 유효성체크
        if (validateAgreements() == false) return;
        	
        // 다음 페이지로
        Intent intent = new Intent(this, JoinActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reached only from handleMsgDialogClose, after the cancel confirmation; it replaces this
     * screen with LoginActivity.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    
	/**
	 * Only the two buttons registered in buildLayout reach here. Cancel does not leave directly:
	 * it asks for confirmation with a message flagged AppClose, and leaving happens in
	 * handleMsgDialogClose.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		switch(viewId) {
			case R.id.btnOk:
				{
					goToJoin();
				}
				break;

			case R.id.btnCancel:
				{
					ApiMessage msgObj = new ApiMessage();
					msgObj.setFlags(EventCode.AppClose.getCode());
					ConfirmDialog.getInstance().show(this, new TermsHandler(this), 0, msgObj,
													 "회원가입을 취소 하시겠습니까?");
				}
				break;
		}
	}

	/**
	 * buildLayout must run before requestTerms, because the reply handler writes into the terms
	 * views and validateAgreements reads the toggles that buildLayout creates. The transition
	 * override is applied right after the layout is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 화면 구성
		buildLayout();

		// Animation
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		// 약관 요청
		requestTerms();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back shows the same cancel confirmation as the Cancel button and returns true to consume
		// the key, so the default back handling never finishes the activity; every other key goes
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApiMessage msgObj = new ApiMessage();
			msgObj.setFlags(EventCode.AppClose.getCode());
			ConfirmDialog.getInstance().show(this, new TermsHandler(this), 0, msgObj,
											 "회원가입을 취소 하시겠습니까?");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
