/*
 * Shows a splash screen built entirely in code, then runs the startup network sequence before
 * handing off to the login or main screen. onCreate builds the views, reloads stored user settings
 * through MovaDao, records whether the launch came from a notification, and asks Firebase for a
 * push token; when that task completes it requests a private key. Each request goes through
 * PostRequestTask with a new SplashHandler, whose handleMessage routes the reply by event code to
 * the matching handle method. The key reply leads either to an automatic login when the id and
 * password were saved, or to LoginActivity after a one-second delay; a successful login stores the
 * profile in UserSettings and opens MainActivity. The handler field and loginRunnable are shared
 * so onBackPressed can cancel a pending delayed jump to login.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.model.EventCode;
import app.model.PageSection;
import app.model.SaveOption;
import app.api.UserSettings;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.model.ResultCode;
import app.model2.NoFieldRequest;
import app.model2.PrivateKeyRequest;
import app.model2.CommonResponse;
import app.model2.UserLoginRequest;
import app.model2.MemberProfile;
import app.model2.AppUrlData;
import app.model2.GroupIdRequest;
import app.dialog.BusyDialog;
import app.dialog.MessageDialog;
import app.net.PostRequestTask;
import app.database.MovaDao;
import app.util.DeviceUtil;
import app.util.log.ExceptionFormatter;
import app.util.format.NumberFormatter;

import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends Activity {
    /**
     * Tag for every Log.e call in this activity, taken from the runtime class name.
     */
    private final String logTag = getClass().getName();

    /**
     * Set only when a delayed jump to login is scheduled and null until then, which is why
     * onBackPressed checks it before removing the callback.
     */
    Handler handler = null;

    /**
     * Posted with a 1000 ms delay from handlePrivateKeyResponse. It does the same as goToLogin,
     * but being a field lets onBackPressed remove this exact instance from the handler.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Closing the splash screen here keeps it from staying behind the login screen.
            finish();
        }
    };

    /**
     * Reached through SplashHandler when an alert dialog closes. The flags value in the message
     * picks the follow-up: a version failure asks the server for the download URL, a logout closes
     * the splash screen, and a null message or any other flag does nothing.
     */
    private void handleAlert(ApiMessage apiMessage) {
        if(apiMessage == null) return;

        if(apiMessage.getFlags() == EventCode.AppVersionFail.getCode()) {
            requestAppUpdate();
        } else if(apiMessage.getFlags() == EventCode.AppLogout.getCode()) {
            finish();
        }
    }

    /**
     * Builds the layout as a vertical LinearLayout: the top logo, a weighted spacer, the intro
     * image, a second spacer, and a bottom FrameLayout that stacks a text image over a background
     * image. Every size comes from DeviceUtil.scaleToWidth or scaleToHeight applied to fixed
     * numbers, so the proportions depend on those helpers.
     */
    private void initViews() {
        LinearLayout layout = new LinearLayout(SplashActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        setContentView(layout);

        ImageView image = new ImageView(SplashActivity.this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                DeviceUtil.scaleToWidth(SplashActivity.this, 194.0f),
                DeviceUtil.scaleToWidth(SplashActivity.this, 35.0f));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageParams.topMargin = DeviceUtil.scaleToHeight(SplashActivity.this, 72.0f);
        image.setLayoutParams(imageParams);
        image.setImageResource(R.mipmap.top_logo);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(image);

        TextView spacer = new TextView(SplashActivity.this);
        LinearLayout.LayoutParams topSpacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The two spacers split the extra height in the ratio 122 to 50, so the top gap gets about
        // 71 percent (122 / 172) and the bottom gap about 29 percent.
        topSpacerParams.weight = 122.0f;
        spacer.setLayoutParams(topSpacerParams);
        layout.addView(spacer);

        image = new ImageView(SplashActivity.this);
        // Both dimensions use scaleToWidth, so the intro image stays square whatever the screen
        // height.
        imageParams = new LinearLayout.LayoutParams(
                DeviceUtil.scaleToWidth(SplashActivity.this, 230.0f),
                DeviceUtil.scaleToWidth(SplashActivity.this, 230.0f));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(imageParams);
        image.setImageResource(R.mipmap.intro_img);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(image);

        spacer = new TextView(SplashActivity.this);
        LinearLayout.LayoutParams bottomSpacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomSpacerParams.weight = 50.0f;
        spacer.setLayoutParams(bottomSpacerParams);
        layout.addView(spacer);

        FrameLayout frameLayout = new FrameLayout(SplashActivity.this);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.scaleToHeight(SplashActivity.this, 925.0f));
        frameParams.gravity = Gravity.BOTTOM;
        frameLayout.setLayoutParams(frameParams);
        layout.addView(frameLayout);

        image = new ImageView(SplashActivity.this);
        FrameLayout.LayoutParams frameImageParams = new FrameLayout.LayoutParams(
                DeviceUtil.scaleToWidth(SplashActivity.this, 558.0f),
                DeviceUtil.scaleToHeight(SplashActivity.this, 540.0f));
        frameImageParams.gravity = Gravity.START | Gravity.BOTTOM;
        image.setLayoutParams(frameImageParams);
        image.setImageResource(R.mipmap.intro_bgimg);
        // FIT_XY stretches the background to fill its scaled box exactly, while the other images
        // keep their aspect ratio with FIT_CENTER.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayout.addView(image);

        image = new ImageView(SplashActivity.this);
        frameImageParams = new FrameLayout.LayoutParams(
                DeviceUtil.scaleToWidth(SplashActivity.this, 334.0f),
                DeviceUtil.scaleToHeight(SplashActivity.this, 370.0f));
        frameImageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(frameImageParams);
        image.setImageResource(R.mipmap.intro_text);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frameLayout.addView(image);
    }

    /**
     * 앱 다운로드 URL을 요청한다.
     */
    private void requestAppUpdate() {
        try {
            BusyDialog.getInstance().show(SplashActivity.this, true);

            CommonResponse header = new CommonResponse();
            GroupIdRequest body = new GroupIdRequest();

            // The only body field is the company code from AppConstants.
            body.groupId.setValue(AppConstants.getCompanyCode());

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.AppDownloadUrl.getCode());
            // The endpoint path is the text mapped to the event code, appended to the server URL.
            // The same code comes back as msg.what, and SplashHandler uses it to pick
            // handleAppDownloadResponse.
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(header, body);

            // The reply arrives later as a Message on the new SplashHandler, so the busy dialog
            // stays up until the response handler dismisses it.
            new PostRequestTask().execute(SplashActivity.this, new SplashHandler(SplashActivity.this), apiMessage);

        } catch (Exception e) {
            // If building or sending fails, no reply will arrive to dismiss the busy dialog, so it
            // is dismissed here.
            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * 자동 로그인을 위한 운영로그인을 호출한다.
     */
    private void requestLogin() {
        try {
            BusyDialog.getInstance().show(SplashActivity.this, false);

            CommonResponse header = new CommonResponse();
            UserLoginRequest body = new UserLoginRequest();

            // The id, join type and password come from UserSettings, which onCreate filled through
            // MovaDao.loadUser before this chain started.
            body.userId.setValue(UserSettings.getInstance().getLoginId());
            // The stored password is decoded with NumberFormatter.toDisplay before it is sent.
            body.userPwd.setValue(NumberFormatter.toDisplay(UserSettings.getInstance().getPassword()));
            body.groupId.setValue(AppConstants.getCompanyCode());
            body.joinDiv.setValue(UserSettings.getInstance().getJoinDiv());
            // Takes whatever push token UserSettings holds now. The Firebase callback stores a new
            // one before requesting the key, but only if the token task succeeded.
            body.pushRegNo.setValue(UserSettings.getInstance().getPushToken());

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.Login.getCode());
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(header, body);

            new PostRequestTask().execute(SplashActivity.this, new SplashHandler(SplashActivity.this), apiMessage);

        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Private Key 요청을 시작한다.
     */
    private void requestPrivateKey() {
        try {
            BusyDialog.getInstance().show(SplashActivity.this, false);

            // Session id, private key and login flag are cleared before the exchange, so state
            // from an earlier session does not carry into this startup.
            UserSettings.getInstance().setSessionId("");
            UserSettings.getInstance().setPrivateKey("");
            UserSettings.getInstance().setLoggedIn(false);

            CommonResponse header = new CommonResponse();
            // The key request sends no body fields, only the header.
            NoFieldRequest body = new NoFieldRequest();

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.PrivateKey.getCode());
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(header, body);

            new PostRequestTask().execute(SplashActivity.this, new SplashHandler(SplashActivity.this), apiMessage);

        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * 앱 다운로드 URL 응답을 처리한다.
     *
     * @param apiMessage ApiMessage
     */
    private void handleAppDownloadResponse(ApiMessage apiMessage) {
        try {
            // A failed exchange shows the server message in a dialog. The dialog gets a
            // SplashHandler so that it can report back through the same message routing.
            if (apiMessage.getCode() != ResultCode.Success.getCode()) {
                MessageDialog.getInstance().show(this, new SplashHandler(this), apiMessage, apiMessage.getMessage());

            } else {
                CommonResponse header = new CommonResponse();
                header.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                // handleResult judges the header with its own handler. When it returns false, the
                // method skips the body and only dismisses the busy dialog in finally.
                if (header.handleResult(this, new SplashHandler(this))) {
                    final AppUrlData body = new AppUrlData();
                    body.loadFrom(apiMessage.getParams().get(PageSection.BODY.getKey()).asMap());

                    // An empty URL skips opening the view intent, but the splash screen still
                    // finishes either way.
                    if (!body.androidUrl.getValue().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(body.androidUrl.getValue()));
                        startActivity(intent);
                    }
                    finish();
                    return;
                }
            }

        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {
            // Runs on every path, including the early return after finish(), so the busy dialog
            // never outlives this handler.
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * 운영로그인 결과를 처리한다.
     *
     * @param apiMessage ApiMessage
     */
    private void handleLoginResponse(ApiMessage apiMessage) {
        try {
            // Login counts as successful only when both the message code and the header errorCode
            // match Success. Failing either check falls through to goToLogin.
            if (apiMessage.getCode() == ResultCode.Success.getCode()) {
                CommonResponse header = new CommonResponse();
                header.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (header.errorCode.getValue() == ResultCode.Success.getCode()) {
                    MemberProfile body = new MemberProfile();
                    body.loadFrom(apiMessage.getParams().get(PageSection.BODY.getKey()).asMap());

                    // 회원 정보를 설정한다.
                    UserSettings.getInstance().setUserIdx(body.userIdx.getValue());
                    UserSettings.getInstance().setUserName(body.userName.getValue());
                    UserSettings.getInstance().setGroupId(body.groupId.getValue());
                    UserSettings.getInstance().setGroupName(body.groupName.getValue());
                    UserSettings.getInstance().setProfileImage(body.profileImage.getValue());
                    UserSettings.getInstance().setBannerImage01(body.bannerImage01.getValue());
                    UserSettings.getInstance().setBannerImage02(body.bannerImage02.getValue());
                    UserSettings.getInstance().setBannerImage03(body.bannerImage03.getValue());
                    UserSettings.getInstance().setBannerLink01(body.bannerLink01.getValue());
                    UserSettings.getInstance().setBannerLink02(body.bannerLink02.getValue());
                    UserSettings.getInstance().setBannerLink03(body.bannerLink03.getValue());
                    UserSettings.getInstance().setCarMovaNo(body.carMovaNo.getValue());
                    UserSettings.getInstance().setPersonalMovaNo(body.personalMovaNo.getValue());
                    // The device uid is read from the header, not from the profile body.
                    UserSettings.getInstance().setDeviceUid(header.deviceUid.getValue());
                    // The login flag is set only here, after every profile field has been copied.
                    UserSettings.getInstance().setLoggedIn(true);

                    // 로그인 정보를 저장한다.
                    try {
                        // Saving is best effort: a failure is logged, and navigation to
                        // MainActivity still goes ahead.
                        new MovaDao().saveUser(this);

                    } catch (Exception e) {
                        Log.e(logTag, ExceptionFormatter.format(e));
                    }

                    // 메인 화면으로 이동한다.
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    return;
                }
            }

            // Reached when either success check fails, so a rejected automatic login lands on the
            // login screen.
            goToLogin();

        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * 서버로부터 받은 Private Key를 처리한다.
     *
     * @param apiMessage ApiMessage
     */
    private void handlePrivateKeyResponse(ApiMessage apiMessage) {
        try {
            // A failed exchange goes straight to login, but a header error below waits one second
            // first through loginRunnable, which Back can still cancel.
            if (apiMessage.getCode() != ResultCode.Success.getCode()) {
                goToLogin();
                return;
            }

            CommonResponse header = new CommonResponse();
            header.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

            if (header.errorCode.getValue() != ResultCode.Success.getCode()) {
                // A new Handler is stored in the field each time, so onBackPressed removes the
                // pending runnable from the handler that holds it.
                handler = new Handler();
                handler.postDelayed(loginRunnable, 1000);
                return;
            }

            PrivateKeyRequest body = new PrivateKeyRequest();
            body.loadFrom(apiMessage.getParams().get(PageSection.BODY.getKey()).asMap());
            // Stores the key received from the server, replacing the empty value set in
            // requestPrivateKey.
            UserSettings.getInstance().setPrivateKey(body.privateKey.getValue());

        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
            return;

        } finally {
            BusyDialog.getInstance().dismiss();
        }

        // Only reached after the key was stored, since both earlier returns and the catch return
        // leave first, with finally still dismissing the busy dialog. A saved id and password
        // trigger an automatic login; otherwise the login screen opens after one second.
        if (UserSettings.getInstance().getSaveIdPwd() == SaveOption.Yes.getCode()) {
            requestLogin();

        } else {
            handler = new Handler();
            handler.postDelayed(loginRunnable, 1000);
        }
    }

    /**
     * 로그인 화면으로 이동한다.
     */
    private void goToLogin() {
        // 스플래쉬 화면을 종료하고, 로그인 화면으로 이동한다.
        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * 메세지 핸들러
     */
    private static class SplashHandler extends Handler {
        /**
         * Each request creates its own SplashHandler, and each one calls back into this activity.
         */
        private SplashActivity activity;

        /**
         * 생성자
         *
         * @param activity Activity
         */
        public SplashHandler(SplashActivity activity) {
            this.activity = activity;
        }

        /**
         * 메시지를 처리한다.
         *
         * @param msg Message
         */
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the event code of the request and msg.obj its ApiMessage. Any code
            // not listed here is ignored.
            if (EventCode.AlertDialogClose.getCode() == msg.what) {
                activity.handleAlert((ApiMessage) msg.obj);

            } else if (EventCode.PrivateKey.getCode() == msg.what) {
                activity.handlePrivateKeyResponse((ApiMessage) msg.obj);

            } else if (EventCode.AppDownloadUrl.getCode() == msg.what) {
                activity.handleAppDownloadResponse((ApiMessage) msg.obj);

            } else if (EventCode.Login.getCode() == msg.what) {
                activity.handleLoginResponse((ApiMessage) msg.obj);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish(), whether from the runnable, goToLogin or a response handler, uses the
        // no_animation_out exit transition.
        overridePendingTransition(0, R.anim.no_animation_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels a delayed jump to login that may still be pending, so LoginActivity is not
        // started after the user has left the splash screen.
        if (handler != null) handler.removeCallbacks(loginRunnable);
    }

    /**
     * 액티비티를 성생한다.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // Pairs with the exit transition set in finish().
        overridePendingTransition(R.anim.no_animation_in, 0);

        try {
            // Settings are cleared and then reloaded from MovaDao. A load failure is logged, and
            // startup goes on with the cleared values.
            UserSettings.getInstance().reset();
            new MovaDao().loadUser(this);

        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        }

        Intent i = getIntent();
        // A launch without the NOTIFICATION_CLICK extra counts as not coming from a notification.
        UserSettings.getInstance().setNotified(i.getBooleanExtra("NOTIFICATION_CLICK", false));

        // Get a push message token for this device.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    // Get new InstanceID token
                    String token = task.getResult();
                    UserSettings.getInstance().setPushToken(token);
                    // Only the fact of receipt is logged, not the token itself.
                    Log.e("InstanceId token", "received");
                }

                // This runs after the task.isSuccessful() check whatever its result, so startup always goes
                // on to the key request, with or without a new push token.
                requestPrivateKey();
            }
        });
    }
}
