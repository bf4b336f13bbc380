/*
 * Shows a form for requesting a parking plate, where the user enters a recipient name and a
 * shipping address that is then posted to the server. buildLayout builds the whole view tree in
 * code. The zip button opens an address-search activity, and its result fills the read-only zip
 * and address fields; the zip field's tag carries a sequence number that is sent along with the
 * address. The OK button, or the send action on the detail field, runs submitPlate, which
 * validates the form, shows a busy dialog and hands a ShippingAddressRequest and a new
 * PlateHandler to PostRequestTask. PlateHandler routes the request result and dialog-close events
 * back into the activity by their message code, and a successful result shows a confirmation
 * flagged ActivityClose, which handleAlertEvent treats as a request to close.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.ShippingAddressRequest;
import app.net.PostRequestTask;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;

public class PlateActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener
{
    /**
     * Routes Handler messages into the owning activity by comparing msg.what with event codes, and
     * ignores any other code. The obj field is cast to ApiMessage without a type check, so every
     * sender must put an ApiMessage or null there. A fresh instance is created for each request or
     * dialog, and each one holds a direct reference to the activity.
     */
    static class PlateHandler extends Handler {
        private PlateActivity activity = null;

        public PlateHandler(PlateActivity activity) {
            this.activity = activity;
        }


        @Override
        public void handleMessage(Message msg) {
            // Dialog closes and the plate request result each go to their own activity method, so
            // the same handler type can be passed to MessageDialog and to PostRequestTask.
            if( EventCode.AlertDialogClose.getCode() == msg.what ) {
                // alert dialog closed
                activity.handleAlertEvent((ApiMessage) msg.obj);

            } else if( EventCode.MsgDialogClose.getCode() == msg.what ) {
                // message dialog closed
                activity.handleAppCloseEvent((ApiMessage) msg.obj);

            } else if( EventCode.CarPlateAdd.getCode() == msg.what ) {
                // plate add result
                activity.handlePlateAddResult((ApiMessage) msg.obj);
            }
        }
    }


    /**
     * Uses the runtime class name, so a subclass would log under its own name.
     */
    private final String logTag = getClass().getName();
    private final int mode = 1;
    // layout -------------------------------------------
    private FrameLayout rootLayout = null;
    // input fields -------------------------------------
    private EditText nameField = null, zipCodeField = null, detailAddressField = null, addressField = null;


    //---------------------------------------------------------------------------------------------
    private void closeActivity() {
        // The call goes through the overridden finish, so the activity leaves without a transition
        // animation before it is removed from the registry.
        finish();
        ActivityRegistry.getInstance().unregisterActivity(this);
    }


    //---------------------------------------------------------------------------------------------
    private void handleAlertEvent(ApiMessage msg) {
        // alert dialog close message
        if( null == msg )
            return;

        // For a version failure or a logout, this activity closes itself only when no main handler
        // is registered. Otherwise it stays open and passes the event on below. ActivityClose
        // always closes without passing anything on, and any other flag is ignored.
        if( msg.getFlags() == EventCode.AppVersionFail.getCode() ) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                closeActivity();
                return;
            }
        }
        else if( msg.getFlags() == EventCode.AppLogout.getCode() ) {
            if (ActivityRegistry.getInstance().getMainHandler() == null) {
                closeActivity();
                return;
            }
        }
        else if( msg.getFlags() == EventCode.ActivityClose.getCode() ) {
            closeActivity();
            return;
        }
        else {
            return;
        }

        // pass the event on to the main handler
        Message dlgMsg = Message.obtain();
        dlgMsg.what = EventCode.AlertDialogClose.getCode();
        dlgMsg.obj = msg;
        ActivityRegistry.getInstance().getMainHandler().sendMessage(dlgMsg);
    }


    //---------------------------------------------------------------------------------------------
    private void handleAppCloseEvent(ApiMessage msg) {
        // Closes only when the message reports success and carries the AppClose flag; failing
        // either check leaves the activity open.
        if( null == msg )
            return;
        if( msg.getCode() != ResultCode.Success.getCode() )
            return;

        if( msg.getFlags() == EventCode.AppClose.getCode() )
            closeActivity();
    }




    //---------------------------------------------------------------------------------------------
    private boolean validateInput() {

        // Checks name, zip code and detail address in that order and reports only the first empty
        // one, so the user sees at most one dialog per attempt. The address field is not checked
        // separately, because it is filled together with the zip code by the search result. Text
        // made only of spaces counts as filled in.
        View v;

        if( nameField.getText() == null || nameField.getText().toString().isEmpty() ) {
            v = nameField;
            MessageDialog.getInstance().show(this, null, null, "수취인 이름을 입력해 주시기 바랍니다.");
        }
        else if( zipCodeField.getText() == null || zipCodeField.getText().toString().isEmpty() ) {
            v = zipCodeField;
            MessageDialog.getInstance().show(this, null, null, "배송받을 주소를 입력해 주시기 바랍니다.");
        }
        else if( detailAddressField.getText() == null || detailAddressField.getText().toString().isEmpty() ) {
            v = detailAddressField;
            MessageDialog.getInstance().show(this, null, null, "상세주소를 입력해 주시기 바랍니다.");
        }
        else
            return true;

        // Moves focus to the field that failed so the user knows which entry to fix.
        v.requestFocus();
        return false;
    }



    //---------------------------------------------------------------------------------------------
    private void submitPlate() {

        // Any exception thrown while building or sending the request is logged, and the busy
        // dialog is dismissed so the screen does not stay blocked.
        try {
            if( !validateInput() )
                return;

            // show busy dialog
            BusyDialog.getInstance().show(this, true);

            // build common header
            CommonResponse common = new CommonResponse();
            // build body
            ShippingAddressRequest         reg = new ShippingAddressRequest();
            reg.userIdx.setValue( UserSettings.getInstance().getUserIdx() );
            reg.receiverName.setValue( nameField.getText().toString() );
            reg.zipCode.setValue( String.format("", zipCodeField.getText().toString()) );
            // The tag is set in onActivityResult together with the zip text, so once validation
            // has confirmed that the zip code is not empty, the tag holds the search result's SEQ
            // as a decimal string (0 if that extra was absent).
            reg.zipSeq.setValue( Integer.parseInt(zipCodeField.getTag().toString()) );
            // The base address from the search result, which the user cannot edit, is sent apart
            // from the free-text detail address below.
            reg.zipAddr.setValue( addressField.getText().toString() );
            reg.addr.setValue( detailAddressField.getText().toString() );

            // make api message
            ApiMessage      msg = new ApiMessage();
            // The event code both selects the URL path and marks the request, so its result can be
            // matched to the CarPlateAdd branch of PlateHandler.
            msg.setEventCode(EventCode.CarPlateAdd.getCode());
            // The URL is the server base plus the text registered for the event code, with nothing
            // added between them.
            msg.setUrl( AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()) );

            // Packs the common header and the request body into one packet on the message before
            // it is sent.
            msg.buildPacket( common, reg );
            // The handler passed here is the one whose CarPlateAdd branch leads to
            // handlePlateAddResult.
            new PostRequestTask().execute( this, new PlateHandler(this), msg );
        }
        catch(Exception ex) {
            Log.e(logTag, ExceptionFormatter.format( ex ) );
            // dismiss busy dialog
            BusyDialog.getInstance().dismiss();
        }
    }


    //---------------------------------------------------------------------------------------------
    private void handlePlateAddResult(ApiMessage msg) {
        // A failure code shows the server's message, with the original ApiMessage attached so that
        // closing the dialog reaches PlateHandler with it. On success the header section of the
        // response is loaded into a CommonResponse, and the confirmation appears only when
        // handleResult returns true.
        try {

            if( msg.getCode() != ResultCode.Success.getCode() ) {
                // show error message
                MessageDialog.getInstance().show(this, new PlateHandler(this), msg, msg.getMessage());
            }
            else {
                CommonResponse common = new CommonResponse();
                // Reads the header part of the response params, keyed by PageSection.HEADER, as a
                // map; any exception here is caught below.
                common.loadFrom( msg.getParams().get(PageSection.HEADER.getKey()).asMap() );

                if( common.handleResult(this, new PlateHandler(this)) ) {
                    // close this activity once the dialog is dismissed
                    msg = new ApiMessage();
                    // A new message is used so that closing the confirmation carries only the
                    // ActivityClose flag, which handleAlertEvent answers by closing this screen.
                    msg.setFlags(EventCode.ActivityClose.getCode());
                    MessageDialog.getInstance().show(this, new PlateHandler(this), msg, "주차 번호판이 신청됐습니다.\n번호판은 매주 수요일 또는 금요일 일괄 배송됩니다.");
                }
            }
        }
        catch(Exception ex) {
            // Errors are only logged; the finally block still removes the busy dialog on every
            // path.
            Log.e(logTag, ExceptionFormatter.format( ex ) );
        }
        finally {
            // dismiss busy dialog
            BusyDialog.getInstance().dismiss();
        }
    }



    //---------------------------------------------------------------------------------------------
    public void finish() {
        // Suppresses the exit animation; onCreate does the same for the opening, so the popup
        // appears and disappears without a transition.
        super.finish();
        overridePendingTransition(0,0);
    }


    //---------------------------------------------------------------------------------------------
    public void buildLayout() {

        // Builds the whole screen in code: a root frame with the popup background, a centred
        // column holding a header box and a content box, then the comment text, a divider, the
        // name field, the zip row, the address fields, a second divider and the button row. Most
        // sizes go through DeviceUtil's width or height scaling, so spacing follows the screen
        // size.
        Resources res = getResources();

        // background layout
        rootLayout = new FrameLayout(this);
        LinearLayout.LayoutParams rootLayout_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayout_lp);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        // The root is attached first, and children are added to it afterwards.
        setContentView(rootLayout);

        //-----------------------------------------------------------------------------------------
        // content layout
        LinearLayout centerLayout = new LinearLayout(this);
        // Full width minus scaled side margins, with height taken from the content and the column
        // centred in the frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT );
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = DeviceUtil.scaleToWidth(this, 34.0f);
        lp.rightMargin = DeviceUtil.scaleToWidth(this, 34.0f);
        lp.topMargin = DeviceUtil.scaleToHeight(this, 34.0f);
        lp.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0f);
        centerLayout.setLayoutParams(lp);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(centerLayout);


        //-----------------------------------------------------------------------------------------
        // header box
        FrameLayout header = new FrameLayout(this);
        LinearLayout.LayoutParams header_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(header_lp);
        header.setBackgroundResource(R.drawable.header_box);
        centerLayout.addView(header);
        header.setPadding(DeviceUtil.scaleToWidth(this, 46.0f), DeviceUtil.scaleToHeight(this, 30.0f),
                DeviceUtil.scaleToWidth(this, 34.0f), DeviceUtil.scaleToHeight(this, 24.0f));

        // header text
        TextView headerText = new TextView(this);
        FrameLayout.LayoutParams header_text_lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        header_text_lp.bottomMargin = DeviceUtil.scaleToHeight(this, 10.0f);
        header_text_lp.gravity = Gravity.BOTTOM | Gravity.START;
        headerText.setLayoutParams(header_text_lp);
        headerText.setText("");
        headerText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        // The dimension resource is read in pixels, truncated to int and scaled by screen width.
        // The unit is COMPLEX_UNIT_PX, so the TextView does not apply density scaling again.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_button)));
        headerText.setTypeface(null, Typeface.BOLD);
        header.addView(headerText);

        // header image
        ImageView headerImage = new ImageView(this);
        // Fixed scaled box anchored at the bottom end of the header; FIT_END keeps the image's
        // aspect ratio and aligns it to that corner.
        FrameLayout.LayoutParams header_image_lp = new FrameLayout.LayoutParams( DeviceUtil.scaleToWidth(this, 196.0f), DeviceUtil.scaleToHeight(this, 132.0f) );
        header_image_lp.gravity = Gravity.END | Gravity.BOTTOM;
        headerImage.setLayoutParams(header_image_lp);
        headerImage.setImageResource(R.mipmap.box_text);
        headerImage.setScaleType(ImageView.ScaleType.FIT_END);
        header.addView(headerImage);


        //-----------------------------------------------------------------------------------------
        // content box
        LinearLayout contentBox = new LinearLayout(this);
        LinearLayout.LayoutParams content_box_lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        contentBox.setLayoutParams(content_box_lp);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setBackgroundResource(R.drawable.content_box);
        centerLayout.addView(contentBox);
        contentBox.setPadding(DeviceUtil.scaleToWidth(this, 46.0f), DeviceUtil.scaleToHeight(this, 34.0f),
                DeviceUtil.scaleToWidth(this, 46.0f), DeviceUtil.scaleToHeight(this, 32.0f));

        // comment text
        TextView commentText = new TextView(this);
        LinearLayout.LayoutParams commentText_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commentText_lp.gravity = Gravity.CENTER;
        commentText.setLayoutParams(commentText_lp);
        commentText.setText("주차번호판은 최초 1회에 한해 무료로 보내 드립니다.");
        commentText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_normal)));
        contentBox.addView(commentText);

        // spacer
        GradientDrawable dividerShape = new GradientDrawable();
        dividerShape.setShape(GradientDrawable.RECTANGLE);
        dividerShape.setColor(Color.rgb(0xED, 0xED, 0xED));
        // A 2-unit-high bar with equal scaled gaps above and below; these params are reused by the
        // second divider.
        LinearLayout.LayoutParams vertSpacer_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2.0f));
        vertSpacer_lp.topMargin = DeviceUtil.scaleToHeight(this, 34.0f);
        vertSpacer_lp.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0f);
        ImageView spacer = new ImageView(this);
        spacer.setLayoutParams(vertSpacer_lp);
        spacer.setImageDrawable(dividerShape);
        spacer.setScaleType(ImageView.ScaleType.FIT_XY);
        contentBox.addView(spacer);

        // name field
        nameField = new EditText(this);
        LinearLayout.LayoutParams nameField_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameField_lp.gravity = Gravity.CENTER_VERTICAL;
        nameField.setLayoutParams(nameField_lp);
        nameField.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
                DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
        nameField.setBackgroundResource(R.drawable.myedit);
        nameField.setHint("");
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Private IME options are only read by input methods that recognise this string; others
        // ignore it.
        nameField.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_normal)));
        nameField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        // Prefilled with the stored user name, so the name check in validateInput passes unless
        // the user clears it.
        nameField.setText(UserSettings.getInstance().getUserName());
        InputFilter[] filterArray = new InputFilter[1];
        // Caps the recipient name at 40 characters; longer input is cut off as it is typed.
        filterArray[0] = new InputFilter.LengthFilter(40);
        nameField.setFilters(filterArray);
        contentBox.addView(nameField);


        // address wrapper
        LinearLayout addressWrapper = new LinearLayout(this);
        LinearLayout.LayoutParams addressWrapper_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressWrapper_lp.topMargin = DeviceUtil.scaleToHeight(this, 22.0f);
        addressWrapper_lp.bottomMargin = DeviceUtil.scaleToHeight(this, 22.0f);
        addressWrapper.setLayoutParams(addressWrapper_lp);
        addressWrapper.setOrientation(LinearLayout.HORIZONTAL);
        contentBox.addView(addressWrapper);

        // zip code layout - edit
        zipCodeField = new EditText(this);
        // Zero width with weight 1, matched by the zip button's weight, splits the row in half,
        // less the 12-unit gap on this field's right.
        LinearLayout.LayoutParams zipCodeField_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        zipCodeField_lp.weight = 1.0f;
        zipCodeField_lp.rightMargin = DeviceUtil.scaleToWidth(this, 12.0f);
        zipCodeField_lp.gravity = Gravity.CENTER_VERTICAL;
        zipCodeField.setLayoutParams(zipCodeField_lp);
        zipCodeField.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
                DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
        zipCodeField.setBackgroundResource(R.drawable.myedit);
        zipCodeField.setHint("");
        zipCodeField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        zipCodeField.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        zipCodeField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_normal)));
        zipCodeField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        zipCodeField.setText("");
        // Disabled and not focusable, so the user cannot type here; the text changes only when
        // onActivityResult fills in a search result.
        zipCodeField.setEnabled(false);
        zipCodeField.setFocusable(false);
        zipCodeField.setGravity(Gravity.CENTER);
        addressWrapper.addView(zipCodeField);

        // zip code layout - button
        Button zipCodeButton = new Button(this);
        // The id is what onClick switches on to open the address search.
        zipCodeButton.setId( R.id.btnZipCode );
        LinearLayout.LayoutParams zipCodeButton_lp = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT );
        zipCodeButton_lp.weight = 1.0f;
        zipCodeButton_lp.gravity = Gravity.CENTER_VERTICAL;
        zipCodeButton.setLayoutParams(zipCodeButton_lp);
        zipCodeButton.setPadding(0, 0, 0, 0);
        zipCodeButton.setBackgroundResource(R.drawable.okbutton );
        zipCodeButton.setText("");
        zipCodeButton.setTextColor(Color.rgb(255, 255, 255));
        zipCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_button)));
        zipCodeButton.setGravity(Gravity.CENTER);
        zipCodeButton.setOnClickListener(this);
        // Removing the state list animator drops the default press elevation animation of buttons;
        // the method exists only from API 21, hence the version check.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            zipCodeButton.setStateListAnimator(null);
        addressWrapper.addView(zipCodeButton);


        // address field
        addressField = new EditText(this);
        LinearLayout.LayoutParams addressField_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressField.setLayoutParams(addressField_lp);
        addressField.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
                DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
        addressField.setBackgroundResource(R.drawable.myedit);
        addressField.setHint("");
        addressField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        addressField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
        addressField.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        addressField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_normal)));
        addressField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        addressField.setText("");
        // Read-only like the zip field, so the base address can only come from the search result.
        addressField.setEnabled(false);
        addressField.setFocusable(false);
        contentBox.addView(addressField);

        // detail address field
        detailAddressField = new EditText(this);
        LinearLayout.LayoutParams detailAddressField_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailAddressField_lp.topMargin = DeviceUtil.scaleToHeight(this, 22.0f);
        detailAddressField.setLayoutParams(detailAddressField_lp);
        detailAddressField.setPadding(DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f),
                DeviceUtil.scaleToWidth(this, 15.0f), DeviceUtil.scaleToHeight(this, 10.0f));
        detailAddressField.setBackgroundResource(R.drawable.myedit);
        detailAddressField.setHint("");
        // The send action on this last field, together with the listener below, lets the keyboard
        // submit the form through onEditorAction.
        detailAddressField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        detailAddressField.setOnEditorActionListener(this);
        detailAddressField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
        detailAddressField.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        detailAddressField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_normal)));
        detailAddressField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        detailAddressField.setText("");
        contentBox.addView(detailAddressField);

        // spacer
        ImageView spacer2 = new ImageView(this);
        // Reuses the first divider's layout params and drawable, so both dividers stay identical.
        spacer2.setLayoutParams( vertSpacer_lp );
        spacer2.setImageDrawable(dividerShape);
        spacer2.setScaleType(ImageView.ScaleType.FIT_XY);
        contentBox.addView(spacer2);


        // button layout
        LinearLayout buttonLayout = new LinearLayout(this);
        LinearLayout.LayoutParams buttonLayout_lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonLayout_lp);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentBox.addView(buttonLayout);

        // ok button
        Button okButton = new Button(this);
        okButton.setId( R.id.btnOk );
        // Fixed scaled height of 110; weight 1 shares the row equally with the cancel button,
        // leaving a 20-unit gap.
        LinearLayout.LayoutParams okButton_lp = new LinearLayout.LayoutParams( 0, DeviceUtil.scaleToHeight(this, 110.0f) );
        okButton_lp.weight = 1.0f;
        okButton_lp.rightMargin = DeviceUtil.scaleToHeight(this, 20.0f);
        okButton.setLayoutParams(okButton_lp);
        okButton.setPadding(0, 0, 0, 0);
        okButton.setBackgroundResource(R.drawable.okbutton );
        // Loads the icon font from the app's assets for this button; the cancel button loads its
        // own copy below.
        Typeface font = Typeface.createFromAsset( getAssets(), "fontawesome-webfont.ttf" );
        okButton.setTypeface(font, Typeface.BOLD);
        okButton.setText( new String(new char[]{}) + "" );
        okButton.setTextColor(Color.rgb(255, 255, 255));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_button)));
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnClickListener(this);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            okButton.setStateListAnimator(null);
        buttonLayout.addView(okButton);

        // cancel button
        Button cancelButton = new Button(this);
        cancelButton.setId( R.id.btnCancel );
        LinearLayout.LayoutParams cancelButton_lp = new LinearLayout.LayoutParams( 0, DeviceUtil.scaleToHeight(this, 110.0f) );
        cancelButton_lp.weight = 1.0f;
        cancelButton.setLayoutParams(cancelButton_lp);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setBackgroundResource(R.drawable.cancelbutton );
        cancelButton.setTypeface(Typeface.createFromAsset( getAssets(), "fontawesome-webfont.ttf" ), Typeface.BOLD);
        cancelButton.setText( new String(new char[]{}) + "" );
        cancelButton.setTextColor(Color.rgb(255, 255, 255));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) res.getDimension(R.dimen.font_size_button)));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(this);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            cancelButton.setStateListAnimator(null);
        buttonLayout.addView(cancelButton);
    }

    //---------------------------------------------------------------------------------------------
    public void openZipCodeSearch() {
        // Request code 1 is the only code onActivityResult acts on.
        Intent intent = new Intent(this, DaumWebViewActivity.class);
        startActivityForResult(intent, 1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result from request 1 changes the form; a cancelled search leaves the
        // fields as they were.
        if( requestCode == 1 && resultCode == RESULT_OK ) {
            // Dashes are removed, so a code such as 123-45 is stored as 12345.
            String zipCode = data.getStringExtra("ZIP_CODE").replaceAll("-", "");
            zipCodeField.setText(zipCode);
            // The integer SEQ, or 0 when absent, is kept as a string in the tag, and submitPlate
            // parses it back with Integer.parseInt.
            zipCodeField.setTag(Integer.toString(data.getIntExtra("SEQ", 0)));
            // The two address parts are joined with no separator, so A and B become AB.
            addressField.setText(data.getStringExtra("ADDRESS") + data.getStringExtra("EXTRA_ADDRESS"));
        }
        // The superclass is still called for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }



    //---------------------------------------------------------------------------------------------
    public void onClick( View v ) {

        // Only the three ids given in buildLayout are handled; clicks from any other view do
        // nothing.
        switch ( v.getId() ) {
            case R.id.btnOk:
                submitPlate();
                break;
            case R.id.btnCancel:
                closeActivity();
                break;
            case R.id.btnZipCode:
                openZipCodeSearch();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is built right after the superclass setup, so every field exists before any
        // listener or result callback can use it.
        super.onCreate(savedInstanceState);

        // setup UI
        buildLayout();

        // open without transition animation
        overridePendingTransition(0, 0);
    }


    /**
     * Consumes every key, including back, so the screen can only be left through cancel, a dialog
     * result or a successful request.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume every key, including back
        return true;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action submits. The method returns false even then, so the event is
        // reported as not consumed.
        if (actionId == EditorInfo.IME_ACTION_SEND)
            submitPlate();
        return false;
    }
}
