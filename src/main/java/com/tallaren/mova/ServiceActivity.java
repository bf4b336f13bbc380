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

/**
 * Service menu screen built entirely in code. Each row is a clickable LinearLayout whose id
 * selects the action in onClick, and a thin divider follows every row.
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    private final String className = this.getClass().getName();
    private ToggleButton btnIdPwdSave = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        buildLayout();

        // Zero enter and exit animations make the screen appear without a transition; finish()
        // does the same on the way out.
        overridePendingTransition(0, 0);
    }

    private void buildLayout()
    {
        LinearLayout.LayoutParams fillParent4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams wrapContent4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout content = new LinearLayout(this);
        content.setId(R.id.ContentView);
        content.setLayoutParams(fillParent4);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        setContentView(content);

        FrameLayout basetools = new FrameLayout(this);
        // Width is MATCH_PARENT, so the left margin shifts only the container's start. The back
        // button stays pinned to the end by its gravity.
        LinearLayout.LayoutParams flw0lhw300um30mt70mbglim = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flw0lhw300um30mt70mbglim.leftMargin = DeviceUtil.scaleToWidth(this, 30.0f);
        // getDimension returns pixels as a float. The int cast drops the fraction before scaling,
        // e.g. 70.6 becomes 70.
        flw0lhw300um30mt70mbglim.topMargin = DeviceUtil.scaleToHeight(this, ((int) this.getResources().getDimension(R.dimen.top_margin)));
        flw0lhw300um30mt70mbglim.bottomMargin = DeviceUtil.scaleToHeight(this, 40.0f);
        basetools.setLayoutParams(flw0lhw300um30mt70mbglim);
        content.addView(basetools);

        ImageView title_header = new ImageView(this);
        // Both sides use scaleToWidth, so the 388:36 aspect ratio holds on any screen shape. The
        // back button, arrows and toggle are sized the same way.
        FrameLayout.LayoutParams flw388lh36gcw = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 388.0f), DeviceUtil.scaleToWidth(this, 36.0f));
        flw388lh36gcw.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        title_header.setLayoutParams(flw388lh36gcw);
        title_header.setImageResource(R.mipmap.service_tit);
        title_header.setScaleType(ImageView.ScaleType.FIT_CENTER);

        basetools.addView(title_header);

        ImageView previous = new ImageView(this);
        previous.setId(R.id.btnClose);
        FrameLayout.LayoutParams flw110lh38gcrp30 = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110.0f), DeviceUtil.scaleToWidth(this, 38.0f));
        flw110lh38gcrp30.gravity = Gravity.END | Gravity.BOTTOM;
        previous.setLayoutParams(flw110lh38gcrp30);
        previous.setImageResource(R.mipmap.btn_back_b);
        previous.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previous.setOnClickListener(this);
        // With 30 of padding on each side of a 110-wide view, the arrow image is fitted into the
        // middle 50 (scaled units). The padded area still takes taps.
        previous.setPadding(DeviceUtil.scaleToWidth(this, 30.0f), 0, DeviceUtil.scaleToWidth(this, 30.0f), 0);
        basetools.addView(previous);

        ScrollView tools2 = new ScrollView(this);
        LinearLayout.LayoutParams flw0lhw0um30rm30mb50cim = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flw0lhw0um30rm30mb50cim.leftMargin = DeviceUtil.scaleToWidth(this, 30.0f);
        flw0lhw0um30rm30mb50cim.rightMargin = DeviceUtil.scaleToWidth(this, 30.0f);
        flw0lhw0um30rm30mb50cim.bottomMargin = DeviceUtil.scaleToHeight(this, 50.0f);
        tools2.setLayoutParams(flw0lhw0um30rm30mb50cim);
        // The scrollbar is hidden; the list still scrolls when the rows are taller than the space
        // left under the header.
        tools2.setVerticalScrollBarEnabled(false);
        content.addView(tools2);

        LinearLayout tools3 = new LinearLayout(this);
        tools3.setLayoutParams(wrapContent4);
        tools3.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single direct child, so every row and divider is added to this
        // inner vertical layout, not to the ScrollView.
        tools2.addView(tools3);

        LinearLayout.LayoutParams wrap_content4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 gives the text all space the fixed-size arrow leaves. These params
        // are shared by every label and by the phone number. In the customer-centre row the label
        // and the number each get weight 1 and split the free width equally.
        LinearLayout.LayoutParams rw0Weight1LCenter = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        rw0Weight1LCenter.weight = 1.0f;
        rw0Weight1LCenter.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams flw8lh10cl = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 8.0f), DeviceUtil.scaleToWidth(this, 10.0f));
        flw8lh10cl.gravity = Gravity.CENTER;

        ImageView div;
        // This single LayoutParams object and the single drawable below are reused by every
        // divider. Changing either one changes all dividers.
        LinearLayout.LayoutParams fillH1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2.0f));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.rgb(237,237,237));

        LinearLayout m = new LinearLayout(this);
        m.setId(R.id.insurenceCallCenter);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        TextView txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("자동차 보험사 전화");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX takes the size as raw pixels, so it is not multiplied again by the
        // system font scale.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        ImageView imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        m = new LinearLayout(this);
        m.setId(R.id.btnParking);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("불법주차 알림 서비스");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        m = new LinearLayout(this);
        m.setId(R.id.btnFaq);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("자주묻는 질문");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        m = new LinearLayout(this);
        m.setId(R.id.btnNotice);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("공지사항");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        m = new LinearLayout(this);
        m.setId(R.id.btnTerms);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("약관보기");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        // This row has no id, so a tap on the row outside the toggle reaches onClick with
        // View.NO_ID, matches no case and does nothing. Only the toggle saves the setting.
        m = new LinearLayout(this);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("자동 로그인");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        // Auto-login toggle, initialised from the stored setting
        btnIdPwdSave = new ToggleButton(this);
        btnIdPwdSave.setId(R.id.btnIdPwdSave);
        LinearLayout.LayoutParams flw96lh60rm20gcr2 = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 96.0f), DeviceUtil.scaleToWidth(this, 60.0f));
        flw96lh60rm20gcr2.leftMargin = DeviceUtil.scaleToWidth(this, 14.0f);
        flw96lh60rm20gcr2.rightMargin = DeviceUtil.scaleToWidth(this, 20.0f);
        btnIdPwdSave.setLayoutParams(flw96lh60rm20gcr2);
        btnIdPwdSave.setBackgroundResource(R.drawable.mycheckbox);
        // Empty on/off labels keep the default ON/OFF text from drawing, so only the background
        // drawable shows the state.
        btnIdPwdSave.setTextOff("");
        btnIdPwdSave.setTextOn("");

        // Only the exact Yes code shows as checked. Any other stored value, including one that is
        // neither Yes nor No, shows unchecked.
        if(UserSettings.getInstance().getCount() == SaveOption.Yes.getCode()) {
            btnIdPwdSave.setChecked(true);
        }
        else {
            btnIdPwdSave.setChecked(false);
        }
        // setChecked above does not fire OnClickListener, so the initial state is not written back
        // to storage.
        btnIdPwdSave.setOnClickListener(this);
        m.addView(btnIdPwdSave);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        m = new LinearLayout(this);
        m.setId(R.id.btnLogout);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("로그아웃");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);

        m = new LinearLayout(this);
        m.setId(R.id.btnCustomerCenter);
        m.setLayoutParams(wrap_content4);
        m.setPadding(DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f), DeviceUtil.scaleToWidth(this, 30f), DeviceUtil.scaleToHeight(this, 30f));
        m.setOnClickListener(this);
        tools3.addView(m);

        txt = new TextView(this);
        txt.setLayoutParams(rw0Weight1LCenter);
        txt.setText("고객센터 전화");
        txt.setTextColor(Color.rgb(103,103,103));
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(txt);

        TextView phone = new TextView(this);
        phone.setLayoutParams(rw0Weight1LCenter);
        // The number shown and the number dialled both come from AppConstants.getCustomerPhone(),
        // so they stay in step.
        phone.setText(AppConstants.getCustomerPhone());
        phone.setTextColor(Color.rgb(103,103,103));
        phone.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        phone.setPadding(DeviceUtil.scaleToWidth(this, 30f), 0, DeviceUtil.scaleToWidth(this, 30f), 0);
        phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, ((int) this.getResources().getDimension(R.dimen.font_size_button))));
        m.addView(phone);

        imageview = new ImageView(this);
        imageview.setLayoutParams(flw8lh10cl);
        imageview.setImageResource(R.mipmap.arrow_03);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m.addView(imageview);

        div = new ImageView(this);
        div.setLayoutParams(fillH1);
        div.setImageDrawable(drawable);
        div.setScaleType(ImageView.ScaleType.FIT_XY);
        tools3.addView(div);
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;

        switch(view.getId()) {
            case R.id.btnClose:
                finish();
                break;

            case R.id.insurenceCallCenter:
                intent = new Intent(this, InsuranceActivity.class);
                startActivity(intent);
                break;

            case R.id.btnCustomerCenter:
                DeviceUtil.callPhone(this, AppConstants.getCustomerPhone());
                break;

            case R.id.btnParking:
                // Opened in whatever app handles ACTION_VIEW for this URL, not inside this app.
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

            case R.id.btnIdPwdSave:
                saveAutoLoginSetting();
                break;

            case R.id.btnLogout:
                // Logout is only sent when a main handler is registered; otherwise the tap has no
                // effect. This screen does not finish itself, so any navigation is left to whoever
                // handles the message.
                if(ActivityRegistry.getInstance().getMainHandler() != null) {
                    ApiMessage apiMessage = new ApiMessage();
                    apiMessage.setFlags(EventCode.AppLogout.getCode());

                    Message message = Message.obtain();
                    // The message is sent as AlertDialogClose, with the AppLogout flag carried in
                    // the ApiMessage payload rather than in what.
                    message.what = EventCode.AlertDialogClose.getCode();
                    message.obj = apiMessage;
                    ActivityRegistry.getInstance().getMainHandler().sendMessage(message);
                }
                break;

        }
    }

    private void saveAutoLoginSetting()
    {
        // CompoundButton flips the checked state before the click listener runs, so isChecked()
        // here is already the new state the user chose.
        if(btnIdPwdSave.isChecked()) {
            UserSettings.getInstance().setCount(SaveOption.Yes.getCode());
        }
        else {
            UserSettings.getInstance().setCount(SaveOption.No.getCode());
        }

        // setCount must come first, because saveUser stores whatever UserSettings holds at this
        // moment.
        MovaDao movaDao = new MovaDao();
        movaDao.saveUser(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Done here, not only in onCreate, so any path that ends in finish() closes without the
        // default exit animation.
        overridePendingTransition(0, 0);
    }
}
