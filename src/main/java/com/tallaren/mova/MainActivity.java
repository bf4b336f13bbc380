/*
 * Builds the app's home screen entirely in code: a custom toolbar, a card showing the car and
 * personal numbers, rows of action buttons, and a left navigation drawer with a profile header,
 * menu images and a banner. Every custom view is given an id and this activity as its click
 * listener, so onClick is the single dispatcher that opens screens, web pages, dialogs or server
 * requests. Requests go out through PostRequestTask with a MessageHandler. Their results, and
 * dialog closings, come back as Messages that MessageHandler routes by EventCode to the matching
 * handle method. State is shared through the UserSettings and ActivityRegistry singletons.
 * onCreate must build the views before onResume fills them from UserSettings.
 */
package com.tallaren.mova;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.dialog.BusyDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DownloadDialog;
import app.dialog.MessageDialog;
import app.dialog.NoticeDialog;
import app.model2.AppUrlData;
import app.model2.CommonResponse;
import app.model2.GroupIdRequest;
import app.model2.ShareMessageRequest;
import app.model2.UserInfoRequest;
import app.model2.LastNoticeDateRequest;
import app.model2.InquiryRequest;
import app.net.PostRequestTask;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.NotificationHelper;
import app.util.PermissionHelper;
import app.util.log.ExceptionFormatter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Tag taken from the runtime class name; every Log.e in this activity writes under it.
     */
    private final String logTag = this.getClass().getName();
    /**
     * Milliseconds onClick waits before closing the drawer, so the drawer slides shut behind the
     * screen or page a click just opened; onClick lowers it to 0 for the close button and the
     * withdrawal confirm.
     */
    private final int defaultDelay = 1000;
    /**
     * Starts true and is cleared in onResume only on the first resume where the user is not
     * flagged as notified. It gates the one-time welcome screen or notice request and the
     * permission request to once per activity instance.
     */
    private boolean firstLaunch = true;

    /**
     * Created in buildMainLayout and filled in onResume from the stored car number, or a prompt
     * when there is none; it stays null until onCreate has run.
     */
    private TextView carMovaText = null;
    /**
     * Text of the personal number row, written in onResume only when a personal number is stored.
     */
    private TextView personalMovaText = null;
    /**
     * Kept so onResume can hide the whole personal row, splitter and title included, when no
     * personal number is stored.
     */
    private TableRow personalRow = null;
    /**
     * Profile photo in the drawer header; it shows a placeholder until loadBannerImages downloads
     * the user's image into it.
     */
    private ImageView profileImage = null;
    /**
     * Banner at the bottom of the drawer, created in addBannerImage and filled by loadBannerImages
     * each time the drawer opens.
     */
    private ImageView bannerImage = null;
    /**
     * Header text fields that onResume fills with the user name and login id.
     */
    private TextView nameText = null;
    private TextView subText = null;
    /**
     * Table holding the car row and the personal row, created in buildMainLayout.
     */
    private TableLayout plateTable = null;

    /**
     * Routes every Message sent back to this screen, by requests, dialogs and push forwarding, to
     * the matching activity method by comparing msg.what with EventCode codes. Each branch casts
     * msg.obj to ApiMessage, so senders must put an ApiMessage there. A what that matches no
     * branch is dropped. The no-argument Handler constructor binds to the looper of the thread
     * that creates it, and every instance here is created inside activity callbacks on the main
     * thread.
     */
    static class MessageHandler extends Handler {

        /**
         * Activity the messages are delivered to; set once in the constructor and used by every
         * branch.
         */
        private MainActivity activity = null;

        public MessageHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The checks run in order and the first matching code wins, so only one handler runs
            // per message.
            if (EventCode.AlertDialogClose.getCode() == msg.what) {

                activity.handleAlertClose((ApiMessage) msg.obj);

            } else if (EventCode.MsgDialogClose.getCode() == msg.what) {

                activity.handleMsgDialogClose((ApiMessage) msg.obj);

            } else if (EventCode.AppDownloadUrl.getCode() == msg.what) {

                activity.handleAppDownloadResponse((ApiMessage) msg.obj);

            } else if (EventCode.Logout.getCode() == msg.what) {

                activity.handleLogoutResponse((ApiMessage) msg.obj);

            } else if (EventCode.NoticePopup.getCode() == msg.what) {

                activity.handleNoticePopupResponse((ApiMessage) msg.obj);

            } else if (EventCode.KakaoMsg.getCode() == msg.what) {

                activity.handleKakaoMsgResponse((ApiMessage) msg.obj);

            } else if (EventCode.DownloadDialogClose.getCode() == msg.what) {

                // Image downloads started in loadBannerImages report back under this code,
                // carrying the target view and the downloaded bytes.
                activity.applyDownloadedBitmap((ApiMessage) msg.obj);

            } else if (EventCode.UserLeave.getCode() == msg.what) {

                activity.handleUserLeaveResponse((ApiMessage) msg.obj);

            } else if (EventCode.RecvPushMsg.getCode() == msg.what) {

                // Push messages reach this screen under this code and are passed on to the message
                // screen, if one is registered.
                activity.handlePushMessage((ApiMessage) msg.obj);
            }
        }
    }

    /**
     * Acts on an alert being closed, choosing the next step from the flags the alert was shown
     * with. AppVersionFail fetches the store address for an update, AppLogout returns to login,
     * AppClose ends the app through the overridden finish, and PermissionGranted asks for the app
     * permissions again. Any other flag value, or a null message, does nothing.
     */
    private void handleAlertClose(ApiMessage apiMessage) {

        if (apiMessage == null) {
            return;
        }

        if (apiMessage.getFlags() == EventCode.AppVersionFail.getCode()) {

            this.requestAppDownloadUrl();

        } else if (apiMessage.getFlags() == EventCode.AppLogout.getCode()) {

            this.goToLogin();

        } else if (apiMessage.getFlags() == EventCode.AppClose.getCode()) {

            this.finish();

        } else if (apiMessage.getFlags() == EventCode.PermissionGranted.getCode()) {

            new PermissionHelper().requestAppPermissions(this);
        }
    }

    /**
     * Acts on a confirm or message dialog closing. Only a Success result code leads anywhere. The
     * flags then say what was confirmed: AppClose comes from the back-key prompt in onKeyDown,
     * UserLeave from the withdrawal prompt in onClick. Any other code or a null message is
     * ignored.
     */
    private void handleMsgDialogClose(ApiMessage apiMessage) {

        if (apiMessage == null) {
            return;
        }

        // A result other than Success leaves the screen as it is, whatever the flags carry.
        if (apiMessage.getCode() != ResultCode.Success.getCode()) {
            return;
        }

        // These two checks are separate ifs rather than an else-if chain, each testing the same
        // flags value on its own.
        if (apiMessage.getFlags() == EventCode.AppClose.getCode()) {

            this.finish();
        }

        // Withdrawal is sent to the server only after the user has accepted the prompt raised by
        // the btnOut click.
        if (apiMessage.getFlags() == EventCode.UserLeave.getCode()) {

            this.requestUserLeave();
        }
    }

    /**
     * Closes the drawer after delay milliseconds by posting a Runnable to a Handler on the calling
     * thread. The drawer is looked up once, before posting, and captured for the Runnable. A delay
     * of 0 still posts, so the close runs after the current click finishes rather than inside it.
     */
    private void scheduleDrawerClose(int delay) {

        final DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawers();
            }
        }, delay);
    }

    /**
     * Adds the banner image to the bottom of the navigation view, above its lower edge by a scaled
     * offset. The id imgBanner01 lets onClick route taps on it, and the view stays empty until
     * loadBannerImages fills it when the drawer opens.
     */
    private void addBannerImage() {

        NavigationView navView = (NavigationView) this.findViewById(R.id.nav_view);

        // Offset of 48 design units, converted by DeviceUtil to pixels for this screen's height.
        int bottomOffset = DeviceUtil.scaleToHeight(this, 48f);

        bannerImage = new ImageView(this);
        bannerImage.setId(R.id.imgBanner01);

        // W.646 * H.184
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 184f));
        // Bottom gravity inside the navigation view's frame plus this margin places the banner
        // bottomOffset pixels above the drawer's lower edge.
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = bottomOffset;
        bannerImage.setLayoutParams(params);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bannerImage.setOnClickListener(this);
        // Horizontal padding of 44 units on each side narrows the area the image is fitted into,
        // while the view itself spans the full drawer width.
        bannerImage.setPadding(DeviceUtil.scaleToWidth(this, 44f), 0, DeviceUtil.scaleToWidth(this, 44f), 0);
        navView.addView(bannerImage);
    }

    /**
     * Builds the main content in code. It first adds a toolbar frame to the app bar. It then
     * stacks into linearMain a top spacer, the logo block, a second spacer, the number card with
     * its overlapping service button, the menu table and the row of two plate buttons. All sizes
     * are design units scaled by DeviceUtil to the screen width or height. The two spacers carry
     * weights 137 and 92, so height left over after the fixed parts is split between them in that
     * ratio: 229 spare pixels become 137 above the logo and 92 below it. The card's text views and
     * rows are kept in fields for onResume.
     */
    private void buildMainLayout() {

        LinearLayout linearMainContainer = (LinearLayout) this.findViewById(R.id.linearMain);

        AppBarLayout appBar = (AppBarLayout) this.findViewById(R.id.appBar);

        // top margin
        int topOffset = DeviceUtil.scaleToHeight(this, (int) this.getResources().getDimension(R.dimen.top_margin));
        // The frame's top margin is topOffset: the top_margin dimension in pixels, cast to int and
        // then scaled to the screen height.
        AppBarLayout.LayoutParams toolbarParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.setMargins(0, topOffset, 0, 0);

        FrameLayout toolbarLayout = new FrameLayout(this);
        toolbarLayout.setLayoutParams(toolbarParams);
        // A FrameLayout lets the three toolbar children overlap and be placed by gravity alone:
        // menu button at the start, logo in the centre, settings button at the end.
        appBar.addView(toolbarLayout);

        // navigation button
        ImageView navBtn = new ImageView(this);
        // This id makes onClick open the drawer and return before the delayed close.
        navBtn.setId(R.id.btnNavigation);
        FrameLayout.LayoutParams navBtnParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110f), DeviceUtil.scaleToWidth(this, 38f));
        navBtnParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        navBtn.setLayoutParams(navBtnParams);
        navBtn.setImageResource(R.mipmap.btn_menu);
        navBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 30-unit side padding widens the tap target. The icon is fitted into the remaining 50
        // of the 110 units.
        navBtn.setPadding(DeviceUtil.scaleToWidth(this, 30f), 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        navBtn.setOnClickListener(this);
        toolbarLayout.addView(navBtn);

        // logo image
        ImageView logoImg = new ImageView(this);
        // W.194 * H.35
        FrameLayout.LayoutParams logoImgParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 194f), DeviceUtil.scaleToWidth(this, 35f));
        logoImgParams.gravity = Gravity.CENTER;
        logoImg.setLayoutParams(logoImgParams);
        logoImg.setImageResource(R.mipmap.top_logo);
        logoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        toolbarLayout.addView(logoImg);


        // setting button
        ImageView settingBtn = new ImageView(this);
        // onCreateOptionsMenu wires an action view to this same id, so both open ServiceActivity
        // through the same onClick case.
        settingBtn.setId(R.id.btnSetting);
        FrameLayout.LayoutParams settingBtnParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 98f), DeviceUtil.scaleToWidth(this, 38f));
        settingBtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        settingBtn.setLayoutParams(settingBtnParams);
        settingBtn.setImageResource(R.mipmap.btn_setting_black);
        settingBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        settingBtn.setOnClickListener(this);
        settingBtn.setPadding(DeviceUtil.scaleToWidth(this, 30f), 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        toolbarLayout.addView(settingBtn);

        TextView topMargin = new TextView(this);
        LinearLayout.LayoutParams topMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weighted spacer above the logo; with the spacer below it, it takes the leftover height
        // in a 137 to 92 ratio.
        topMarginParams.weight = 137f;
        topMargin.setLayoutParams(topMarginParams);
        linearMainContainer.addView(topMargin);

        LinearLayout logoBlock = new LinearLayout(this);
        LinearLayout.LayoutParams logoBlockParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side margins of 70 units centre the text image and picture pair, which together are 280
        // + 42 + 288 units wide.
        logoBlockParams.setMargins(DeviceUtil.scaleToWidth(this, 70f), 0, DeviceUtil.scaleToWidth(this, 70f), 0);
        logoBlock.setLayoutParams(logoBlockParams);
        logoBlock.setOrientation(LinearLayout.HORIZONTAL);
        linearMainContainer.addView(logoBlock);

        ImageView loginTextImg = new ImageView(this);
        // W.280 * H.184
        LinearLayout.LayoutParams loginTextParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 280f), DeviceUtil.scaleToHeight(this, 184f));
        // The 42-unit right margin is the gap between the text image and the picture.
        loginTextParams.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 42f), 0);
        loginTextParams.gravity = Gravity.CENTER_VERTICAL;
        loginTextImg.setLayoutParams(loginTextParams);
        loginTextImg.setImageResource(R.mipmap.login_text);
        loginTextImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoBlock.addView(loginTextImg);

        ImageView loginImg = new ImageView(this);
        // W.288 * H.278
        LinearLayout.LayoutParams loginImgParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 288f), DeviceUtil.scaleToWidth(this, 278f));
        loginImg.setLayoutParams(loginImgParams);
        loginImg.setImageResource(R.mipmap.login_img);
        loginImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoBlock.addView(loginImg);

        TextView split1 = new TextView(this);
        LinearLayout.LayoutParams split1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weighted spacer below the logo block, taking 92 parts of the leftover height against 137
        // for the top one.
        split1Params.weight = 92f;
        split1.setLayoutParams(split1Params);
        linearMainContainer.addView(split1);

        // The frame stacks two children: the vertical box holding the number card, and the service
        // button drawn over its top right corner.
        FrameLayout flBox = new FrameLayout(this);
        LinearLayout.LayoutParams flBoxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flBoxParams.setMargins(DeviceUtil.scaleToWidth(this, 34f), 0, DeviceUtil.scaleToWidth(this, 34f), 0);
        flBox.setLayoutParams(flBoxParams);
        linearMainContainer.addView(flBox);

        LinearLayout innerBox = new LinearLayout(this);
        LinearLayout.LayoutParams innerBoxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerBox.setLayoutParams(innerBoxParams);
        innerBox.setOrientation(LinearLayout.VERTICAL);
        flBox.addView(innerBox);

        // A 69-unit blank above the card pushes it down, so the 175-unit-tall service button at
        // the frame's top overlaps the card by about 175 - 69 = 106 units.
        TextView carBoxMargin = new TextView(this);
        LinearLayout.LayoutParams carBoxMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 69f));
        carBoxMargin.setLayoutParams(carBoxMarginParams);
        innerBox.addView(carBoxMargin);

        LinearLayout carNoBox = new LinearLayout(this);
        FrameLayout.LayoutParams carNoBoxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carNoBoxParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        carNoBox.setLayoutParams(carNoBoxParams);
        carNoBox.setOrientation(LinearLayout.VERTICAL);
        carNoBox.setBackgroundResource(R.drawable.box);
        innerBox.addView(carNoBox);

        TextView carNoTitle = new TextView(this);
        TableRow.LayoutParams carNoTitleParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carNoTitleParams.setMargins(DeviceUtil.scaleToWidth(this, 28f), DeviceUtil.scaleToHeight(this, 28f), 0, 0);
        carNoTitle.setLayoutParams(carNoTitleParams);
        // Fixed card title, drawn bold in grey above the divider line.
        carNoTitle.setText("\u2713 Safe Number");
        carNoTitle.setTypeface(null, Typeface.BOLD);
        carNoTitle.setTextColor(Color.rgb(103, 103, 103));
        // Font sizes here follow one rule: the dimension resource in pixels, cast to int, scaled
        // to the screen width, and set as raw pixels so Android applies no further density
        // scaling.
        carNoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        carNoBox.addView(carNoTitle);

        // A filled rectangle in light grey, stretched with FIT_XY into a view 2 units high, draws
        // the card's divider line.
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(Color.rgb(237, 237, 237));

        ImageView lineImg = new ImageView(this);
        LinearLayout.LayoutParams lineImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2f));
        lineImgParams.setMargins(DeviceUtil.scaleToWidth(this, 16f), DeviceUtil.scaleToHeight(this, 28f), DeviceUtil.scaleToWidth(this, 32f), DeviceUtil.scaleToWidth(this, 28f));

        lineImg.setLayoutParams(lineImgParams);
        lineImg.setImageDrawable(border);
        lineImg.setScaleType(ImageView.ScaleType.FIT_XY);
        carNoBox.addView(lineImg);

        // Table rows align their cells into shared columns, so the numbers in the car row and the
        // personal row start at the same horizontal position whatever the title widths are.
        plateTable = new TableLayout(this);
        LinearLayout.LayoutParams plateTableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plateTableParams.setMargins(DeviceUtil.scaleToWidth(this, 32f), 0, DeviceUtil.scaleToWidth(this, 32f), DeviceUtil.scaleToWidth(this, 28f));
        plateTable.setLayoutParams(plateTableParams);
        carNoBox.addView(plateTable);

        // Car row: coloured marker, empty title cell and the car number.
        TableRow carRow = new TableRow(this);
        carRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        plateTable.addView(carRow);

        TextView splitter1 = new TextView(this);
        TableRow.LayoutParams splitter1Params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        splitter1Params.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 24f), 0);
        splitter1.setLayoutParams(splitter1Params);
        splitter1.setText("|");
        splitter1.setTextColor(Color.rgb(232, 103, 55));
        splitter1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_small)));
        splitter1.setTypeface(null, Typeface.BOLD);
        carRow.addView(splitter1);

        TextView carNoTextTitle = new TextView(this);
        TableRow.LayoutParams carNoTextTitleParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carNoTextTitleParams.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 34f), 0);
        carNoTextTitle.setLayoutParams(carNoTextTitleParams);
        // The title cell is left empty, but its 34-unit right margin still keeps the column gap
        // the same as in the personal row.
        carNoTextTitle.setText("");
        carNoTextTitle.setTextColor(Color.rgb(103, 103, 103));
        carNoTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
        carNoTextTitle.setTypeface(null, Typeface.BOLD);
        carRow.addView(carNoTextTitle);

        // Orange bold number text; onResume writes either the formatted car number or a prompt to
        // apply for one.
        carMovaText = new TextView(this);
        carMovaText.setId(R.id.textCarMova);
        TableRow.LayoutParams carMovaTextParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carMovaText.setLayoutParams(carMovaTextParams);
        carMovaText.setText("");
        carMovaText.setTextColor(Color.rgb(232, 103, 55));
        carMovaText.setTypeface(null, Typeface.BOLD);
        carMovaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
        carRow.addView(carMovaText);

        // Personal row with a darker marker; its visibility is switched in onResume depending on
        // whether a personal number exists.
        personalRow = new TableRow(this);
        personalRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        plateTable.addView(personalRow);

        TextView splitter2 = new TextView(this);
        TableRow.LayoutParams splitter2Params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        splitter2Params.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 24f), 0);
        splitter2.setLayoutParams(splitter2Params);
        splitter2.setText("|");
        splitter2.setTextColor(Color.rgb(163, 50, 53));
        splitter2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_small)));
        splitter2.setTypeface(null, Typeface.BOLD);
        personalRow.addView(splitter2);

        TextView personalTextTitle = new TextView(this);
        TableRow.LayoutParams personalTextTitleParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        personalTextTitleParams.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 34f), 0);
        personalTextTitle.setLayoutParams(personalTextTitleParams);
        // Label for the personal number row.
        personalTextTitle.setText("개인용 안심번호");
        personalTextTitle.setTextColor(Color.rgb(103, 103, 103));
        personalTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
        personalTextTitle.setTypeface(null, Typeface.BOLD);
        personalRow.addView(personalTextTitle);

        // Filled in onResume with the formatted personal number when one is stored.
        personalMovaText = new TextView(this);
        personalMovaText.setId(R.id.textPersonalMova);
        TableRow.LayoutParams personalMovaTextParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        personalMovaText.setLayoutParams(personalMovaTextParams);
        personalMovaText.setText("");
        personalMovaText.setTextColor(Color.rgb(163, 62, 53));
        personalMovaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
        personalMovaText.setTypeface(null, Typeface.BOLD);
        personalRow.addView(personalMovaText);

        ImageView serviceBtn = new ImageView(this);
        // This id routes taps to MovaInfoActivity in onClick.
        serviceBtn.setId(R.id.imgServiceBtn);
        // W.187 * H.175
        FrameLayout.LayoutParams serviceBtnParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 187f), DeviceUtil.scaleToWidth(this, 175f));
        // Top and end gravity with a 32-unit right margin pins the button to the frame's top
        // right, over the card's upper edge.
        serviceBtnParams.gravity = Gravity.END | Gravity.TOP;
        serviceBtnParams.rightMargin = DeviceUtil.scaleToWidth(this, 32f);
        serviceBtn.setLayoutParams(serviceBtnParams);
        serviceBtn.setImageResource(R.mipmap.btn_service);
        // FIT_START aligns the image to the start and top of its box instead of centring it.
        serviceBtn.setScaleType(ImageView.ScaleType.FIT_START);
        serviceBtn.setOnClickListener(this);
        flBox.addView(serviceBtn);

        TableLayout menuTable = new TableLayout(this);
        LinearLayout.LayoutParams menuTableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins have no bottom value. The try below replaces them with the same values
        // plus a 46-unit bottom margin; if that scaling throws, these stay in place and the
        // exception is only logged.
        menuTableParams.setMargins(DeviceUtil.scaleToWidth(this, 34f), DeviceUtil.scaleToHeight(this, 48f), DeviceUtil.scaleToWidth(this, 34f), 0);
        try {
            menuTableParams.setMargins(DeviceUtil.scaleToWidth(this, 34f), DeviceUtil.scaleToHeight(this, 48f), DeviceUtil.scaleToWidth(this, 34f), DeviceUtil.scaleToHeight(this, 46f));
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        }
        menuTable.setLayoutParams(menuTableParams);
        linearMainContainer.addView(menuTable);

        // First menu row: message button, divider, add-friend button. The two weight-1 buttons
        // share the width left after the divider equally.
        TableRow messageRow = new TableRow(this);
        messageRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuTable.addView(messageRow);

        // setCompoundDrawables uses the bounds as given, so each icon is sized here to a 73-unit
        // square based on screen height; without bounds it would not be drawn.
        Drawable messageIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_msg, null);
        messageIcon.setBounds(0, 0, DeviceUtil.scaleToHeight(this, 73f), DeviceUtil.scaleToHeight(this, 73f));

        Button messageBtn = new Button(this);
        messageBtn.setId(R.id.btnMessage);
        TableRow.LayoutParams messageBtnParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageBtnParams.weight = 1f;
        messageBtn.setLayoutParams(messageBtnParams);
        messageBtn.setCompoundDrawables(messageIcon, null, null, null);
        messageBtn.setCompoundDrawablePadding(DeviceUtil.scaleToWidth(this, 10f));
        // No label is set, so only the icon shows.
        messageBtn.setText("");
        messageBtn.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.default_text_color));
        messageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        messageBtn.setBackgroundColor(Color.TRANSPARENT);
        messageBtn.setTypeface(null, Typeface.BOLD);
        messageBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        messageBtn.setOnClickListener(this);
        messageRow.addView(messageBtn);

        // A 2 by 66-unit bar with 20 units on each side separates the two buttons of the row.
        ImageView messageDivider = new ImageView(this);
        TableRow.LayoutParams messageDividerParams = new TableRow.LayoutParams(DeviceUtil.scaleToWidth(this, 2f), DeviceUtil.scaleToHeight(this, 66f));
        messageDividerParams.setMargins(DeviceUtil.scaleToWidth(this, 20f), 0, DeviceUtil.scaleToWidth(this, 20f), 0);
        messageDividerParams.gravity = Gravity.CENTER_VERTICAL;
        messageDivider.setLayoutParams(messageDividerParams);
        messageDivider.setImageResource(R.mipmap.main_bar);
        messageDivider.setScaleType(ImageView.ScaleType.FIT_XY);
        messageRow.addView(messageDivider);

        Drawable friendIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_add, null);
        friendIcon.setBounds(0, 0, DeviceUtil.scaleToHeight(this, 73f), DeviceUtil.scaleToHeight(this, 73f));

        Button friendBtn = new Button(this);
        // This id makes onClick request a share message from the server and hand it to the Kakao
        // share flow.
        friendBtn.setId(R.id.btnFriend);
        TableRow.LayoutParams friendBtnParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        friendBtnParams.weight = 1f;
        friendBtn.setLayoutParams(friendBtnParams);
        friendBtn.setCompoundDrawables(friendIcon, null, null, null);
        friendBtn.setCompoundDrawablePadding(DeviceUtil.scaleToWidth(this, 10f));
        friendBtn.setText("");
        friendBtn.setTextColor(Color.rgb(130, 134, 135));
        friendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        friendBtn.setBackgroundColor(Color.TRANSPARENT);
        friendBtn.setTypeface(null, Typeface.BOLD);
        friendBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        friendBtn.setOnClickListener(this);
        messageRow.addView(friendBtn);


        // Second menu row: customer call and Kakao inquiry buttons, laid out like the first row.
        TableRow inquiryRow = new TableRow(this);
        inquiryRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuTable.addView(inquiryRow);

        Drawable customerIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_customer, null);
        customerIcon.setBounds(0, 0, DeviceUtil.scaleToHeight(this, 73f), DeviceUtil.scaleToHeight(this, 73f));

        Button callBtn = new Button(this);
        // This id makes onClick dial the customer phone number from AppConstants.
        callBtn.setId(R.id.btnCustomer);
        TableRow.LayoutParams callBtnParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        callBtnParams.weight = 1f;
        callBtn.setLayoutParams(callBtnParams);
        callBtn.setCompoundDrawables(customerIcon, null, null, null);
        callBtn.setCompoundDrawablePadding(DeviceUtil.scaleToWidth(this, 10f));
        callBtn.setText("고객센터 문의");
        callBtn.setTextColor(Color.rgb(130, 134, 135));
        callBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        callBtn.setBackgroundColor(Color.TRANSPARENT);
        callBtn.setTypeface(null, Typeface.BOLD);
        callBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        callBtn.setOnClickListener(this);
        inquiryRow.addView(callBtn);


        ImageView inquiryDivider = new ImageView(this);
        TableRow.LayoutParams inquiryDividerParams = new TableRow.LayoutParams(DeviceUtil.scaleToWidth(this, 2f), DeviceUtil.scaleToHeight(this, 66f));
        inquiryDividerParams.setMargins(DeviceUtil.scaleToWidth(this, 20f), 0, DeviceUtil.scaleToWidth(this, 20f), 0);
        inquiryDividerParams.gravity = Gravity.CENTER_VERTICAL;
        inquiryDivider.setLayoutParams(inquiryDividerParams);
        inquiryDivider.setImageResource(R.mipmap.main_bar);
        inquiryDivider.setScaleType(ImageView.ScaleType.FIT_XY);
        inquiryRow.addView(inquiryDivider);

        Drawable kakaoIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_kakao, null);
        kakaoIcon.setBounds(0, 0, DeviceUtil.scaleToHeight(this, 73f), DeviceUtil.scaleToHeight(this, 73f));

        Button kakaoMsgBtn = new Button(this);
        // This id routes the button to its own onClick case, which starts a VIEW intent.
        kakaoMsgBtn.setId(R.id.btnKakao);
        TableRow.LayoutParams kakaoMsgBtnParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        kakaoMsgBtnParams.weight = 1f;
        kakaoMsgBtn.setLayoutParams(kakaoMsgBtnParams);
        kakaoMsgBtn.setCompoundDrawables(kakaoIcon, null, null, null);
        kakaoMsgBtn.setCompoundDrawablePadding(DeviceUtil.scaleToWidth(this, 10f));
        kakaoMsgBtn.setText("카카오톡 문의");
        kakaoMsgBtn.setTextColor(Color.rgb(130, 134, 135));
        kakaoMsgBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        kakaoMsgBtn.setTypeface(null, Typeface.BOLD);
        kakaoMsgBtn.setBackgroundColor(Color.TRANSPARENT);
        kakaoMsgBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        kakaoMsgBtn.setOnClickListener(this);
        inquiryRow.addView(kakaoMsgBtn);

        // Fixed-height row of 110 units for the two plate buttons. Each has width 0 and weight 1,
        // so they split the row in half.
        LinearLayout plateInfoLayout = new LinearLayout(this);
        LinearLayout.LayoutParams plateInfoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 110f));
        plateInfoLayoutParams.setMargins(DeviceUtil.scaleToWidth(this, 32f), 0, DeviceUtil.scaleToWidth(this, 32f), DeviceUtil.scaleToHeight(this, 34f));
        plateInfoLayout.setLayoutParams(plateInfoLayoutParams);
        plateInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearMainContainer.addView(plateInfoLayout);

        Button plateBuyBtn = new Button(this);
        // This id opens a web page for the first plate button in onClick.
        plateBuyBtn.setId(R.id.btnParkingPlate1);
        plateBuyBtn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        plateBuyBtn.setBackgroundResource(R.drawable.mybutton3);
        plateBuyBtn.setText("주차 번호판 받으러 가기");
        plateBuyBtn.setTextColor(Color.rgb(224, 80, 31));
        plateBuyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        plateBuyBtn.setTypeface(null, Typeface.BOLD);
        plateBuyBtn.setGravity(Gravity.CENTER);
        plateBuyBtn.setOnClickListener(this);
        // Removes the press elevation animation on API 21 and up; the version check is needed
        // because setStateListAnimator is not present on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            plateBuyBtn.setStateListAnimator(null);
        }
        plateInfoLayout.addView(plateBuyBtn);

        Button plateOrderBtn = new Button(this);
        // This id opens PlateActivity in onClick.
        plateOrderBtn.setId(R.id.btnParkingPlate2);
        plateOrderBtn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        plateOrderBtn.setBackgroundResource(R.drawable.mybutton3);
        plateOrderBtn.setText("주차 번호판 무료 신청");
        plateOrderBtn.setTextColor(Color.rgb(224, 80, 31));
        plateOrderBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_button)));
        plateOrderBtn.setTypeface(null, Typeface.BOLD);
        plateOrderBtn.setGravity(Gravity.CENTER);
        plateOrderBtn.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            plateOrderBtn.setStateListAnimator(null);
        }
        plateInfoLayout.addView(plateOrderBtn);
    }

    /**
     * Sets the drawer width to 646 design units and adds the first header view: a close button,
     * the profile photo under a frame image, the name and login id texts, and a profile settings
     * icon. profileImage, nameText and subText are stored for loadBannerImages and onResume. This
     * must run before buildNavigationMenu, because header views are shown in the order they are
     * added.
     */
    @SuppressLint("WrongConstant")
    private void buildNavigationHeader() {

        NavigationView navView = (NavigationView) this.findViewById(R.id.nav_view);

        // Start gravity binds the drawer to the left edge, matching the Gravity.START that
        // onClick, onBackPressed and onKeyDown use to open, test and close it.
        DrawerLayout.LayoutParams navViewParams = new DrawerLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 646f), ViewGroup.LayoutParams.MATCH_PARENT);
        navViewParams.gravity = Gravity.START;
        navView.setLayoutParams(navViewParams);


        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setId(R.id.linearNavigationHeader);
        headerLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(Color.rgb(255, 188, 104));
        // As a header view, this block scrolls with the rest of the drawer content.
        navView.addHeaderView(headerLayout);

        ImageView closeBtn = new ImageView(this);
        // This id makes onClick close the drawer with no delay.
        closeBtn.setId(R.id.btnNavigationClose);
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110f), DeviceUtil.scaleToWidth(this, 38f));
        closeBtnParams.gravity = Gravity.END;
        closeBtnParams.setMargins(0, DeviceUtil.scaleToHeight(this, 50f), DeviceUtil.scaleToWidth(this, 12f), DeviceUtil.scaleToHeight(this, 10f));
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setImageResource(R.mipmap.btn_back);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeBtn.setOnClickListener(this);
        closeBtn.setPadding(DeviceUtil.scaleToWidth(this, 30f), 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        headerLayout.addView(closeBtn);

        FrameLayout profileFrame = new FrameLayout(this);
        LinearLayout.LayoutParams profileFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        profileFrameParams.setMargins(DeviceUtil.scaleToWidth(this, 34f), 0, 0, 0);
        profileFrame.setLayoutParams(profileFrameParams);
        headerLayout.addView(profileFrame);

        profileImage = new ImageView(this);
        // W.186 * H.186
        FrameLayout.LayoutParams profileImageParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 186f), DeviceUtil.scaleToWidth(this, 186f));
        profileImageParams.gravity = Gravity.START;
        profileImage.setLayoutParams(profileImageParams);
        // Placeholder shown until a downloaded profile image replaces it through
        // applyDownloadedBitmap.
        profileImage.setImageResource(R.mipmap.noimage);
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        profileFrame.addView(profileImage);

        // Same size and position as the photo and added after it, so this frame image is drawn
        // over the photo.
        ImageView pictureBox = new ImageView(this);
        // W.186 * H.186
        FrameLayout.LayoutParams pictureBoxParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 186f), DeviceUtil.scaleToWidth(this, 186f));
        pictureBoxParams.gravity = Gravity.START;
        pictureBox.setLayoutParams(pictureBoxParams);
        pictureBox.setImageResource(R.mipmap.picture_box);
        pictureBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
        profileFrame.addView(pictureBox);


        LinearLayout subLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams subLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLinearLayoutParams.setMargins(DeviceUtil.scaleToWidth(this, 56f), DeviceUtil.scaleToHeight(this, 44f), DeviceUtil.scaleToWidth(this, 42f), DeviceUtil.scaleToHeight(this, 46f));
        subLinearLayout.setLayoutParams(subLinearLayoutParams);

        headerLayout.addView(subLinearLayout);

        LinearLayout linearTextLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column take the width left over, pushing the settings icon to the
        // row's end.
        linearTextLayoutParams.weight = 1.0f;
        subLinearLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        linearTextLayout.setLayoutParams(linearTextLayoutParams);
        linearTextLayout.setOrientation(LinearLayout.VERTICAL);
        subLinearLayout.addView(linearTextLayout);

        nameText = new TextView(this);
        LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameText.setLayoutParams(nameTextParams);
        nameText.setText("");
        // A single line with an end ellipsis cuts a long name or id short instead of wrapping it.
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setSingleLine();
        nameText.setTextColor(Color.rgb(36, 36, 36));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
        linearTextLayout.addView(nameText);

        subText = new TextView(this);
        LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subText.setLayoutParams(subTextParams);
        subText.setText("");
        subText.setEllipsize(TextUtils.TruncateAt.END);
        subText.setSingleLine();
        subText.setTextColor(Color.rgb(36, 36, 36));
        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_normal)));
        linearTextLayout.addView(subText);

        ImageView profileBtn = new ImageView(this);
        // This id opens MyPageActivity in onClick.
        profileBtn.setId(R.id.btnUserSetting);
        LinearLayout.LayoutParams profileBtnParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 50f), DeviceUtil.scaleToWidth(this, 50f));
        profileBtnParams.gravity = Gravity.CENTER;
        profileBtnParams.setMargins(DeviceUtil.scaleToWidth(this, 42f), 0, 0, 0);
        profileBtn.setLayoutParams(profileBtnParams);
        profileBtn.setImageResource(R.mipmap.btn_setting);
        profileBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        profileBtn.setOnClickListener(this);
        subLinearLayout.addView(profileBtn);
    }

    /**
     * Adds the second header view below the profile header. It holds, top to bottom: the parking
     * button, a point button kept hidden, a divider, a row of notice, FAQ and terms buttons, a
     * divider, logout and withdrawal buttons, and a last divider. Each button has an id routed
     * through onClick, which closes the drawer after the default delay, or at once for withdrawal.
     */
    private void buildNavigationMenu() {

        NavigationView navView = (NavigationView) this.findViewById(R.id.nav_view);

        LinearLayout navigationMenu = new LinearLayout(this);
        FrameLayout.LayoutParams navigationMenuParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        navigationMenu.setOrientation(LinearLayout.VERTICAL);
        navigationMenu.setLayoutParams(navigationMenuParams);
        navigationMenu.setPadding(DeviceUtil.scaleToWidth(this, 44f), DeviceUtil.scaleToHeight(this, 44f), DeviceUtil.scaleToWidth(this, 52f), 0);
        // addHeaderView appends, so this block shows under the header built by
        // buildNavigationHeader.
        navView.addHeaderView(navigationMenu);

        ImageView parkingBtn = new ImageView(this);
        parkingBtn.setId(R.id.btnParking);
        LinearLayout.LayoutParams parkingBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 46f));
        parkingBtnParams.setMargins(0, 0, 0, DeviceUtil.scaleToHeight(this, 20f));
        parkingBtn.setLayoutParams(parkingBtnParams);
        parkingBtn.setImageResource(R.mipmap.btn_parking);
        parkingBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        parkingBtn.setOnClickListener(this);
        navigationMenu.addView(parkingBtn);

        ImageView pointBtn = new ImageView(this);
        pointBtn.setId(R.id.btnPoint);
        pointBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 46f)));
        pointBtn.setImageResource(R.mipmap.btn_point);
        pointBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pointBtn.setOnClickListener(this);
        // GONE removes the button from layout, so it takes no space and receives no taps.
        pointBtn.setVisibility(View.GONE);
        navigationMenu.addView(pointBtn);

        GradientDrawable border1 = new GradientDrawable();
        border1.setShape(GradientDrawable.RECTANGLE);
        border1.setColor(Color.rgb(237, 237, 237));

        ImageView lineImg1 = new ImageView(this);
        LinearLayout.LayoutParams lineImg1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2f));
        lineImg1Params.setMargins(0, DeviceUtil.scaleToHeight(this, 26f), 0, DeviceUtil.scaleToWidth(this, 20f));

        lineImg1.setLayoutParams(lineImg1Params);
        lineImg1.setImageDrawable(border1);
        lineImg1.setScaleType(ImageView.ScaleType.FIT_XY);
        navigationMenu.addView(lineImg1);

        LinearLayout infoButtonRow = new LinearLayout(this);
        // The three 158-unit buttons and two 30-unit gaps need 534 units, which fits the 646 - 44
        // - 52 = 550 units left inside the menu padding.
        infoButtonRow.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 646f), ViewGroup.LayoutParams.WRAP_CONTENT));
        infoButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        navigationMenu.addView(infoButtonRow);

        ImageView noticeBtn = new ImageView(this);
        noticeBtn.setId(R.id.btnNotice);
        LinearLayout.LayoutParams noticeBtnParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 158f), DeviceUtil.scaleToWidth(this, 154f));
        noticeBtnParams.gravity = Gravity.START;
        noticeBtnParams.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        noticeBtn.setLayoutParams(noticeBtnParams);
        noticeBtn.setImageResource(R.mipmap.brn_notice);
        noticeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        noticeBtn.setOnClickListener(this);
        infoButtonRow.addView(noticeBtn);

        ImageView faqBtn = new ImageView(this);
        faqBtn.setId(R.id.btnFaq);
        LinearLayout.LayoutParams faqBtnParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 158f), DeviceUtil.scaleToWidth(this, 154f));
        faqBtnParams.gravity = Gravity.CENTER;
        faqBtnParams.setMargins(0, 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        faqBtn.setLayoutParams(faqBtnParams);
        faqBtn.setImageResource(R.mipmap.btn_faq);
        faqBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        faqBtn.setOnClickListener(this);
        infoButtonRow.addView(faqBtn);

        ImageView termsBtn = new ImageView(this);
        termsBtn.setId(R.id.btnTerms);
        LinearLayout.LayoutParams termsBtnParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 158f), DeviceUtil.scaleToWidth(this, 154f));
        termsBtnParams.gravity = Gravity.END;
        termsBtn.setLayoutParams(termsBtnParams);
        termsBtn.setImageResource(R.mipmap.btn_policy);
        termsBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        termsBtn.setOnClickListener(this);
        infoButtonRow.addView(termsBtn);

        GradientDrawable border2 = new GradientDrawable();
        border2.setShape(GradientDrawable.RECTANGLE);
        border2.setColor(Color.rgb(237, 237, 237));

        ImageView lineImg2 = new ImageView(this);
        LinearLayout.LayoutParams lineImg2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2f));
        lineImg2Params.setMargins(0, DeviceUtil.scaleToHeight(this, 20f), 0, DeviceUtil.scaleToWidth(this, 36f));

        lineImg2.setLayoutParams(lineImg2Params);
        lineImg2.setImageDrawable(border2);
        lineImg2.setScaleType(ImageView.ScaleType.FIT_XY);
        navigationMenu.addView(lineImg2);

        ImageView logoutBtn = new ImageView(this);
        // This id makes onClick send the logout request.
        logoutBtn.setId(R.id.btnLogout);
        LinearLayout.LayoutParams logoutBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 46f));
        logoutBtnParams.setMargins(0, 0, 0, DeviceUtil.scaleToHeight(this, 36f));
        logoutBtn.setLayoutParams(logoutBtnParams);
        logoutBtn.setImageResource(R.mipmap.btn_logout);
        logoutBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoutBtn.setOnClickListener(this);
        navigationMenu.addView(logoutBtn);

        ImageView outBtn = new ImageView(this);
        // This id makes onClick show the withdrawal confirm dialog.
        outBtn.setId(R.id.btnOut);
        outBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToWidth(this, 46f)));
        outBtn.setImageResource(R.mipmap.btn_out);
        outBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        outBtn.setOnClickListener(this);
        navigationMenu.addView(outBtn);


        GradientDrawable border3 = new GradientDrawable();
        border3.setShape(GradientDrawable.RECTANGLE);
        border3.setColor(Color.rgb(237, 237, 237));

        ImageView lineImg3 = new ImageView(this);
        LinearLayout.LayoutParams lineImg3Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2f));
        lineImg3Params.setMargins(0, DeviceUtil.scaleToHeight(this, 20f), 0, DeviceUtil.scaleToWidth(this, 36f));

        lineImg3.setLayoutParams(lineImg3Params);
        lineImg3.setImageDrawable(border3);
        lineImg3.setScaleType(ImageView.ScaleType.FIT_XY);
        navigationMenu.addView(lineImg3);
    }

    /**
     * Puts a downloaded image into the view it was requested for. loadBannerImages stores the
     * target ImageView as data, and the download returns the bytes as a ByteArrayOutputStream in
     * extra. A non-success code, or either part missing, leaves the view unchanged.
     * BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and that null is
     * passed on to the view.
     */
    private void applyDownloadedBitmap(ApiMessage apiMessage) {

        if (apiMessage == null) {
            return;
        }

        // Declared outside the try so the finally block can close it. It is assigned only after
        // the checks pass, so an early return leaves it null and nothing is closed.
        ByteArrayOutputStream os = null;

        try {

            if (apiMessage.getCode() != ResultCode.Success.getCode()) {
                return;
            }

            if (apiMessage.getData() == null || apiMessage.getExtra() == null) {
                return;
            }

            ImageView targetView = (ImageView) apiMessage.getData();
            os = (ByteArrayOutputStream) apiMessage.getExtra();

            byte[] imageByteArray = os.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            targetView.setImageBitmap(bitmap);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {

            if (os != null) {
                try {
                    // A failure to close is ignored, since the image has already been applied or
                    // the error logged.
                    os.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Runs each time the drawer opens and starts one download per stored image path: the profile
     * image into profileImage and the second banner into bannerImage. Each path is appended to the
     * server URL and skipped when empty. Results come back under DownloadDialogClose to
     * applyDownloadedBitmap. An exception, such as a null path, is logged and skips whatever
     * download had not yet started.
     */
    private void loadBannerImages() {

        try {
            String bannerImageUrl = UserSettings.getInstance().getBannerImage02();
            String profileImageUrl = UserSettings.getInstance().getProfileImage();

            if (!profileImageUrl.isEmpty()) {

                ApiMessage downloadApiMessage = new ApiMessage();
                downloadApiMessage.setUrl(AppConstants.getServerUrl() + profileImageUrl);
                downloadApiMessage.setData(profileImage);
                // A new MessageHandler per call is enough because each one forwards to this same
                // activity.
                new DownloadDialog().show(this, new MessageHandler(this), downloadApiMessage, 0, 0, 0, false);
            }

            if (!bannerImageUrl.isEmpty()) {

                ApiMessage apiMessage = new ApiMessage();
                apiMessage.setUrl(AppConstants.getServerUrl() + bannerImageUrl);
                apiMessage.setData(this.bannerImage);
                new DownloadDialog().show(this, new MessageHandler(this), apiMessage, 0, 0, 0, false);
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Forwards a received push payload to the message screen's handler if one is registered in
     * ActivityRegistry, under the same RecvPushMsg code. When no message screen is registered, the
     * payload is dropped. A fresh Message is obtained because the incoming one is still owned by
     * the looper that is dispatching it.
     */
    private void handlePushMessage(ApiMessage apiMessage) {

        try {
            if (ActivityRegistry.getInstance().getMessageScreenHandler() != null) {

                Message message = Message.obtain();
                message.what = EventCode.RecvPushMsg.getCode();
                message.obj = apiMessage;
                ActivityRegistry.getInstance().getMessageScreenHandler().sendMessage(message);
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Asks the server for the app store address, sending the company code as group id. A busy
     * dialog is shown until handleAppDownloadResponse dismisses it. If building or sending fails
     * here, no response will ever arrive, so the catch dismisses the dialog itself.
     */
    private void requestAppDownloadUrl() {

        try {

            BusyDialog.getInstance().show(this, true);

            CommonResponse receivedObj = new CommonResponse();
            GroupIdRequest sendObj = new GroupIdRequest();
            sendObj.groupId.setValue(AppConstants.getCompanyCode());

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.AppDownloadUrl.getCode());
            // Endpoint URL is the server URL followed by the text EventCode keeps for this event;
            // every request method in this class builds its URL the same way.
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            // buildPacket pairs the object that will receive the response header with the request
            // body. Requests without parameters pass null for the body.
            apiMessage.buildPacket(receivedObj, sendObj);

            new PostRequestTask().execute(this, new MessageHandler(this), apiMessage);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Requests the share message content with no body; the reply goes to handleKakaoMsgResponse,
     * and the catch dismisses the busy dialog if sending fails.
     */
    private void requestKakaoMsg() {
        try {

            BusyDialog.getInstance().show(this, true);

            CommonResponse receivedObj = new CommonResponse();
            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.KakaoMsg.getCode());
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(receivedObj, null);

            new PostRequestTask().execute(this, new MessageHandler(this), apiMessage);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Sends a logout request with no body; handleLogoutResponse returns to the login screen on
     * success.
     */
    private void requestLogout() {
        try {

            BusyDialog.getInstance().show(this, true);

            CommonResponse receivedObj = new CommonResponse();
            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.Logout.getCode());
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(receivedObj, null);

            new PostRequestTask().execute(this, new MessageHandler(this), apiMessage);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Sends the withdrawal request with the stored user index. It runs only after the user accepts
     * the withdrawal prompt, through handleMsgDialogClose; handleUserLeaveResponse then clears
     * local data.
     */
    private void requestUserLeave() {

        try {

            BusyDialog.getInstance().show(this, true);

            CommonResponse receivedObj = new CommonResponse();
            UserInfoRequest sendObj = new UserInfoRequest();
            sendObj.userIdx.setValue(UserSettings.getInstance().getUserIdx());

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.UserLeave.getCode());
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(receivedObj, sendObj);

            new PostRequestTask().execute(this, new MessageHandler(this), apiMessage);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Asks for a notice newer than the last notice date stored in UserSettings.
     * handleNoticePopupResponse shows any notice and stores a new date, so the next call sends
     * that date.
     */
    private void requestNoticePopup() {
        try {

            BusyDialog.getInstance().show(this, true);

            CommonResponse receivedObj = new CommonResponse();
            LastNoticeDateRequest sendObj = new LastNoticeDateRequest();
            sendObj.lastNoticeDate.setValue(UserSettings.getInstance().getLastNoticeDate());

            ApiMessage apiMessage = new ApiMessage();
            apiMessage.setEventCode(EventCode.NoticePopup.getCode());
            apiMessage.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(apiMessage.getEventCode()));
            apiMessage.buildPacket(receivedObj, sendObj);

            new PostRequestTask().execute(this, new MessageHandler(this), apiMessage);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the store address reply. A transport failure shows the error message. On success,
     * the header goes to handleResult, and only when that returns true is the body read. The
     * Android URL, if not empty, is opened in a VIEW intent and the app is finished either way.
     * The busy dialog is dismissed in finally on every path, including exceptions.
     */
    private void handleAppDownloadResponse(ApiMessage apiMessage) {

        try {

            if (apiMessage.getCode() != ResultCode.Success.getCode()) {

                // Unlike the other handlers, this passes null instead of the ApiMessage, so no
                // result code or flags travel with this dialog.
                MessageDialog.getInstance().show(this, new MessageHandler(this), null, apiMessage.getMessage());
            } else {

                CommonResponse receivedObj = new CommonResponse();
                // A reply without a header section throws here; the exception is logged and the
                // busy dialog still closes in finally.
                receivedObj.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (receivedObj.handleResult(this, new MessageHandler(this))) {

                    AppUrlData appUrlData = new AppUrlData();
                    appUrlData.loadFrom(apiMessage.getParams().get(PageSection.BODY.getKey()).asMap());

                    if (!appUrlData.androidUrl.getValue().isEmpty()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appUrlData.androidUrl.getValue()));
                        this.startActivity(intent);

                    }

                    // Finishing runs even when the URL is empty; the overridden finish also closes
                    // every activity in ActivityRegistry.
                    this.finish();
                }
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {

            //----------------- release busy dialog ----------
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the share message reply. On success, and when the body's message is not empty, it
     * builds a Kakao feed template. The template has an empty title, an image URL made of the
     * server URL plus the image name, the message as description, the given image width and
     * height, and a link whose web and mobile web URLs are both siteUrl. The template is sent
     * through LinkClient, and the callback starts the returned intent. The busy dialog closes in
     * finally, before the asynchronous share callback runs.
     */
    private void handleKakaoMsgResponse(ApiMessage apiMessage) {

        try {

            if (apiMessage.getCode() != ResultCode.Success.getCode()) {

                MessageDialog.getInstance().show(this, new MessageHandler(this), apiMessage, apiMessage.getMessage());
            } else {

                CommonResponse receivedObj = new CommonResponse();
                receivedObj.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (receivedObj.handleResult(this, new MessageHandler(this))) {

                    ShareMessageRequest shareMsg = new ShareMessageRequest();
                    shareMsg.loadFrom(apiMessage.getParams().get(PageSection.BODY.getKey()).asMap());

                    if (!shareMsg.message.getValue().isEmpty()) {

                        Map<String, String> androidExecParams = new HashMap<String, String>();
                        Map<String, String> iosExecParams = new HashMap<String, String>();
                        // Both execution parameter maps use the key "1", carrying the Android
                        // market value for Android and the iPhone market value for iOS.
                        androidExecParams.put("1", shareMsg.androidMarket.getValue());
                        iosExecParams.put("1", shareMsg.iphoneMarket.getValue());

                        FeedTemplate feedTemplate = new FeedTemplate(
                                new Content(
                                        "",
                                        AppConstants.getServerUrl() + shareMsg.imageName.getValue(),
                                        new Link(
                                                shareMsg.siteUrl.getValue(),
                                                shareMsg.siteUrl.getValue(),
                                                androidExecParams,
                                                iosExecParams
                                        ),
                                        shareMsg.message.getValue(),
                                        shareMsg.imageWidth.getValue(),
                                        shareMsg.imageHeight.getValue()
                                )
                        );

                        com.kakao.sdk.link.LinkClient linkClient = com.kakao.sdk.link.LinkClient.getInstance();
                        // The SDK takes a Kotlin Function2 callback; from Java the Unit result is
                        // returned as null.
                        linkClient.defaultTemplate(this, feedTemplate, null, new kotlin.jvm.functions.Function2<LinkResult, Throwable, kotlin.Unit>() {
                            @Override
                            public kotlin.Unit invoke(LinkResult linkResult, Throwable error) {
                                // An error is only logged. A result's intent is started, and the
                                // SDK's warning and argument messages are logged.
                                if (error != null) {
                                    Log.e(logTag, "", error);
                                } else if (linkResult != null) {
                                    startActivity(linkResult.getIntent());

                                    Log.w("TAG", "Warning Msg: " + linkResult.getWarningMsg());
                                    Log.w("TAG", "Argument Msg: " + linkResult.getArgumentMsg());
                                }

                                return null;
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {

            //----------------- release busy dialog ----------
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the logout reply: a transport failure shows the error message, and an accepted
     * header clears the logged-in flag and moves to the login screen. The busy dialog closes in
     * finally.
     */
    private void handleLogoutResponse(ApiMessage apiMessage) {

        try {

            if (apiMessage.getCode() != ResultCode.Success.getCode()) {

                MessageDialog.getInstance().show(this, new MessageHandler(this), apiMessage, apiMessage.getMessage());
            } else {

                CommonResponse receivedObj = new CommonResponse();
                receivedObj.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (receivedObj.handleResult(this, new MessageHandler(this))) {

                    this.goToLogin();
                }
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {

            //----------------- release busy dialog ----------
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the withdrawal reply. On an accepted header, it deletes the user record stored
     * through MovaDao, resets the in-memory UserSettings, and finishes, which through the override
     * closes every registered activity too. The local record goes first, so no saved user data is
     * left behind once the app has closed.
     */
    private void handleUserLeaveResponse(ApiMessage apiMessage) {

        try {

            if (apiMessage.getCode() != ResultCode.Success.getCode()) {

                MessageDialog.getInstance().show(this, new MessageHandler(this), apiMessage, apiMessage.getMessage());
            } else {

                CommonResponse receivedObj = new CommonResponse();
                receivedObj.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (receivedObj.handleResult(this, new MessageHandler(this))) {

                    (new MovaDao()).deleteUser(this);
                    UserSettings.getInstance().reset();
                    this.finish();
                }
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {

            //----------------- release busy dialog ----------
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the notice reply. When the body has content, its subject and content are shown in
     * NoticeDialog. Whether or not a notice was shown, any accepted reply stores the current date,
     * formatted by DateUtil, as the last notice date and saves the user, so the next request sends
     * that date.
     */
    private void handleNoticePopupResponse(ApiMessage apiMessage) {

        try {

            if (apiMessage.getCode() != ResultCode.Success.getCode()) {

                MessageDialog.getInstance().show(this, new MessageHandler(this), apiMessage, apiMessage.getMessage());
            } else {

                CommonResponse receivedObj = new CommonResponse();
                receivedObj.loadFrom(apiMessage.getParams().get(PageSection.HEADER.getKey()).asMap());

                if (receivedObj.handleResult(this, new MessageHandler(this))) {

                    InquiryRequest body = new InquiryRequest();
                    body.loadFrom(apiMessage.getParams().get(PageSection.BODY.getKey()).asMap());

                    if (!body.content.getValue().isEmpty()) {

                        NoticeDialog.getInstance().show(this, body.subject.getValue(), body.content.getValue());
                    }

                    UserSettings.getInstance().setLastNoticeDate(DateUtil.formatDate(new Date(), ""));
                    (new MovaDao()).saveUser(this);
                }
            }

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));

        } finally {

            //----------------- release busy dialog ----------
            BusyDialog.getInstance().dismiss();
        }
    }

    /**
     * Clears the logged-in flag before leaving, then opens LoginActivity and finishes. The
     * overridden finish also closes every activity in ActivityRegistry and unregisters this
     * screen's handler.
     */
    private void goToLogin() {

        UserSettings.getInstance().setLoggedIn(false);
        Intent intent = new Intent(this, LoginActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Opens the message list screen; a failure to start it is logged and the user stays here.
     */
    private void openMessageScreen() {

        try {

            Intent intent = new Intent(this, MessageActivity.class);
            this.startActivity(intent);

        } catch (Exception e) {

            Log.e(logTag, ExceptionFormatter.format(e));
        }
    }

    /**
     * Items of the navigation view's own menu only close the drawer. The custom views built in
     * code handle their taps through onClick instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        item.getItemId();
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Closes every activity tracked in ActivityRegistry and unregisters this screen's handler
     * before finishing itself. Because of this, the back-key confirm, logout, withdrawal and store
     * redirect all close the whole app stack, and messages aimed at the main handler are no longer
     * delivered.
     */
    @Override
    public void finish() {

        ActivityRegistry.getInstance().finishAll();
        ActivityRegistry.getInstance().setMainHandler(null);
        super.finish();
    }

    /**
     * Back closes an open drawer first; only with the drawer shut does the default back action
     * run.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Single click dispatcher for every view built in this class and for the toolbar action view.
     * Most cases start an activity or a VIEW intent, then fall through to scheduleDrawerClose with
     * the default 1000 ms delay, so the drawer shuts behind the new screen. Opening the drawer
     * returns early. The withdrawal prompt and the close button use a 0 delay. Ids not listed
     * still close the drawer after the default delay.
     */
    @Override
    public void onClick(View v) {

        int delay = this.defaultDelay;

        switch (v.getId()) {
            case R.id.btnNavigation: {

                DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.START);
                // Returning skips the delayed close at the end; without it, the drawer would close
                // again one second after opening.
                return;
            }
            case R.id.btnSetting: {

                Intent intent = new Intent(this, ServiceActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.imgServiceBtn: {

                Intent intent = new Intent(this, MovaInfoActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.imgBanner01: {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.missingchild.or.kr"));
                this.startActivity(intent);
                break;
            }
            case R.id.imgAd: {

                // An empty stored link opens nothing, but the drawer still closes after the delay.
                if (!UserSettings.getInstance().getBannerLink02().isEmpty()) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UserSettings.getInstance().getBannerLink02()));
                    this.startActivity(intent);
                }
                break;
            }
            case R.id.btnKakao: {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                this.startActivity(intent);
                break;
            }
            case R.id.btnFaq: {

                Intent intent = new Intent(this, FaqActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.btnTerms: {

                Intent intent = new Intent(this, PolicyActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.btnParking: {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://parking.example/www/contents/join_online.php"));
                this.startActivity(intent);
                break;
            }
            case R.id.btnParkingPlate1: {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/products/1000000001"));
                this.startActivity(intent);
                break;
            }
            case R.id.btnParkingPlate2: {

                Intent intent = new Intent(this, PlateActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.btnLogout: {

                this.requestLogout();
                break;
            }
            case R.id.btnOut: {

                ApiMessage confirmMsgObj = new ApiMessage();
                // The UserLeave flag travels with the dialog, so accepting it reaches
                // handleMsgDialogClose, which then sends the withdrawal request.
                confirmMsgObj.setFlags(EventCode.UserLeave.getCode());
                String msg = "그동안 모바 서비스를 이용해 주셔서 감사합니다.\n" +
                        " . 탈퇴 후 30일 이내 재가입이 불가 합니다.\n" +
                        " . 고객님의 정보는 소비자보호 법률에 의거 개인정보 보호정책에 따라 관리됩니다.\n" +
                        " . 탈퇴 이후에는 회원님의 개인정보를 복원할 수 없습니다.";
                ConfirmDialog.getInstance().show(this, new MessageHandler(this), 2, confirmMsgObj, msg);
                // The drawer closes at once behind the confirm dialog instead of waiting a second.
                delay = 0;
                break;
            }
            case R.id.btnCustomer: {

                // Dials the customer service number held in AppConstants through DeviceUtil.
                DeviceUtil.callPhone(this, AppConstants.getCustomerPhone());
                break;
            }
            case R.id.btnUserSetting: {

                Intent intent = new Intent(this, MyPageActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.btnMessage: {

                this.openMessageScreen();
                break;
            }
            case R.id.btnFriend: {

                this.requestKakaoMsg();
                break;
            }
            case R.id.btnNotice: {

                Intent intent = new Intent(this, NoticeActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.btnNavigationClose: {

                // close the drawer right away
                delay = 0;
                break;
            }
            default: {

                break;
            }
        }

        // Every case that breaks instead of returning ends here.
        scheduleDrawerClose(delay);
    }

    /**
     * Sets up the screen in a fixed order. It loads the layout, registers a MessageHandler in
     * ActivityRegistry so other screens can post here, and installs the toolbar. It then builds
     * the main content, the drawer header, the drawer menu and the banner, in the order they must
     * appear. Next it attaches a drawer toggle that reloads images on every open, and applies the
     * enter animation. Finally it clears any posted notifications and initialises the Kakao SDK
     * before any share can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Registered before any view is built; finish clears it again.
        ActivityRegistry.getInstance().setMainHandler(new MessageHandler(this));

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // buildMainLayout must run before onResume, because it creates the views onResume writes
        // to.
        this.buildMainLayout();
        this.buildNavigationHeader();
        this.buildNavigationMenu();
        this.addBannerImage();

        FloatingActionButton fab = (FloatingActionButton) this.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Images are downloaded again on every opening, so a changed profile or banner
                // shows the next time the drawer opens.
                loadBannerImages();
                super.onDrawerOpened(drawerView);
                // Invalidating makes the system rebuild the options menu through
                // onCreateOptionsMenu on both opening and closing.
                MainActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.invalidateOptionsMenu();
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) this.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // Any notifications already posted are cleared when the main screen is created.
        NotificationHelper.cancelAllNotifications(this);

        com.kakao.sdk.common.KakaoSdk.init(this, "");
    }

    /**
     * Inflates the toolbar menu and styles the settings item's action view as a transparent
     * button. Its clicks go to onClick rather than onOptionsItemSelected. The cast assumes the
     * action view is a Button. The label uses an icon font loaded from assets, and the text is set
     * from an empty char array. Returning true shows the menu. The drawer toggle's
     * invalidateOptionsMenu calls rebuild this view, font included, on each drawer open and close.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu, menu);
        Button settingBtn = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.btnSetting));
        settingBtn.setOnClickListener(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        settingBtn.setTypeface(font);
        settingBtn.setText(new String(new char[]{}));
        settingBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) this.getResources().getDimension(R.dimen.font_size_large_button)));
        settingBtn.setTextColor(Color.rgb(130, 134, 135));
        settingBtn.setPadding(0, 0, DeviceUtil.scaleToWidth(this, 36f), 0);
        settingBtn.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        settingBtn.setBackgroundColor(Color.TRANSPARENT);

        return true;
    }

    /**
     * Handles the hardware back key itself and consumes it in both cases. An open drawer is
     * closed. Otherwise a confirm dialog flagged AppClose is shown, and accepting it reaches
     * handleMsgDialogClose, which finishes the app. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
                return true;
            }

            ApiMessage confirmMsgObj = new ApiMessage();
            confirmMsgObj.setFlags(EventCode.AppClose.getCode());
            ConfirmDialog.getInstance().show(this, new MessageHandler(this), 0, confirmMsgObj, "모바를 종료 하시겠습니까?");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings item is consumed here without action, because its action view's click
        // listener already routes it to onClick.
        if (id == R.id.btnSetting) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes permission results to PermissionHelper together with a MessageHandler, so anything it
     * reports back is routed through MessageHandler like every other event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        new PermissionHelper().handlePermissionResult(
                this, new MessageHandler(this), requestCode, permissions, grantResults);
    }

    /**
     * Runs on every return to this screen. With no stored user index it goes to login and stops.
     * Otherwise it fills the car number or a prompt, shows or hides the personal row, and writes
     * the login id and name into the drawer header. It then runs either the one-time first-launch
     * steps or, when a notification flag is set, opens the message screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserSettings.getInstance();

        // Zero and negative indexes both count as no logged-in user.
        if (UserSettings.getInstance().getUserIdx() <= 0) {

            this.goToLogin();
            return;
        }

        // An empty car number shows a prompt to apply for one instead of a number.
        if (UserSettings.getInstance().getCarMovaNo().isEmpty()) {
            this.carMovaText.setText("차량용 번호를 신청해 주세요");
        } else {
            this.carMovaText.setText(DeviceUtil.formatGroupedNumber(UserSettings.getInstance().getCarMovaNo()));
        }

        if (UserSettings.getInstance().getPersonalMovaNo().isEmpty()) {

            // Hiding the row removes its splitter and title too, so the card shows only the car
            // row.
            personalRow.setVisibility(View.GONE);
        } else {

            personalRow.setVisibility(View.VISIBLE);
            this.personalMovaText.setText(DeviceUtil.formatGroupedNumber(UserSettings.getInstance().getPersonalMovaNo()));
        }

        subText.setText(UserSettings.getInstance().getLoginId());
        nameText.setText(UserSettings.getInstance().getUserName());

        // The first-launch steps wait for a resume with no pending notification. When the flag is
        // set on the first resume, the else branch clears it and opens messages while firstLaunch
        // stays true. The next resume then runs this block.
        if (this.firstLaunch && !UserSettings.getInstance().isNotified()) {

            this.firstLaunch = false;

            // A user with neither number is sent to the info screen; a user with a number gets the
            // notice check instead.
            if (UserSettings.getInstance().getCarMovaNo().isEmpty() && UserSettings.getInstance().getPersonalMovaNo().isEmpty()) {

                Intent intent = new Intent(this, MovaInfoActivity.class);
                this.startActivity(intent);
            } else {

                this.requestNoticePopup();
            }

            // Permissions are requested on either first-launch path.
            new PermissionHelper().requestAppPermissions(this);

        } else if (UserSettings.getInstance().isNotified()) {

            // The flag is cleared before the message screen opens, so coming back here does not
            // open it a second time.
            UserSettings.getInstance().setNotified(false);
            this.openMessageScreen();
        }
    }
}
