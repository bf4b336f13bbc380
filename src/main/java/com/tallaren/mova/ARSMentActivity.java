/*
 * Shows a slide-up popup listing call-status entries from CallStatus, lets the user check one, and
 * returns the choice to the calling activity. onCreate builds the view tree, fills mentList, then
 * pre-checks the entry whose tag matches the "MENT_NO" extra, or the first entry. mentList is the
 * shared state: list taps toggle its check marks, and the OK button reads the checked item back
 * out. OK and Cancel both set a result first and then run the slide-down animation, which calls
 * finish when it ends.
 */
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

    /**
     * Holds the selectable entries and their check state; the adapter is built from this same
     * instance, and onClick reads the checked index from it.
     */
    private ItemList mentList = new ItemList();
    private FrameLayout rootLayout = null;

    /**
     * 애니메이션에 의해 제거함.
     */
    @Override
    public void finish() {
        // Passing 0, 0 turns off the system exit transition, because animateClose has already slid
        // the dialog out.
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
                // Clears the dim background as soon as the slide-out starts, so only the dialog
                // appears to move away rather than the whole dark overlay.
                rootLayout.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity closes only after the animation ends; callers must call setResult
                // before animateClose so the result is in place by then.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // rootLayout must already have been created by buildLayout, or this call fails.
        rootLayout.startAnimation(animation);
    }

    /**
     * 레이아웃 생성
     */
    private void buildLayout() {
        rootLayout = new FrameLayout(this);
        rootLayout.setId(R.id.mainView);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        // The whole screen is built in code, with no layout XML; rootLayout fills the window and
        // carries the dim popup background.
        setContentView(rootLayout);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The background stays transparent while the dialog slides up and is restored in
                // onAnimationEnd, so the dimming appears only once the dialog is in place.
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

        LinearLayout dialogLayout;
        dialogLayout = new LinearLayout(this);
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogParams.gravity = Gravity.CENTER;
        // Horizontal margins are scaled by screen width and vertical ones by screen height, so 34
        // units become different pixel counts on each axis.
        dialogParams.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
        dialogParams.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
        dialogParams.topMargin = DeviceUtil.scaleToHeight(this, 34.0F);
        dialogParams.bottomMargin = DeviceUtil.scaleToHeight(this, 34.0F);
        dialogLayout.setLayoutParams(dialogParams);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(dialogLayout);

        {
            FrameLayout headerLayout;
            headerLayout = new FrameLayout(this);
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            headerLayout.setBackgroundResource(R.drawable.header_box);
            dialogLayout.addView(headerLayout);

            // The header and content boxes share the 46-unit left padding so their contents line
            // up; the header's right padding is smaller, giving the image more room.
            headerLayout.setPadding(DeviceUtil.scaleToWidth(this, 46.0F), DeviceUtil.scaleToHeight(this, 30.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 24.0F));

            {
                TextView headerText;
                headerText = new TextView(this);
                FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                headerTextParams.bottomMargin = DeviceUtil.scaleToHeight(this, 10.0F);
                // The title text sits at bottom-start and the image at bottom-end of the same
                // FrameLayout, so they share one row and can overlap on narrow screens.
                headerTextParams.gravity = Gravity.BOTTOM | Gravity.START;
                headerText.setLayoutParams(headerTextParams);
                headerText.setText("");
                headerText.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
                // The dimension resource is truncated to int before it is width-scaled, and the
                // result is applied as raw pixels.
                headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
                headerText.setTypeface(null, Typeface.BOLD);

                headerLayout.addView(headerText);
            }

            {
                ImageView headerImage = new ImageView(this);
                FrameLayout.LayoutParams headerImageParams = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 196.0F), DeviceUtil.scaleToHeight(this, 132.0F));
                headerImageParams.gravity = Gravity.BOTTOM | Gravity.END;
                headerImage.setLayoutParams(headerImageParams);
                headerImage.setImageResource(R.mipmap.box_text);
                headerImage.setScaleType(ImageView.ScaleType.FIT_END);

                headerLayout.addView(headerImage);
            }
        }

        {
            LinearLayout contentLayout;
            contentLayout = new LinearLayout(this);
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundResource(R.drawable.content_box);
            dialogLayout.addView(contentLayout);

            contentLayout.setPadding(DeviceUtil.scaleToWidth(this, 46.0F), DeviceUtil.scaleToHeight(this, 34.0F), DeviceUtil.scaleToWidth(this, 46.0F), DeviceUtil.scaleToHeight(this, 32.0F));

            {
                ListView listView;
                listView = new ListView(this);
                // Fixed list height of 500 height-scaled units; longer lists scroll inside it
                // rather than growing the dialog.
                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 500.0F));
                listParams.bottomMargin = DeviceUtil.scaleToHeight(this, 32.0F);
                listView.setLayoutParams(listParams);
                listView.setScrollingCacheEnabled(false);
                listView.setCacheColorHint(Color.TRANSPARENT);
                listView.setDividerHeight(0);
                listView.setLongClickable(false);
                // The selector is transparent and long clicks are off, so the visible check state
                // comes from ItemList through the adapter, not from ListView's own highlight.
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setHorizontalScrollBarEnabled(false);
                listView.setVerticalScrollBarEnabled(false);
                listView.setSelector(new PaintDrawable(Color.TRANSPARENT));

                listView.setAdapter(new RingtoneAdapter(this, mentList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggles the check state in mentList and then redraws the rows; without
                        // notifyDataSetChanged the screen would not show the new state.
                        mentList.toggleChecked(position);
                        ((RingtoneAdapter)parent.getAdapter()).notifyDataSetChanged();
                    }
                });
                contentLayout.addView(listView);
            }

            {
                LinearLayout buttonLayout;
                buttonLayout = new LinearLayout(this);
                buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.addView(buttonLayout);

                {
                    Button btn;
                    btn = new Button(this);
                    btn.setId(R.id.btnOk);
                    // Width 0 with weight 1 on both buttons splits the row evenly between OK and
                    // Cancel.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110.0F));
                    buttonParams.weight = 1;
                    // The 20-unit gap between the buttons comes only from OK's right margin and is
                    // scaled by screen height, not width.
                    buttonParams.rightMargin = DeviceUtil.scaleToHeight(this, 20.0F);
                    btn.setLayoutParams(buttonParams);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setBackgroundResource(R.drawable.okbutton);
                    // Both buttons use the bundled Font Awesome face in bold, so their labels come
                    // from that icon font.
                    btn.setTypeface(Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf"), Typeface.BOLD);
                    btn.setText(new String(new char[]{}) + "");
                    btn.setTextColor(Color.rgb(255, 255, 255));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int)getResources().getDimension(R.dimen.font_size_button)));
                    btn.setGravity(Gravity.CENTER);
                    btn.setOnClickListener(this);

                    // On Lollipop and newer, removing the state-list animator drops the default
                    // press elevation animation, so only the drawable background changes on touch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btn.setStateListAnimator(null);
                    }

                    buttonLayout.addView(btn);
                }

                {
                    Button btn;
                    btn = new Button(this);
                    btn.setId(R.id.btnCancel);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, DeviceUtil.scaleToHeight(this, 110.0F));
                    buttonParams.weight = 1;
                    btn.setLayoutParams(buttonParams);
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

                    buttonLayout.addView(btn);
                }
            }
        }
    }

    /**
     * 목록 추가.
     */
    private void loadMents() {
        // Adds one item per CallStatus entry, in index order: the tag holds the code and
        // setZipcode holds the display label.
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

        // buildLayout runs before loadMents, so the adapter is given mentList while it is still
        // empty and the items are added to that same object afterwards.
        buildLayout();
        loadMents();

        // Turns off the system enter transition, since buildLayout already started the push_up_in
        // animation.
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        // Checks the entry whose tag matches the "MENT_NO" extra; the two empty strings are passed
        // as given.
        mentList.checkMatching(intent.getStringExtra("MENT_NO"), "", "");
        // With no match, or no extra at all, the first entry is checked. For example, if "MENT_NO"
        // matches the item at index 2, that index stays checked; otherwise index 0 is checked.
        // This relies on loadMents having added at least one item.
        if (mentList.findCheckedIndex() < 0) {
            mentList.get(0).setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btnOk:
                // The user can untick every row with list taps, so OK shows a message dialog
                // instead of returning when nothing is checked.
                if (mentList.findCheckedIndex() < 0) {
                    MessageDialog.getInstance().show(this, null, null, "부재중 상태를 선택해 주시기 바랍니다.");
                } else {
                    intent = new Intent();
                    // Returns the checked item's tag as "MENT_NO" and its label as "MENT_NAME";
                    // the caller can pass "MENT_NO" back on the next launch to pre-select the same
                    // entry.
                    intent.putExtra("MENT_NO", mentList.get(mentList.findCheckedIndex()).getTag());
                    intent.putExtra("MENT_NAME", mentList.get(mentList.findCheckedIndex()).getZipcode());

                    // The result is set before animateClose, because finish runs only when the
                    // slide-down animation ends.
                    setResult(Activity.RESULT_OK, intent);
                    animateClose();
                }
                break;
            case R.id.btnCancel:
                intent = new Intent();

                // Cancel returns an empty Intent with RESULT_CANCELED and ignores the current
                // check state.
                setResult(Activity.RESULT_CANCELED, intent);
                animateClose();
                break;
        }
    }
}
