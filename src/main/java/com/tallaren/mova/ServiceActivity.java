/*
 * Builds a menu screen entirely in code and routes taps on its rows. onCreate calls buildLayout,
 * which adds a header (title image plus back button) and a scrolling list of padded rows separated
 * by thin dividers. Each row or control registers this activity as its click listener, and onClick
 * picks the action by view id: close, open another activity, open a web page, dial a number, save
 * the auto-login choice, or post a logout message to the main handler. The auto-login toggle is
 * read from UserSettings when the layout is built and written back through saveAutoLoginSetting on
 * each tap. Slide animations are suppressed both on entry and on finish.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.model.EventCode;
import app.model.SaveOption;
import app.util.DeviceUtil;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    private final String className = this.getClass().getName();
    /**
     * Kept as a field so saveAutoLoginSetting can read the checked state after a tap. It stays
     * null until buildLayout runs, so saveAutoLoginSetting must not be called before onCreate.
     */
    private ToggleButton btnIdPwdSave = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The superclass runs first, then the view tree is built.
        super.onCreate(savedInstanceState);

        buildLayout();

        // Passing 0 for both animations turns off the enter transition. The finish override below
        // does the same on exit.
        overridePendingTransition(0, 0);
    }

    /**
     * Creates every view by hand, top to bottom: a vertical root, a header frame, then a
     * ScrollView holding a vertical list. Each list entry is a horizontal row (LinearLayout's
     * default orientation) with 30-unit padding. A row holds a weighted label and a fixed-size
     * arrow, or a toggle or phone number instead of the arrow, and is followed by a divider. Rows
     * are added in this order: insurance, parking, FAQ, notice, terms, auto-login, logout,
     * customer centre.
     */
    private void buildLayout()
    {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout content = new LinearLayout(this);
        content.setId(R.id.ContentView);
        content.setLayoutParams(contentParams);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        // The root is installed before its children are added. Later addView calls still land in
        // the visible tree.
        setContentView(content);

        FrameLayout headerFrame = new FrameLayout(this);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.leftMargin = DeviceUtil.scaleToWidth(this, 30.0f);
        // getDimension already returns pixels as a float. The int cast truncates it before
        // scaling, so 24.7 px becomes 24.
        headerParams.topMargin = DeviceUtil.scaleToHeight(this, ((int) this.getResources().getDimension(R.dimen.top_margin)));
        headerParams.bottomMargin = DeviceUtil.scaleToHeight(this, 40.0f);
        headerFrame.setLayoutParams(headerParams);
        content.addView(headerFrame);

        ImageView titleImage = new ImageView(this);
        // Both sides use scaleToWidth, so the 388:36 aspect ratio holds on any screen shape. The
        // back button, arrows and toggle are sized the same way.
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 388.0f), DeviceUtil.scaleToWidth(this, 36.0f));
        // The title and the close button share one FrameLayout and both sit at the bottom. The
        // frame wraps to the taller child: 38 scaled units against the title's 36.
        titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        titleImage.setLayoutParams(titleParams);
        titleImage.setImageResource(R.mipmap.service_tit);
        titleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        headerFrame.addView(titleImage);

        ImageView closeButton = new ImageView(this);
        closeButton.setId(R.id.btnClose);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110.0f), DeviceUtil.scaleToWidth(this, 38.0f));
        closeParams.gravity = Gravity.END | Gravity.BOTTOM;
        closeButton.setLayoutParams(closeParams);
        closeButton.setImageResource(R.mipmap.btn_back_b);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(this);
        // The button is 110 units wide, and 30 units of padding on each side leave 50 units for
        // the image. FIT_CENTER shrinks the image into that box while the whole 110-unit area
        // stays tappable.
        closeButton.setPadding(DeviceUtil.scaleToWidth(this, 30.0f), 0, DeviceUtil.scaleToWidth(this, 30.0f), 0);
        headerFrame.addView(closeButton);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollParams.leftMargin = DeviceUtil.scaleToWidth(this, 30.0f);
        scrollParams.rightMargin = DeviceUtil.scaleToWidth(this, 30.0f);
        scrollParams.bottomMargin = DeviceUtil.scaleToHeight(this, 50.0f);
        scrollView.setLayoutParams(scrollParams);
        // Only the scrollbar is hidden. Scrolling still works when the rows exceed the screen
        // height.
        scrollView.setVerticalScrollBarEnabled(false);
        content.addView(scrollView);

        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setLayoutParams(listParams);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 makes the label take all width the arrow leaves over. This object
        // is shared by every label and by the phone text, so changing it later changes all of
        // them.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.weight = 1.0f;
        labelParams.gravity = Gravity.CENTER_VERTICAL;

        // Like the title, both sides scale by width, which keeps the arrow at 8:10 on any aspect
        // ratio. The instance is shared by every arrow.
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 8.0f), DeviceUtil.scaleToWidth(this, 10.0f));
        arrowParams.gravity = Gravity.CENTER;

        ImageView divider;
        // Height scales by screen height while width fills the parent. FIT_XY below stretches the
        // drawable to that box.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2.0f));
        // One drawable instance backs every divider, so changing its colour or shape affects all
        // of them at once.
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setShape(GradientDrawable.RECTANGLE);
        dividerDrawable.setColor(Color.rgb(237,237,237));

        LinearLayout row = new LinearLayout(this);
        // The id here is the only thing that links this row to its case in onClick. A row without
        // a matching id does nothing when tapped.
        row.setId(R.id.insurenceCallCenter);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        TextView label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("자동차 보험사 전화");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX takes the size as raw pixels, so it is not multiplied again by the
        // system font scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        ImageView arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        // The local variables are reused for each new row. Each row still gets fresh TextView and
        // ImageView objects, because one view can have only one parent.
        row = new LinearLayout(this);
        row.setId(R.id.btnParking);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("불법주차 알림 서비스");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        row = new LinearLayout(this);
        row.setId(R.id.btnFaq);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("자주묻는 질문");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        row = new LinearLayout(this);
        row.setId(R.id.btnNotice);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("공지사항");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        row = new LinearLayout(this);
        row.setId(R.id.btnTerms);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("약관보기");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        // This row sets a click listener but no id. A tap on the row outside the toggle reaches
        // onClick with View.NO_ID, matches no case, and changes nothing.
        row = new LinearLayout(this);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("자동 로그인");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        // Auto-login toggle, initialised from the stored setting
        btnIdPwdSave = new ToggleButton(this);
        // This id is what sends toggle taps to saveAutoLoginSetting.
        btnIdPwdSave.setId(R.id.btnIdPwdSave);
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 96.0f), DeviceUtil.scaleToWidth(this, 60.0f));
        toggleParams.leftMargin = DeviceUtil.scaleToWidth(this, 14.0f);
        toggleParams.rightMargin = DeviceUtil.scaleToWidth(this, 20.0f);
        btnIdPwdSave.setLayoutParams(toggleParams);
        btnIdPwdSave.setBackgroundResource(R.drawable.mycheckbox);
        // Empty on and off texts leave the background resource as the only sign of the checked
        // state.
        btnIdPwdSave.setTextOff("");
        btnIdPwdSave.setTextOn("");

        // Only an exact match with the Yes code checks the box. No, or any other stored code,
        // leaves it unchecked.
        if(UserSettings.getInstance().getSaveIdPwd() == SaveOption.Yes.getCode()) {
            btnIdPwdSave.setChecked(true);
        }
        else {
            btnIdPwdSave.setChecked(false);
        }
        // setChecked above does not call OnClickListener, so loading the initial state never
        // writes the setting back. Only a user tap saves it.
        btnIdPwdSave.setOnClickListener(this);
        row.addView(btnIdPwdSave);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        row = new LinearLayout(this);
        row.setId(R.id.btnLogout);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("로그아웃");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);

        row = new LinearLayout(this);
        row.setId(R.id.btnCustomerCenter);
        row.setLayoutParams(rowParams);
        row.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        row.setOnClickListener(this);
        listLayout.addView(row);

        label = new TextView(this);
        label.setLayoutParams(labelParams);
        label.setText("고객센터 전화");
        label.setTextColor(Color.rgb(103,103,103));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(label);

        // This shares labelParams with the label, so in this row the label and the number each get
        // half the width left after the arrow. END gravity pushes the number against the arrow
        // side.
        TextView phone = new TextView(this);
        phone.setLayoutParams(labelParams);
        // The shown number comes from the same source that onClick dials, so display and call
        // always agree.
        phone.setText(AppConstants.getCustomerPhone());
        phone.setTextColor(Color.rgb(103,103,103));
        phone.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        phone.setPadding(DeviceUtil.scaleToWidth(this, 30f), 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        row.addView(phone);

        arrow = new ImageView(this);
        arrow.setLayoutParams(arrowParams);
        arrow.setImageResource(R.mipmap.arrow_03);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(arrow);

        divider = new ImageView(this);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(dividerDrawable);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        listLayout.addView(divider);
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;

        // The dispatch relies on each clickable view's id. Views with no id, or with an id not
        // listed, fall through and nothing happens.
        switch(view.getId()) {
            case R.id.btnClose:
                // Goes through the finish override below, so the exit animation is suppressed too.
                finish();
                break;

            case R.id.insurenceCallCenter:
                intent = new Intent(this, InsuranceActivity.class);
                startActivity(intent);
                break;

            case R.id.btnCustomerCenter:
                // Dials the same customer number that the row displays.
                DeviceUtil.callPhone(this, AppConstants.getCustomerPhone());
                break;

            case R.id.btnParking:
                // Hands the address to any app that handles ACTION_VIEW. If no app can handle it,
                // startActivity throws ActivityNotFoundException, and this case does not catch it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/www/contents/join_online.php"));
                startActivity(intent);
                break;

            case R.id.btnFaq:
                intent = new Intent(this, FaqActivity.class);
                startActivity(intent);
                break;

            case R.id.btnNotice:
                intent = new Intent(this, NoticeActivity.class);
                startActivity(intent);
                break;

            case R.id.btnTerms:
                intent = new Intent(this, PolicyActivity.class);
                startActivity(intent);
                break;

            // By the time this listener runs, the ToggleButton has already flipped its checked
            // state, so saveAutoLoginSetting sees the new value.
            case R.id.btnIdPwdSave:
                saveAutoLoginSetting();
                break;

            case R.id.btnLogout:
                // Logging out is delegated to the main handler. If none is registered, the tap has
                // no effect.
                if(ActivityRegistry.getInstance().getMainHandler() != null) {
                    ApiMessage apiMessage = new ApiMessage();
                    apiMessage.setFlags(EventCode.AppLogout.getCode());

                    // Message.obtain reuses a pooled message. The what field carries the
                    // dialog-close code, and the logout event travels only in the ApiMessage flags
                    // inside obj.
                    Message message = Message.obtain();
                    message.what = EventCode.AlertDialogClose.getCode();
                    message.obj = apiMessage;
                    ActivityRegistry.getInstance().getMainHandler().sendMessage(message);
                }
                break;

        }
    }

    /**
     * Maps the toggle state to a stored code: checked gives Yes, unchecked gives No. It first
     * updates the in-memory UserSettings, then calls MovaDao.saveUser, so the in-memory setting
     * already holds the new code when the save runs. It reads btnIdPwdSave, so buildLayout must
     * have run first.
     */
    private void saveAutoLoginSetting()
    {
        if(btnIdPwdSave.isChecked()) {
            UserSettings.getInstance().setSaveIdPwd(SaveOption.Yes.getCode());
        }
        else {
            UserSettings.getInstance().setSaveIdPwd(SaveOption.No.getCode());
        }

        // A new MovaDao is created for each save. Nothing is cached between taps.
        new MovaDao().saveUser(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the zero animations replace the default exit
        // transition of this activity.
        overridePendingTransition(0, 0);
    }
}
