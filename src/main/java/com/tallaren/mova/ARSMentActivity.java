package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.RingtoneAdapter;
import app.dialog.MessageDialog;
import app.model.CallStatus;
import app.model.ItemList;
import app.util.DeviceUtil;

public class ARSMentActivity extends BaseActivity implements View.OnClickListener {

    private final String logTag = this.getClass().getName();

    private ItemList mentList = new ItemList();
    private FrameLayout rootLayout = null;

    /**
     * 애니메이션에 의해 제거함.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 애니메이션함.
     */
    private void animateClose() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootLayout.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(animation);
    }

    /**
     * 레이아웃 생성
     */
    private void buildLayout() {
        FrameLayout rl;
        rootLayout = rl = new FrameLayout(this);
        rl.setId(R.id.mainView);
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        setContentView(rl);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootLayout.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.setBackgroundColor(ContextCompat.getColor(ARSMentActivity.this, R.color.popup_background_color));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(animation);

        LinearLayout ll;
        ll = new LinearLayout(this);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        llp.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
        llp.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
        llp.topMargin = DeviceUtil.scaleToHeight(this, 34.0F);
        llp.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0F);
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.VERTICAL);
        rl.addView(ll);

        {
            FrameLayout rl0;
            rl0 = new FrameLayout(this);
            rl0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rl0.setBackgroundResource(R.drawable.header_box);
            ll.addView(rl0);

            rl0.setPadding(DeviceUtil.scaleToWidth(this, 46.0F), DeviceUtil.scaleToHeight(this, 30.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 24.0F));

            {
                TextView tv0;
                tv0 = new TextView(this);
                FrameLayout.LayoutParams frp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                frp.bottomMargin = DeviceUtil.scaleToHeight(this, 10.0F);
                frp.gravity = Gravity.BOTTOM | Gravity.START;
                tv0.setLayoutParams(frp);
                tv0.setText("");
                tv0.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
                tv0.setTypeface(null, Typeface.BOLD);

                rl0.addView(tv0);
            }

            {
                ImageView iv0 = new ImageView(this);
                FrameLayout.LayoutParams frp = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 196.0F), DeviceUtil.scaleToHeight(this, 132.0F));
                frp.gravity = Gravity.BOTTOM | Gravity.END;
                iv0.setLayoutParams(frp);
                iv0.setImageResource(R.mipmap.box_text);
                iv0.setScaleType(ImageView.ScaleType.FIT_END);

                rl0.addView(iv0);
            }
        }

        {
            LinearLayout ll0;
            ll0 = new LinearLayout(this);
            ll0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll0.setOrientation(LinearLayout.VERTICAL);
            ll0.setBackgroundResource(R.drawable.content_box);
            ll.addView(ll0);

            ll0.setPadding(DeviceUtil.scaleToWidth(this, 46.0F), DeviceUtil.scaleToHeight(this, 34.0F), DeviceUtil.scaleToWidth(this, 46.0F), DeviceUtil.scaleToHeight(this, 32.0F));

            {
                ListView lv;
                lv = new ListView(this);
                LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 500.0F));
                llp2.bottomMargin = DeviceUtil.scaleToHeight(this, 32.0F);
                lv.setLayoutParams(llp2);
                lv.setScrollingCacheEnabled(false);
                lv.setCacheColorHint(Color.TRANSPARENT);
                lv.setDividerHeight(0);
                lv.setLongClickable(false);
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setHorizontalScrollBarEnabled(false);
                lv.setVerticalScrollBarEnabled(false);
                lv.setSelector(new PaintDrawable(Color.TRANSPARENT));

                lv.setAdapter(new RingtoneAdapter(this, mentList));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mentList.toggleChecked(position);
                        ((RingtoneAdapter)parent.getAdapter()).notifyDataSetChanged();
                    }
                });
                ll0.addView(lv);
            }

            {
                LinearLayout ll2;
                ll2 = new LinearLayout(this);
                ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll2.setOrientation(LinearLayout.HORIZONTAL);
                ll0.addView(ll2);

                {
                    Button btn;
                    btn = new Button(this);
                    btn.setId(R.id.btnOk);
                    LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110.0F));
                    blp.weight = 1;
                    blp.rightMargin = DeviceUtil.scaleToHeight(this, 20.0F);
                    btn.setLayoutParams(blp);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setBackgroundResource(R.drawable.okbutton);
                    btn.setTypeface(Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
                    btn.setText(new String(new char[]{}) + "");
                    btn.setTextColor(Color.rgb(255, 255, 255));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
                    btn.setGravity(Gravity.CENTER);
                    btn.setOnClickListener(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btn.setStateListAnimator(null);
                    }

                    ll2.addView(btn);
                }

                {
                    Button btn;
                    btn = new Button(this);
                    btn.setId(R.id.btnCancel);
                    LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110.0F));
                    blp.weight = 1;
                    btn.setLayoutParams(blp);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setBackgroundResource(R.drawable.cancelbutton);
                    btn.setTypeface(Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
                    btn.setText(new String(new char[]{}) + "");
                    btn.setTextColor(Color.rgb(255, 255, 255));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
                    btn.setGravity(Gravity.CENTER);
                    btn.setOnClickListener(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btn.setStateListAnimator(null);
                    }

                    ll2.addView(btn);
                }
            }
        }
    }

    /**
     * 목록 추가.
     */
    private void loadMents() {
        for (int i = 0; i < CallStatus.count(); i++) {
            ItemList.Item item = new ItemList.Item();
            item.setTag(CallStatus.codeAt(i));
            item.setZipcode(CallStatus.labelAt(i));
            mentList.add(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildLayout();
        loadMents();

        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        mentList.checkMatching(intent.getStringExtra("MENT_NO"), "", "");
        if (mentList.findCheckedIndex() < 0) {
            mentList.get(0).setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btnOk:
                if (mentList.findCheckedIndex() < 0) {
                    MessageDialog.getInstance().show(this, null, null, "부재중 상태를 선택해 주시기 바랍니다.");
                } else {
                    intent = new Intent();
                    intent.putExtra("MENT_NO", mentList.get(mentList.findCheckedIndex()).getTag());
                    intent.putExtra("MENT_NAME", mentList.get(mentList.findCheckedIndex()).getZipcode());

                    setResult(Activity.RESULT_OK, intent);
                    animateClose();
                }
                break;
            case R.id.btnCancel:
                intent = new Intent();

                setResult(Activity.RESULT_CANCELED, intent);
                animateClose();
                break;
        }
    }
}
