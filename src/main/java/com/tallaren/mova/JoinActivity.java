/*
 * Runs the sign-up screen: it builds its whole view tree in code, checks the typed account
 * details, posts a join request, then optionally uploads a chosen profile photo and records it on
 * the account before moving to the login screen. Every server reply and every dialog close comes
 * back through MessageHandler, which dispatches on the message's what code to one result method.
 * The main chain is join, onJoinResult, uploadPhoto, onUploadResult, modifyProfile,
 * onProfileModifyResult and goToLogin, and each step starts the next only after a successful
 * reply. photoUri and photoPath are shared across those steps. onJoinResult must store the new
 * user index in UserSettings before uploadPhoto and modifyProfile read it back. The cancel button
 * and the back key both open a confirmation tagged with the AppClose flag, which onMsgDialogClose
 * answers by returning to login.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.dialog.BusyDialog;
import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.dialog.UploadProgressDialog;
import app.model.EventCode;
import app.model.LoginProvider;
import app.model.MovaSound;
import app.model.Platform;
import app.model.PageSection;
import app.model.ProfileImageType;
import app.model.ResultCode;
import app.model.SaveOption;
import app.model2.AppUrlData;
import app.model2.CommonResponse;
import app.model2.GroupIdRequest;
import app.model2.SaveFileRequest;
import app.model2.UploadTypeRequest;
import app.model2.UserIdxQueryRequest;
import app.model2.UserJoinRequest;
import app.model2.UserProfileRequest;
import app.net.PostRequestTask;
import app.util.DeviceInfo;
import app.util.DeviceUtil;
import app.util.FileUtil;
import app.util.PermissionHelper;
import app.util.SdCardUtils;
import app.util.log.ExceptionFormatter;
import app.util.format.NumberFormatter;

/**
 * Implements OnClickListener so that the camera icon and both buttons share one onClick, which
 * dispatches on the view id.
 */
public class JoinActivity extends Activity implements View.OnClickListener {
    /**
     * Runtime class name, used as the log tag for every Log.e call in this class.
     */
    private final String tag = getClass().getName();

    private final int zeroValue = 0;    

    public final int defaultValue = zeroValue + 1;

    /**
     * Content URI of the gallery image picked for the profile. Null means no photo was chosen, and
     * uploadPhoto then goes straight to login. It is set by setPhotoUri and cleared once an upload
     * reply succeeds.
     */
    private Uri photoUri = null;
    /**
     * Path of the scaled temporary JPEG that uploadPhoto writes. onUploadResult deletes it in its
     * finally block, and uploadPhoto deletes it in its catch.
     */
    private String photoPath = "";
    /**
     * The input fields are created in buildLayout and read by validateInput, join and
     * onJoinResult. They stay null until buildLayout has run.
     */
    private EditText idField = null;
    private EditText passwordField = null;
    private EditText passwordConfirmField = null;
    private EditText nameField = null;
    private EditText phoneField = null;
    private EditText subPhoneField = null;
    private ImageView photoView = null;
    /**
     * Sent in the di field of the join request. It holds "0" throughout this class.
     */
    private String agreeFlag = "0";
    /**
     * Uptime in milliseconds of the last accepted OK press. It starts at 0, so the first press
     * passes once uptime exceeds 2000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Routes messages posted by request tasks and dialogs back to the activity: msg.what picks the
     * result method and msg.obj is cast to ApiMessage. A new instance is created for each request
     * or dialog. The no-argument Handler constructor binds it to the Looper of the calling thread,
     * which is the main thread here.
     */
    static class MessageHandler extends Handler {
        /**
         * Strong reference to the owning activity, assigned once in the constructor.
         */
        private JoinActivity activity = null;

        public MessageHandler(JoinActivity objActivity) {
            super();

            activity = objActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // A what code not matched by any branch is ignored. onAlertDialogClose,
            // onMsgDialogClose and onUploadResult return early on a null obj; the other three
            // result methods do not check for null.
            if (EventCode.AlertDialogClose.getCode() == msg.what) {
                activity.onAlertDialogClose((ApiMessage)msg.obj);
            } else if (EventCode.MsgDialogClose.getCode() == msg.what) {
                activity.onMsgDialogClose((ApiMessage)msg.obj);
            } else if (EventCode.AppDownloadUrl.getCode() == msg.what) {
                activity.onDownloadUrlResult((ApiMessage)msg.obj);
            } else if (EventCode.UserJoin.getCode() == msg.what) {
                activity.onJoinResult((ApiMessage)msg.obj);
            } else if (EventCode.UploadDialogClose.getCode() == msg.what) {
                activity.onUploadResult((ApiMessage)msg.obj);
            } else if (EventCode.ProfileModify.getCode() == msg.what) {
                activity.onProfileModifyResult((ApiMessage)msg.obj);
            }
         }
    }

    /************************************************************
     * JoinActivity::onAlertDialogClose => 경고창 닫기
     * 
     * @param objData => 전문
     * @return 없음
    ************************************************************/
    private void onAlertDialogClose(ApiMessage objData) {
        if (null == objData) {
            return;
        }

        // The flags value on the closed alert picks the follow-up. AppVersionFail calls
        // requestAppDownloadUrl, AppLogout finishes the screen, and PermissionGranted runs the
        // permission request again. Any other flag does nothing.
        if (objData.getFlags() == EventCode.AppVersionFail.getCode()) {
            requestAppDownloadUrl();
        } else if (objData.getFlags() == EventCode.AppLogout.getCode()) {
            finish();
        } else if (objData.getFlags() == EventCode.PermissionGranted.getCode()) {
            PermissionHelper permissionHelper = new PermissionHelper();

            permissionHelper.requestAppPermissions(JoinActivity.this);
        }
    }

   /************************************************************
    * JoinActivity::onMsgDialogClose => 메시지창 닫기
    * 
    * @param objData => 전문
    * @return 없음
   ************************************************************/
    private void onMsgDialogClose(ApiMessage objData) {
        if (null == objData) {
            return;
        }

        // Only a success code together with the AppClose flag acts. The cancel button and the back
        // key both attach AppClose to their confirmation dialog, so confirming either one can end
        // here and leave for the login screen.
        if (objData.getCode() != ResultCode.Success.getCode()) {
            return;
        }

        if (objData.getFlags() == EventCode.AppClose.getCode()) {
            goToLogin();

            finish();
        }
    }

    /************************************************************
     * JoinActivity::buildLayout => 레이아웃 생성
     * 
     * @return 없음
    ************************************************************/
    private void buildLayout() {
        // Builds the screen top to bottom: title image, weighted spacer, photo stack, second
        // weighted spacer, then the input column with its fields, dividers and button row. Sizes
        // are passed through the DeviceUtil scaling helpers before they are used as pixel sizes.
        LinearLayout.LayoutParams layoutParams = null;
        FrameLayout.LayoutParams frameParams = null;
        LinearLayout buttonRow = null;
        TextView spacer = null;
        ImageView imageView = null;
        GradientDrawable drawable = null;
        InputFilter[] filter = null;
        LinearLayout inputLayout = null;
        FrameLayout pictureFrame = null;
        Button button = null;
        
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setId(R.id.ContentView);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.MATCH_PARENT);
        
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        
        setContentView(mainLayout);

        imageView = new ImageView(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               DeviceUtil.scaleToWidth(this, 388.0F),
                               DeviceUtil.scaleToWidth(this, 36.0F));
        
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The top-margin dimension is read in pixels, truncated to int, and then passed through
        // scaleToHeight.
        layoutParams.topMargin = DeviceUtil.scaleToHeight(this, (int)getResources().getDimension(R.dimen.top_margin));
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.mipmap.join_tit);
        imageView.setScaleType(ScaleType.FIT_CENTER);
        mainLayout.addView(imageView);

        spacer = new TextView(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // Both spacers use wrap_content height with a weight, and no other child of mainLayout has
        // a weight. Leftover vertical space therefore splits 78:80 between them. For example, 316
        // px left over gives 156 px above the photo and 160 px below it.
        layoutParams.weight = 78;
        spacer.setLayoutParams(layoutParams);
        mainLayout.addView(spacer);
  
        // Children of a FrameLayout draw in the order they are added. The 282-unit mask therefore
        // covers the 250-unit photo, and the 82-unit camera icon sits on top in the end-bottom
        // corner.
        pictureFrame = new FrameLayout(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.WRAP_CONTENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.gravity = Gravity.CENTER;
        pictureFrame.setLayoutParams(layoutParams);
        mainLayout.addView(pictureFrame);
        
        // Kept in a field because two later methods use it. setPhotoUri swaps its image, and
        // uploadPhoto reads its position and size to place the upload dialog.
        photoView = new ImageView(this);

        frameParams = new FrameLayout.LayoutParams(
                               DeviceUtil.scaleToWidth(this, 250.0F),
                               DeviceUtil.scaleToWidth(this, 250.0F));
        
        frameParams.gravity = Gravity.CENTER;
        photoView.setLayoutParams(frameParams);
        photoView.setImageResource(R.mipmap.noimage);
        // CENTER_CROP fills the square and crops whatever part of the picked image does not fit.
        photoView.setScaleType(ScaleType.CENTER_CROP);
        pictureFrame.addView(photoView);
        
        imageView = new ImageView(this);
        imageView.setId(R.id.imgPictureCorver);
        
        frameParams = new FrameLayout.LayoutParams(
                               DeviceUtil.scaleToWidth(this, 282.0F),
                               DeviceUtil.scaleToWidth(this, 282.0F));
        
        frameParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(frameParams);
        imageView.setImageResource(R.mipmap.btn_picture_mask);
        imageView.setScaleType(ScaleType.FIT_CENTER);
        pictureFrame.addView(imageView);
        
        imageView = new ImageView(this);
        imageView.setId(R.id.imgCarmera);
        
        frameParams = new FrameLayout.LayoutParams(
                               DeviceUtil.scaleToWidth(this, 82.0F),
                               DeviceUtil.scaleToWidth(this, 82.0F));
        
        frameParams.gravity = Gravity.END | Gravity.BOTTOM;
        imageView.setLayoutParams(frameParams);
        imageView.setImageResource(R.mipmap.btn_picture_camera);
        imageView.setScaleType(ScaleType.FIT_CENTER);
        // Only the camera icon gets the click listener, so tapping the photo itself does not open
        // the gallery.
        imageView.setOnClickListener(this);
        pictureFrame.addView(imageView);
        
        spacer = new TextView(this);

        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 80;
        spacer.setLayoutParams(layoutParams);
        mainLayout.addView(spacer);
        
        // The input column uses side margins of 62 and a bottom margin of 34 scaled units. It
        // holds every field, both dividers and the button row.
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.leftMargin = DeviceUtil.scaleToWidth(this, 62.0F);
        layoutParams.rightMargin = DeviceUtil.scaleToWidth(this, 62.0F);
        layoutParams.bottomMargin = DeviceUtil.scaleToWidth(this, 34.0F);
        
        inputLayout = new LinearLayout(this);
        inputLayout.setLayoutParams(layoutParams);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(inputLayout);
        
        idField = new EditText(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
        idField.setLayoutParams(layoutParams);
        idField.setPadding(DeviceUtil.scaleToWidth(this, 15.0F),
                           DeviceUtil.scaleToHeight(this, 10.0F),
                           DeviceUtil.scaleToWidth(this, 15.0F),
                           DeviceUtil.scaleToHeight(this, 10.0F));
        
        idField.setBackgroundResource(R.drawable.myedit);
        idField.setHint("");
        idField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The id field uses the person-name text variation and a 30-character LengthFilter. The
        // filter silently drops extra typed or pasted characters rather than reporting them.
        idField.setInputType(InputType.TYPE_CLASS_TEXT | 
                                      InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        
        // Private IME options are free-form hints. Only keyboards that understand the string act
        // on it; others ignore it.
        idField.setPrivateImeOptions("defaultInputmode=english;symbol=true");
        idField.setTextSize(TypedValue.COMPLEX_UNIT_PX ,
                            DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                        .getDimension(R.dimen.font_size_normal)));
        
        idField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        idField.setText("");
        
        // Each field gets a fresh one-element filter array. setFilters replaces any filters the
        // EditText already had.
        filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(30);

        idField.setFilters(filter);
        inputLayout.addView(idField);

        passwordField = new EditText(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
        passwordField.setLayoutParams(layoutParams);
        passwordField.setPadding(DeviceUtil.scaleToWidth(this, 15.0F),
                                 DeviceUtil.scaleToHeight(this, 10.0F),
                                 DeviceUtil.scaleToWidth(this, 15.0F),
                                 DeviceUtil.scaleToHeight(this, 10.0F));
        
        passwordField.setBackgroundResource(R.drawable.myedit);
        passwordField.setHint("");
        passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The password variation masks typed characters. The confirmation field below repeats the
        // same setup so that validateInput can compare the two texts.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | 
                                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        passwordField.setPrivateImeOptions("defaultInputmode=english;symbol=true");
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                  DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                              .getDimension(R.dimen.font_size_normal)));
        
        passwordField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        passwordField.setText("");
        
        filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(30);

        passwordField.setFilters(filter);
        inputLayout.addView(passwordField);

        passwordConfirmField = new EditText(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
        passwordConfirmField.setLayoutParams(layoutParams);
        passwordConfirmField.setPadding(DeviceUtil.scaleToWidth(this, 15.0F),
                                        DeviceUtil.scaleToHeight(this, 10.0F),
                                        DeviceUtil.scaleToWidth(this, 15.0F),
                                        DeviceUtil.scaleToHeight(this, 10.0F));
        
        passwordConfirmField.setBackgroundResource(R.drawable.myedit);
        passwordConfirmField.setHint("비밀번호 확인");
        passwordConfirmField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordConfirmField.setInputType(InputType.TYPE_CLASS_TEXT | 
                                                     InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        passwordConfirmField.setPrivateImeOptions("defaultInputmode=english;symbol=true");
        passwordConfirmField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                         DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                                     .getDimension(R.dimen.font_size_normal)));
        
        passwordConfirmField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        passwordConfirmField.setText("");
        
        filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(30);

        passwordConfirmField.setFilters(filter);
        inputLayout.addView(passwordConfirmField);

        // The name field has a 40-character cap, and validateInput later requires at least 2
        // characters.
        nameField = new EditText(this);
        nameField.setId(R.id.editName);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
        nameField.setLayoutParams(layoutParams);
        nameField.setPadding(DeviceUtil.scaleToWidth(this, 15.0F),
                       DeviceUtil.scaleToHeight(this, 10.0F),
                       DeviceUtil.scaleToWidth(this, 15.0F),
                       DeviceUtil.scaleToHeight(this, 10.0F));
        
        nameField.setBackgroundResource(R.drawable.myedit);
        nameField.setHint("");
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | 
                               InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        
        nameField.setPrivateImeOptions("defaultInputmode=korea;symbol=true");
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                          .getDimension(R.dimen.font_size_normal)));
        
        nameField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        nameField.setText("");
        
        filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(40);

        nameField.setFilters(filter);
        inputLayout.addView(nameField);

        phoneField = new EditText(this);
        phoneField.setId(R.id.editPhone);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
        phoneField.setLayoutParams(layoutParams);
        phoneField.setPadding(DeviceUtil.scaleToWidth(this, 15.0F),
                         DeviceUtil.scaleToHeight(this, 10.0F),
                         DeviceUtil.scaleToWidth(this, 15.0F),
                         DeviceUtil.scaleToHeight(this, 10.0F));
        
        phoneField.setBackgroundResource(R.drawable.myedit);
        phoneField.setHint("");
        phoneField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The phone field uses the phone input class. Its 20-character cap applies to whatever
        // format is typed, and validateInput checks the format with DeviceUtil.isMobileNumber.
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE | 
                                           InputType.TYPE_TEXT_VARIATION_PHONETIC);
        
        phoneField.setPrivateImeOptions("defaultInputmode=english;symbol=true");
        phoneField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                           .getDimension(R.dimen.font_size_normal)));
        
        phoneField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        // Prefilled from DeviceInfo.getPhoneNumber. The user can still edit it before joining.
        phoneField.setText(DeviceInfo.getPhoneNumber(this));
        
        filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(20);

        phoneField.setFilters(filter);
        inputLayout.addView(phoneField);

        // One grey rectangle drawable fills both 2-unit-high divider lines under the phone fields,
        // stretched to size by FIT_XY.
        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);    
        drawable.setColor(Color.rgb(237, 237, 237));

        imageView = new ImageView(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               DeviceUtil.scaleToHeight(this, 2.0F));
        
        layoutParams.topMargin = DeviceUtil.scaleToHeight(this, 10.0F);
        layoutParams.bottomMargin = DeviceUtil.scaleToWidth(this, 30.0F);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        inputLayout.addView(imageView);        

        // Optional second contact. When left empty, validateInput skips it and join sends an empty
        // string.
        subPhoneField = new EditText(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.bottomMargin = DeviceUtil.scaleToHeight(this, 20.0F);
        subPhoneField.setLayoutParams(layoutParams);
        subPhoneField.setPadding(DeviceUtil.scaleToWidth(this, 15.0F),
                           DeviceUtil.scaleToHeight(this, 10.0F),
                           DeviceUtil.scaleToWidth(this, 15.0F),
                           DeviceUtil.scaleToHeight(this, 10.0F));
        
        subPhoneField.setBackgroundResource(R.drawable.myedit);
        subPhoneField.setHint("2차연락처(휴대폰)");
        // The last field uses IME_ACTION_DONE, so the keyboard's action closes it instead of
        // moving to another field. The fields above all use NEXT.
        subPhoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        subPhoneField.setInputType(InputType.TYPE_CLASS_PHONE | 
                                          InputType.TYPE_TEXT_VARIATION_PHONETIC);
        
        subPhoneField.setPrivateImeOptions("defaultInputmode=english;symbol=true");
        subPhoneField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                            .getDimension(R.dimen.font_size_normal)));
        
        subPhoneField.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        subPhoneField.setText("");

        filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(20);

        subPhoneField.setFilters(filter);
        inputLayout.addView(subPhoneField);
        
        imageView = new ImageView(this);
        
        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               DeviceUtil.scaleToHeight(this, 2.0F));
        
        layoutParams.topMargin = DeviceUtil.scaleToHeight(this, 10.0F);
        layoutParams.bottomMargin = DeviceUtil.scaleToWidth(this, 30.0F);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        inputLayout.addView(imageView);
        
        buttonRow = new LinearLayout(this);

        layoutParams = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        buttonRow.setLayoutParams(layoutParams);
        inputLayout.addView(buttonRow);

        button = new Button(this);
        button.setId(R.id.btnOk);
                
        // Width 0 with weight 1 on both buttons splits the row evenly once the OK button's 34-unit
        // right margin is taken out.
        layoutParams = new LinearLayout.LayoutParams(
                               0,
                               DeviceUtil.scaleToHeight(this, 110.0F));
        
        layoutParams.weight = 1;
        layoutParams.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
        button.setLayoutParams(layoutParams);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundResource(R.drawable.okbutton);
        button.setTextColor(Color.rgb(255, 255, 255));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                           DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                       .getDimension(R.dimen.font_size_button)));
        
        // The asset font is loaded separately for each of the two buttons, with bold style
        // requested.
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        button.setText(new String(new char[]{}) + "");
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        
        // setStateListAnimator exists from API 21. Passing null removes the default raised press
        // animation of Material buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            button.setStateListAnimator(null);
        }

        buttonRow.addView(button);
        
        button = new Button(this);
        button.setId(R.id.btnCancel);
        
        layoutParams = new LinearLayout.LayoutParams(
                               0,
                               DeviceUtil.scaleToHeight(this, 110.0F));
        
        layoutParams.weight = 1;
        button.setLayoutParams(layoutParams);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundResource(R.drawable.cancelbutton);
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
        button.setText(new String(new char[]{}) + "");
        button.setTextColor(Color.rgb(255, 255, 255));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              DeviceUtil.scaleToWidthFloat(this, (int)this.getResources()
                                                                          .getDimension(R.dimen.font_size_button)));
        
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            button.setStateListAnimator(null);
        }
    
        buttonRow.addView(button);
    }

    /************************************************************
     * JoinActivity::validateInput => 입력값 검증
     * 
     * @return 입력값이 올바르면 true
    ************************************************************/
    private boolean validateInput() {
        // The checks run in a fixed order and stop at the first failure, which shows a message and
        // focuses the offending field. The order is: empty fields from top to bottom, then
        // password match, name length, phone format, and finally the optional second phone. For
        // example, id "abc", password "a1", confirm "a2" and name "K" fail at the mismatch and
        // focus the password field, not at the short name.
        if (idField.getText() == null || idField.getText().toString().isEmpty()) {
            MessageDialog.getInstance().show(this, null, null, "사용하실 아이디를 입력해 주시기 바랍니다.");
            idField.requestFocus();
            return false;
        } else if (passwordField.getText() == null || passwordField.getText().toString().isEmpty()) {
            MessageDialog.getInstance().show(this, null, null, "사용하실 비밀번호를 입력해 주시기 바랍니다.");
            passwordField.requestFocus();
            return false;
        } else if (passwordConfirmField.getText() == null || passwordConfirmField.getText().toString().isEmpty()) {
            MessageDialog.getInstance().show(this, null, null, "비밀번호 확인을 입력해 주시기 바랍니다.");
            passwordConfirmField.requestFocus();
            return false;
        } else if (nameField.getText() == null || nameField.getText().toString().isEmpty()) {
            MessageDialog.getInstance().show(this, null, null, "이름을 입력해 주시기 바랍니다.");
            nameField.requestFocus();
            return false;
        } else if (phoneField.getText() == null || phoneField.getText().toString().isEmpty()) {
            MessageDialog.getInstance().show(this, null, null, "휴대폰 번호를 입력해 주시기 바랍니다.");
            phoneField.requestFocus();
            return false;
        } else if (!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {
            MessageDialog.getInstance().show(this, null, null, "비밀번호와 비밀번호 확인이 서로 틀립니다.\n정확히 입력해 주시기 바랍니다.");
            passwordField.requestFocus();
            return false;
        } else if (nameField.getText().toString().length() < 2) {
            MessageDialog.getInstance().show(this, null, null, "이름을 2글자 이상 입력해 주시기 바랍니다.");
            nameField.requestFocus();
            return false;
        } else if (!DeviceUtil.isMobileNumber(phoneField.getText().toString())) {
            MessageDialog.getInstance().show(this, null, null, "휴대폰 번호 형식이 잘못됐습니다.\n정확히 입력해 주시기 바랍니다.");
            phoneField.requestFocus();
            return false;
        } else if (subPhoneField.getText() != null && !"".equals(subPhoneField.getText().toString())) {
            if (!DeviceUtil.isMobileNumber(subPhoneField.getText().toString())) {
                MessageDialog.getInstance().show(this, null, null, "2연락처(휴대폰 번호) 형식이 잘못됐습니다.\n정확히 입력해 주시기 바랍니다.");
                subPhoneField.requestFocus();
                return false;
            }
        }
        
        // Reached only when every check above has passed.
        return true;
    }

    /************************************************************
     * JoinActivity::uploadPhoto => 사진 업로드
     * 
     * @return 없음
    ************************************************************/
    private void uploadPhoto() {
        ApiMessage objSendMessage = null;
        CommonResponse objCommon = null;
        UploadTypeRequest objRequest = null;
        DisplayMetrics objMetrics = null;
        Rect rectgle = null;
        int positionY = 0;
        int positionX = 0;
        int viewWidth = 0;

        try {
            // Called only from onJoinResult, after the new user index has been stored. Without a
            // picked photo, or without external storage, the account already exists, so the method
            // moves to login and skips the upload.
            if (photoUri == null) {
                goToLogin();

                return;
            }

            if (SdCardUtils.isAvailable() == false) {
                goToLogin();

                return;
            }

            // The busy dialog covers the scaling step. It is closed at the end of this method,
            // once the upload dialog has taken over.
            BusyDialog.getInstance().show(this, true);

            // The file name is fixed inside the storage directory, so each upload overwrites the
            // previous temp.jpg.
            photoPath = SdCardUtils.getStorageDir(this) + "/temp.jpg";
    
            // The picked image is rescaled to the photo limits in AppConstants and written to
            // photoPath. The upload sends this file, not the original.
            DeviceUtil.saveScaledImage(this, photoUri, photoPath, AppConstants.getPhotoHeight(), AppConstants.getPhotoWidth());

            objMetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(objMetrics);

            int[] location = new int[2];

            // getLocationInWindow fills the array with x, then y, of the view's top-left corner in
            // window coordinates.
            photoView.getLocationInWindow(location);

            rectgle = new Rect();

            Window window = getWindow();

            // The top of the visible display frame is later subtracted, so y is measured from the
            // top of the visible area rather than the top of the window.
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            // position of the upload dialog: centre of the photo view
            positionX = location[0];
            // Example: with location y 400, view height 250 and frame top 60, (400 + 250) - 60 -
            // 125 = 465. The halving is integer division. X stays at the view's left edge, and the
            // width is passed alongside it.
            positionY = (location[1] + photoView.getHeight()) - rectgle.top - photoView.getHeight() / 2;
            viewWidth = photoView.getWidth();
            objCommon = new CommonResponse();

            objRequest = new UploadTypeRequest();
            // The user index comes from UserSettings, where onJoinResult stored it just before
            // calling this method.
            objRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            objRequest.uploadType.setValue(ProfileImageType.ProfileImage.getKey());

            objSendMessage = new ApiMessage();
            objSendMessage.setEventCode(EventCode.FileUpload.getCode());
            // The URL is the server base followed by the text registered for the event code.
            objSendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(objSendMessage.getEventCode()));
            objSendMessage.buildPacket(objCommon, objRequest);

            // The handler passed here routes an UploadDialogClose message to onUploadResult, which
            // continues the chain.
            new UploadProgressDialog().show(this, new MessageHandler(this), photoPath, objSendMessage, positionX, positionY, viewWidth, true);
        } catch (Exception ex) {
            Log.e(tag, ExceptionFormatter.format(ex));

            FileUtil.deleteFile(photoPath);

            // 가입은 이미 끝났으므로 사진 없이 로그인으로 이동
            goToLogin();
        }

        // Runs after the upload dialog is shown and after the catch. The early returns leave
        // before the busy dialog is shown, so none is left open.
        BusyDialog.getInstance().dismiss();
    }

    /************************************************************
     * JoinActivity::onUploadResult => 업로드 결과 처리
     * 
     * @param objData => 전문
     * @return 없음
    ************************************************************/
    private void onUploadResult(ApiMessage objData) {
        CommonResponse objCommon = null;
        SaveFileRequest objFile = null;

        try {
            // A failed result only shows the server message. The account stays created and the
            // screen stays open.
            if (null == objData) {
                return;
            } else if (objData.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, null, objData, objData.getMessage());

                return;
            }

            objCommon = new CommonResponse();
            // The header holds the common result. When handleResult returns false, processing
            // stops here without changing the profile.
            objCommon.loadFrom(objData.getParams().get(PageSection.HEADER.getKey()).asMap());

            if (objCommon.handleResult(this, new MessageHandler(this)) == false) {
                return;
            }

            objFile = new SaveFileRequest();
            objFile.loadFrom(objData.getParams().get(PageSection.BODY.getKey()).asMap());

            // Cleared once the server reports a saved file for the upload.
            photoUri = null;

            // saveFileName from the reply body is passed on so that the profile update refers to
            // the stored file.
            modifyProfile(objFile.saveFileName.getValue());
        } catch (Exception ex) {
            Log.e(tag, ExceptionFormatter.format(ex));
        } finally {
            // The temp file is removed on every path, including the early returns, because they
            // run inside the try.
            FileUtil.deleteFile(photoPath);
        }
    }

   /************************************************************
    * JoinActivity::requestAppDownloadUrl => 앱 다운로드 주소 요청
    * 
    * @return 없음
   ************************************************************/
    private void requestAppDownloadUrl() {
        CommonResponse objCommon = null;
        ApiMessage objSendMessage = null;
        GroupIdRequest objRequest = null;

        try {
            // Reached from onAlertDialogClose on the AppVersionFail flag. The busy dialog stays up
            // until the finally in onDownloadUrlResult, or is dismissed in the catch if building
            // the request throws.
            BusyDialog.getInstance().show(this, true);

            objCommon = new CommonResponse();

            objRequest = new GroupIdRequest();
            // The group id is the company code from AppConstants.
            objRequest.groupId.setValue(AppConstants.getCompanyCode());

            objSendMessage = new ApiMessage();
            objSendMessage.setEventCode(EventCode.AppDownloadUrl.getCode());
            objSendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(objSendMessage.getEventCode()));
            objSendMessage.buildPacket(objCommon, objRequest);

            PostRequestTask task = new PostRequestTask();

            // The message carries the AppDownloadUrl event code, and the handler's matching branch
            // passes the reply to onDownloadUrlResult.
            task.execute(this, new MessageHandler(this), objSendMessage);
        } catch (Exception ex) {
            Log.e(tag, ExceptionFormatter.format(ex));

            BusyDialog.getInstance().dismiss();
        }
    }

   /************************************************************
    * JoinActivity::modifyProfile => 프로필 수정
    * 
    * @param strImage => 이미지명
    * @return 없음
   ************************************************************/
    private void modifyProfile(String strImage) {
        CommonResponse objCommon = null;
        ApiMessage objSendMessage = null;
        UserProfileRequest objRequest = null;

        try {
            // Runs validateInput again on the same fields. If the user edited them meanwhile and a
            // check fails, the profile update is skipped and no navigation happens.
            if (!validateInput()) {
                return;
            }

            BusyDialog.getInstance().show(this, true);

            objCommon = new CommonResponse();

            objRequest = new UserProfileRequest();
            // Links the uploaded file name to the user index that onJoinResult saved.
            objRequest.userIdx.setValue(UserSettings.getInstance().getUserIdx());
            objRequest.profileImage.setValue(strImage);

            objSendMessage = new ApiMessage();
            objSendMessage.setEventCode(EventCode.ProfileModify.getCode());
            objSendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(objSendMessage.getEventCode()));
            objSendMessage.buildPacket(objCommon, objRequest);

            PostRequestTask task = new PostRequestTask();

            task.execute(this, new MessageHandler(this), objSendMessage);
        } catch (Exception ex) {
            Log.e(tag, ExceptionFormatter.format(ex));

            BusyDialog.getInstance().dismiss();
        }
    }
    
  /************************************************************
   * JoinActivity::join => 가입
   * 
   * @return 없음
  ************************************************************/
   private void join() {
        CommonResponse objCommon = null;
        ApiMessage objSendMessage = null;
        UserJoinRequest objRequest = null;

        try {
            // Nothing is sent unless every field passes validateInput.
            if (!validateInput()) {
                return;
            }

            objCommon = new CommonResponse();

            objRequest = new UserJoinRequest();
            // Field values are sent exactly as typed and nothing is trimmed, so leading or
            // trailing spaces reach the server.
            objRequest.userId.setValue(idField.getText().toString());
            objRequest.userPwd.setValue(passwordField.getText().toString());
            objRequest.userName.setValue(nameField.getText().toString());
            objRequest.phoneNo.setValue(phoneField.getText().toString());
            // The device id and the stored push token are sent along with the account details.
            objRequest.phoneIdNo.setValue(DeviceInfo.getDeviceId(this));
            objRequest.pushRegNo.setValue(UserSettings.getInstance().getPushToken());
            objRequest.subPhoneNo.setValue(subPhoneField.getText().toString());
            objRequest.phoneType.setValue(Platform.Android.getCode());
            objRequest.joinDiv.setValue(LoginProvider.TALLAREN.getCode());
            objRequest.groupId.setValue(AppConstants.getCompanyCode());
            objRequest.di.setValue("");
            objRequest.di.setValue(agreeFlag);
            // The ring tone setting is sent as the resource name that MovaSound maps it to.
            objRequest.ringTone.setValue(MovaSound.getResourceName(UserSettings.getInstance().getRingTone()));

            objSendMessage = new ApiMessage();
            objSendMessage.setEventCode(EventCode.UserJoin.getCode());
            objSendMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(objSendMessage.getEventCode()));
            objSendMessage.buildPacket(objCommon, objRequest);

            PostRequestTask task = new PostRequestTask();

            // The reply comes back on the handler's UserJoin branch, which calls onJoinResult.
            task.execute(this, new MessageHandler(this), objSendMessage);
        } catch (Exception ex) {
            Log.e(tag, ExceptionFormatter.format(ex));

            BusyDialog.getInstance().dismiss();
        }
    }

  /************************************************************
   * JoinActivity::onDownloadUrlResult => 다운로드 주소 수신 처리
   * 
   * @param objData => 전문
   * @return 없음
  ************************************************************/
    private void onDownloadUrlResult(ApiMessage objData) {
        CommonResponse objCommon = null;
        AppUrlData objAppUrl = null;
        Intent intent = null;

        try {
            // A failed result shows the server message with a handler attached, so closing the
            // message can report back through MessageHandler.
            if (objData.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new MessageHandler(this), null, objData.getMessage());
            } else {
                objCommon = new CommonResponse();
                objCommon.loadFrom(objData.getParams().get(PageSection.HEADER.getKey()).asMap());
                
                if (objCommon.handleResult(this, new MessageHandler(this))) {
                    objAppUrl = new AppUrlData();
                    objAppUrl.loadFrom(objData.getParams().get(PageSection.BODY.getKey()).asMap());
                    
                    // An empty Android URL skips the view intent, but the screen still finishes.
                    if (objAppUrl.androidUrl.getValue().isEmpty() == false) {
                        // ACTION_VIEW hands the URL to whichever installed app handles it.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(objAppUrl.androidUrl.getValue()));

                        startActivity(intent);
                    }

                    finish();
                }
            }
        } catch (Exception ex) { 
            Log.e(tag, ExceptionFormatter.format(ex));
        } finally {
            // Dismisses the busy dialog shown by requestAppDownloadUrl on every path.
            BusyDialog.getInstance().dismiss();
        }
    }

   /************************************************************
    * JoinActivity::onProfileModifyResult => 프로필 수정 결과 처리
    * 
    * @param objData => 전문
    * @return 없음
   ************************************************************/
    private void onProfileModifyResult(ApiMessage objData) {
        CommonResponse objCommon = null;
        
        try {
            // Last step of the photo chain. Success with a passing header goes to login; otherwise
            // the user stays here after seeing the message.
            if (objData.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new MessageHandler(this), null, objData.getMessage());
            } else {
                objCommon = new CommonResponse();
                objCommon.loadFrom(objData.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (objCommon.handleResult(this, new MessageHandler(this))) {
                    goToLogin();
                }
            }
        } catch (Exception ex) { 
            Log.e(tag, ExceptionFormatter.format(ex));
        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /************************************************************
     * JoinActivity::onJoinResult => 가입 결과 처리
     * 
     * @param objData => 전문
     * @return 없음
    ************************************************************/
    private void onJoinResult(ApiMessage objData) {
        CommonResponse objCommon = null;
        UserIdxQueryRequest objUser = null;

        try {
            if (objData.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new MessageHandler(this), null, objData.getMessage());
            } else {
                objCommon = new CommonResponse();
                objCommon.loadFrom(objData.getParams().get(PageSection.HEADER.getKey()).asMap());
                
                // On success, the new account's index, login id, encoded password and save option
                // are stored before uploadPhoto runs, because uploadPhoto reads the index.
                if (objCommon.handleResult(this, new MessageHandler(this))) {
                    objUser = new UserIdxQueryRequest();
                    objUser.loadFrom(objData.getParams().get(PageSection.BODY.getKey()).asMap());

                    // userIdx arrives as a boxed number, and intValue narrows it to int for
                    // UserSettings.
                    UserSettings.getInstance().setUserIdx(objUser.userIdx.getValue().intValue());
                    UserSettings.getInstance().setLoginId(idField.getText().toString());
                    // The password is stored after passing through NumberFormatter.encode, not as
                    // typed.
                    UserSettings.getInstance().setPassword(NumberFormatter.encode(passwordField.getText().toString()));
                    UserSettings.getInstance().setSaveIdPwd(SaveOption.Yes.getCode());

                    // Continues with the optional photo. Every path through uploadPhoto ends
                    // either at login or at the upload dialog.
                    uploadPhoto();
                }
            }
        } catch (Exception ex) { 
            Log.e(tag, ExceptionFormatter.format(ex));
        } finally {
            // Closes any busy dialog still showing, whatever the result.
            BusyDialog.getInstance().dismiss();
        }
    }

  /************************************************************
   * JoinActivity::goToLogin => 로그인으로 이동
   * 
   * @return 없음
  ************************************************************/
    private void goToLogin() {
        // Starts LoginActivity and finishes this one, so the back key does not return to the
        // sign-up form.
        Intent intent = new Intent(JoinActivity.this, LoginActivity.class);

        startActivity(intent);
        finish();
    }

   /************************************************************
    * JoinActivity::setPhotoUri => 사진 Uri 설정
    * 
    * @param photoUri => 사진 Uri
    * @return 없음
   ************************************************************/
    private void setPhotoUri(Uri photoUri) {
        Bitmap bitmap = null;
        
        // Stored before loading, so photoUri changes even when decoding fails. In that case the
        // previously shown image stays in place.
        this.photoUri = photoUri;
        
        if (null == photoUri) {
            // A null URI restores the placeholder image.
            photoView.setImageResource(R.mipmap.noimage);
        } else  {
            try {
                // Loads the full-size bitmap through the content resolver. Scaling for upload
                // happens later, in uploadPhoto.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), this.photoUri);

                photoView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                Log.e(tag, ExceptionFormatter.format(ex));
            }
        }
    }
  
   /***********************************************************
    * JoinActivity::onActivityResult => onActivityResult 이벤트 처리
    * 
    * @param requestCode => 요청코드
    * @param resultCode => 결과코드
    * @param data => 인텐트
    * @return 없음
   ************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            // Request code 0 is the one openGallery uses. A cancelled pick does not return
            // RESULT_OK and leaves the current photo unchanged.
            case 0:
               if (resultCode == Activity.RESULT_OK) {
                   setPhotoUri(data.getData());
               }
           
               break;
           default : 
               break;
        }
    }

   /************************************************************
    * JoinActivity::onClick => 버튼 클릭 이벤트 처리
    * 
    * @param view => 버튼
    * @return 없음
   ************************************************************/
    @Override
    public void onClick(View view) {
        ApiMessage objDialog = null;
        long currentClickTime = 0;
        
        // Dispatches on the id assigned in buildLayout: camera icon, OK button or cancel button.
        switch (view.getId()){
            case R.id.imgCarmera:
                openGallery();
                break;

            case R.id.btnOk:
                // mis-clicking prevention, using threshold of 2000 ms
                currentClickTime = SystemClock.uptimeMillis();

                // Example: a first press at uptime 5000 with lastClickTime 0 gives 5000 > 2000, so
                // join runs and 5000 is stored. A press at 6500 gives 1500 and is ignored; one at
                // 7100 gives 2100 and runs. The time is stored before join runs, so even a press
                // that fails validation starts a new window.
                if ((currentClickTime - lastClickTime) > 2000) {
                    lastClickTime = currentClickTime;

                    join();
                }

                break;

            case R.id.btnCancel:
                objDialog = new ApiMessage();
                // The AppClose flag lets onMsgDialogClose recognise a confirmed cancel and go to
                // login.
                objDialog.setFlags(EventCode.AppClose.getCode());

                ConfirmDialog.getInstance().show(this, new MessageHandler(this), 0, objDialog, "회원가입을 취소 하시겠습니까?");
                break;
            default :
                break;
        }
   }

   /***********************************************************
    * JoinActivity::onCreate => onCreate 이벤트 처리
    * 
    * @param savedInstanceState => 저장된 인스턴스
    * @return 없음
   ************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must exist before any result method runs, because those methods read the
        // field views.
        buildLayout();

        PermissionHelper permissionHelper = new PermissionHelper();

        // Asks for the app permissions on every creation. The answer arrives in
        // onRequestPermissionsResult.
        permissionHelper.requestAppPermissions(this);

        // Applies the slide-in transition for entering this screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

   /***********************************************************
    * JoinActivity::onKeyDown => onKeyDown 이벤트 처리
    * 
    * @param keyCode => 키코드
    * @param event => 키 이벤트
    * @return 뒤로 키는 true, 그 밖의 키는 기본 처리 결과
   ************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same cancel confirmation as the cancel button. Returning true consumes
        // the key, so the default handling does not close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ApiMessage objDialog = new ApiMessage();
        
            objDialog.setFlags(EventCode.AppClose.getCode());
            
            ConfirmDialog.getInstance().show(JoinActivity.this, new MessageHandler(this), 0, objDialog, "회원가입을 취소 하시겠습니까?");

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

   /***********************************************************
    * JoinActivity::onRequestPermissionsResult => 퍼미션 처리
    * 
    * @param requestCode => 요청 코드
    * @param permissions => 퍼미션
    * @param grantResults => 결과
    * @return 없음
   ************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper permissionHelper = new PermissionHelper();

        // Passing a MessageHandler lets the helper's dialogs report back. onAlertDialogClose then
        // requests permissions again when it sees the PermissionGranted flag.
        permissionHelper.handlePermissionResult(this, new MessageHandler(this), requestCode, permissions, grantResults);
    }

    /************************************************************
     * JoinActivity::openGallery => 갤러리 열기
     * 
     * @return 없음
    ************************************************************/
     public void openGallery() {
         // Same storage check as uploadPhoto, which needs external storage for the temp file.
         if (SdCardUtils.isAvailable() == false) {
             MessageDialog.getInstance().show(this, null, null, "외부 저장장치(SDCard)가 필요한 작업입니다.");

             return;
         }

         Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

         // Request code 0 must match the case handled in onActivityResult.
         startActivityForResult(intent, 0);
     }
}
