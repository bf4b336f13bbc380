/*
 * Builds a full-screen contact list entirely in code: a header holding a title image and a close
 * button, and below it a scroll view with eleven rows, each made of an image, a phone number text
 * and a call button, with a thin grey line after every row. onCreate builds the tree with
 * buildLayout and then turns off the opening animation, and finish turns off the closing one. The
 * activity is the click listener for all twelve buttons. onClick maps the pressed call button's id
 * to the TextView id in the same row, reads that text at click time, hands it to
 * DeviceUtil.callPhone and closes the screen. Every size comes from fixed design values passed
 * through DeviceUtil scaling.
 */
package com.tallaren.mova;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.util.DeviceUtil;

/**
 * Acts as its own OnClickListener, so every button registers this activity and onClick tells them
 * apart only by view id; those ids must stay unique in the view tree, or findViewById in onClick
 * could return the wrong TextView.
 */
public class InsuranceActivity extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private final String className = getClass().getName();

	/**
	 * Creates the whole view tree and installs its root with setContentView before adding any
	 * children; later addView calls still appear because they attach to the same root object. It
	 * is meant to run once, from onCreate: a second call would replace the content with a new tree
	 * carrying the same ids.
	 */
	private void buildLayout() {
		LinearLayout llContentView = new LinearLayout(this);
		llContentView.setId(R.id.ContentView);
		llContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		llContentView.setOrientation(LinearLayout.VERTICAL);
		// ContextCompat.getColor resolves the colour resource on every API level, including those
		// that lack Context.getColor.
		llContentView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
		setContentView(llContentView);

		FrameLayout header = new FrameLayout(this);
		LinearLayout.LayoutParams lp_header = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header gets a left margin but no right margin, so it reaches the right edge of the
		// screen, where the close button is pinned.
		lp_header.leftMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		// getDimension returns top_margin in pixels as a float; it is cut to an int before
		// scaleToHeight scales it like the other height values.
		lp_header.topMargin = DeviceUtil.scaleToHeight(this, (int) getResources().getDimension(R.dimen.top_margin));
		lp_header.bottomMargin = DeviceUtil.scaleToHeight(this, 40.0F);
		header.setLayoutParams(lp_header);
		llContentView.addView(header);

		ImageView iv_title = new ImageView(this);
		// Width and height are both scaled by width, so the 388 by 36 box keeps its proportions on
		// any screen, and FIT_CENTER fits the image inside it without distortion.
		FrameLayout.LayoutParams lp_title = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 388.0F), DeviceUtil.scaleToWidth(this, 36.0F));
		// Bottom-aligned like the close button, so both share the header's lower edge. The title
		// is centred across the whole header width, not the space left beside the button.
		lp_title.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		iv_title.setLayoutParams(lp_title);
		iv_title.setImageResource(R.mipmap.insurance_tit);
		iv_title.setScaleType(ScaleType.FIT_CENTER);
		header.addView(iv_title);

		ImageView btnClose = new ImageView(this);
		btnClose.setId(R.id.btnClose);
		// As with the title, both sides of the 110 by 38 box are scaled by width, so it keeps its
		// shape.
		FrameLayout.LayoutParams lp_btnClose = new FrameLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 110.0F), DeviceUtil.scaleToWidth(this, 38.0F));
		lp_btnClose.gravity = Gravity.BOTTOM | Gravity.END;
		btnClose.setLayoutParams(lp_btnClose);
		btnClose.setImageResource(R.mipmap.btn_back_b);
		btnClose.setScaleType(ScaleType.FIT_CENTER);
		btnClose.setOnClickListener(this);
		// The 30 units of padding on each side shrink the drawn image to 110 − 60 = 50 design
		// units wide while the touch area stays 110 wide, and FIT_CENTER fits the image into that
		// 50 by 38 space.
		btnClose.setPadding(DeviceUtil.scaleToWidth(this, 30.0F), 0, DeviceUtil.scaleToWidth(this, 30.0F), 0);
		header.addView(btnClose);

		ScrollView sv = new ScrollView(this);
		// With MATCH_PARENT height in a vertical LinearLayout that has no weights, the scroll view
		// takes the height left below the header, less its 50-unit bottom margin.
		LinearLayout.LayoutParams lp_scroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp_scroll.leftMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		lp_scroll.rightMargin = DeviceUtil.scaleToWidth(this, 30.0F);
		lp_scroll.bottomMargin = DeviceUtil.scaleToHeight(this, 50.0F);
		sv.setLayoutParams(lp_scroll);
		// This only hides the scroll bar; the list still scrolls.
		sv.setVerticalScrollBarEnabled(false);
		llContentView.addView(sv);

		LinearLayout rowList = new LinearLayout(this);
		rowList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rowList.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView accepts only one direct child, so every row and separator goes into
		// rowList and never into sv itself.
		sv.addView(rowList);

		// These LayoutParams objects are created once and handed to every row, so each one is
		// shared by eleven views. Changing any of them afterwards changes all rows together, and a
		// row that needs different sizing needs its own new object.
		LinearLayout.LayoutParams lp_content_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width is scaled by width and height by height, so the 232 by 58 box stretches on screens
		// whose proportions differ from the design; FIT_CENTER keeps the image's own aspect inside
		// it.
		LinearLayout.LayoutParams lp_content_image = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 232.0F), DeviceUtil.scaleToHeight(this, 58.0F));
		lp_content_image.rightMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		// CENTER already includes horizontal centring, and in a horizontal LinearLayout only the
		// vertical part of layout gravity takes effect, so the image is centred vertically in its
		// row.
		lp_content_image.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
		// Zero width with weight 1 gives the text all the width the row has left. In design units
		// before scaling, the row spends 34 + 34 on padding, 232 + 34 on the image and its margin,
		// and 49 + 34 on the button and its margin, 417 in all; the TextView takes the rest and
		// centres the number within it.
		LinearLayout.LayoutParams lp_content_text = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_content_text.weight = 1;
		lp_content_text.gravity = Gravity.CENTER_VERTICAL;
		// Both sides are 49, but one is scaled by width and the other by height, so the box is
		// square only when the two scale factors match; FIT_CENTER keeps the icon undistorted
		// either way.
		LinearLayout.LayoutParams lp_content_button = new LinearLayout.LayoutParams(DeviceUtil.scaleToWidth(this, 49.0F), DeviceUtil.scaleToHeight(this, 49.0F));
		lp_content_button.leftMargin = DeviceUtil.scaleToWidth(this, 34.0F);
		lp_content_button.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
		// Each separator spans the full row width and is 2 units tall, scaled by height.
		LinearLayout.LayoutParams lp_content_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(this, 2.0F));
		// One GradientDrawable instance is set on all eleven separators, so a colour or shape
		// change here shows on every line. It has no intrinsic size, so the separator's
		// LayoutParams alone decide how big it is.
		GradientDrawable gdLine = new GradientDrawable();
		gdLine.setShape(GradientDrawable.RECTANGLE);
		// Light grey, with 0xed (237) in each channel.
		gdLine.setColor(Color.rgb(0xed, 0xed, 0xed));

		// Each row repeats the same pattern: a padded horizontal LinearLayout holding an image, a
		// TextView with id textTelNoN and a call button with id btnCallN, followed by a separator
		// line in rowList. Any new row needs both ids and a matching pair in onClick.
		LinearLayout content12 = new LinearLayout(this);
		// No orientation is set, so the row uses LinearLayout's default horizontal layout and
		// places image, text and button side by side.
		content12.setLayoutParams(lp_content_main);
		// 34 design units of padding left and right and 18 top and bottom, each scaled along its
		// own axis.
		content12.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content12);

		ImageView iv_content4 = new ImageView(this);
		iv_content4.setLayoutParams(lp_content_image);
		iv_content4.setImageResource(R.mipmap.insurance_01);
		iv_content4.setScaleType(ScaleType.FIT_CENTER);
		content12.addView(iv_content4);

		TextView tv_content5 = new TextView(this);
		tv_content5.setId(R.id.textTelNo1);
		tv_content5.setLayoutParams(lp_content_text);
		// onClick reads the number back from this TextView instead of keeping its own copy, so
		// changing the string here also changes what btnCall1 passes to DeviceUtil.callPhone.
		tv_content5.setText("1566-3000");
		tv_content5.setTextColor(Color.rgb(103, 103, 103));
		tv_content5.setGravity(Gravity.CENTER);
		// font_size_button is read in pixels, cut to an int, scaled by width and applied with
		// COMPLEX_UNIT_PX, so the TextView adds no density or user font-scale conversion of its
		// own.
		tv_content5.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content12.addView(tv_content5);

		ImageView btnCall_content6 = new ImageView(this);
		// This id must stay paired with textTelNo1 in onClick's inner switch. A call button id
		// missing from that switch reaches its default branch and returns without doing anything.
		btnCall_content6.setId(R.id.btnCall1);
		btnCall_content6.setLayoutParams(lp_content_button);
		btnCall_content6.setImageResource(R.mipmap.btn_call);
		btnCall_content6.setScaleType(ScaleType.FIT_CENTER);
		// Routes the tap to onClick, which picks the row by this button's id.
		btnCall_content6.setOnClickListener(this);

		content12.addView(btnCall_content6);

		ImageView iv_content7 = new ImageView(this);
		iv_content7.setLayoutParams(lp_content_line);
		// This is the shared drawable used by every separator; FIT_XY stretches it over the whole
		// 2-unit strip.
		iv_content7.setImageDrawable(gdLine);
		iv_content7.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content7);

		LinearLayout content13 = new LinearLayout(this);
		// The second row uses the same shared params and padding as the first; its id pair is
		// textTelNo2 and btnCall2.
		content13.setLayoutParams(lp_content_main);
		content13.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content13);

		ImageView iv_content14 = new ImageView(this);
		iv_content14.setLayoutParams(lp_content_image);
		iv_content14.setImageResource(R.mipmap.insurance_02);
		iv_content14.setScaleType(ScaleType.FIT_CENTER);
		content13.addView(iv_content14);

		TextView tv_content15 = new TextView(this);
		tv_content15.setId(R.id.textTelNo2);
		tv_content15.setLayoutParams(lp_content_text);
		// This text is the value read when btnCall2 is pressed.
		tv_content15.setText("1588-0100");
		tv_content15.setTextColor(Color.rgb(103, 103, 103));
		tv_content15.setGravity(Gravity.CENTER);
		tv_content15.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content13.addView(tv_content15);

		ImageView btnCall_content16 = new ImageView(this);
		// Paired with textTelNo2 in onClick; the two ids must carry the same index.
		btnCall_content16.setId(R.id.btnCall2);
		btnCall_content16.setLayoutParams(lp_content_button);
		btnCall_content16.setImageResource(R.mipmap.btn_call);
		btnCall_content16.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content16.setOnClickListener(this);

		content13.addView(btnCall_content16);

		ImageView iv_content17 = new ImageView(this);
		iv_content17.setLayoutParams(lp_content_line);
		iv_content17.setImageDrawable(gdLine);
		iv_content17.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content17);

		LinearLayout content21 = new LinearLayout(this);
		// The third row repeats the pattern with the ids textTelNo3 and btnCall3.
		content21.setLayoutParams(lp_content_main);
		content21.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content21);

		ImageView iv_content22 = new ImageView(this);
		iv_content22.setLayoutParams(lp_content_image);
		iv_content22.setImageResource(R.mipmap.insurance_03);
		iv_content22.setScaleType(ScaleType.FIT_CENTER);
		content21.addView(iv_content22);

		TextView tv_content23 = new TextView(this);
		tv_content23.setId(R.id.textTelNo3);
		tv_content23.setLayoutParams(lp_content_text);
		tv_content23.setText("1588-3344");
		tv_content23.setTextColor(Color.rgb(103, 103, 103));
		tv_content23.setGravity(Gravity.CENTER);
		tv_content23.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content21.addView(tv_content23);

		ImageView btnCall_content24 = new ImageView(this);
		// Maps to textTelNo3 in onClick's inner switch.
		btnCall_content24.setId(R.id.btnCall3);
		btnCall_content24.setLayoutParams(lp_content_button);
		btnCall_content24.setImageResource(R.mipmap.btn_call);
		btnCall_content24.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content24.setOnClickListener(this);

		content21.addView(btnCall_content24);

		ImageView iv_content25 = new ImageView(this);
		iv_content25.setLayoutParams(lp_content_line);
		iv_content25.setImageDrawable(gdLine);
		iv_content25.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content25);

		LinearLayout content26 = new LinearLayout(this);
		// The fourth row uses the pair textTelNo4 and btnCall4.
		content26.setLayoutParams(lp_content_main);
		content26.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content26);

		ImageView iv_content27 = new ImageView(this);
		iv_content27.setLayoutParams(lp_content_image);
		iv_content27.setImageResource(R.mipmap.insurance_04);
		iv_content27.setScaleType(ScaleType.FIT_CENTER);
		content26.addView(iv_content27);

		TextView tv_content28 = new TextView(this);
		tv_content28.setId(R.id.textTelNo4);
		tv_content28.setLayoutParams(lp_content_text);
		tv_content28.setText("1566-7711");
		tv_content28.setTextColor(Color.rgb(103, 103, 103));
		tv_content28.setGravity(Gravity.CENTER);
		tv_content28.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content26.addView(tv_content28);

		ImageView btnCall_content29 = new ImageView(this);
		// Must appear in both switches of onClick, once in the outer group and once in the inner
		// mapping, or the tap is ignored.
		btnCall_content29.setId(R.id.btnCall4);
		btnCall_content29.setLayoutParams(lp_content_button);
		btnCall_content29.setImageResource(R.mipmap.btn_call);
		btnCall_content29.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content29.setOnClickListener(this);

		content26.addView(btnCall_content29);

		ImageView iv_content30 = new ImageView(this);
		iv_content30.setLayoutParams(lp_content_line);
		iv_content30.setImageDrawable(gdLine);
		iv_content30.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content30);

		LinearLayout content31 = new LinearLayout(this);
		// The fifth row, pair textTelNo5 and btnCall5; here the padding is set before the row is
		// added to rowList, as in every other row.
		content31.setLayoutParams(lp_content_main);
		content31.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));

		rowList.addView(content31);

		ImageView iv_content32 = new ImageView(this);
		iv_content32.setLayoutParams(lp_content_image);
		iv_content32.setImageResource(R.mipmap.insurance_05);
		iv_content32.setScaleType(ScaleType.FIT_CENTER);
		content31.addView(iv_content32);

		TextView tv_content33 = new TextView(this);
		tv_content33.setId(R.id.textTelNo5);
		tv_content33.setLayoutParams(lp_content_text);
		tv_content33.setText("1588-5114");
		tv_content33.setTextColor(Color.rgb(103, 103, 103));
		tv_content33.setGravity(Gravity.CENTER);
		tv_content33.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content31.addView(tv_content33);

		ImageView btnCall_content34 = new ImageView(this);
		// Paired with textTelNo5.
		btnCall_content34.setId(R.id.btnCall5);
		btnCall_content34.setLayoutParams(lp_content_button);
		btnCall_content34.setImageResource(R.mipmap.btn_call);
		btnCall_content34.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content34.setOnClickListener(this);

		content31.addView(btnCall_content34);

		ImageView iv_content35 = new ImageView(this);
		iv_content35.setLayoutParams(lp_content_line);
		iv_content35.setImageDrawable(gdLine);
		iv_content35.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content35);

		LinearLayout content36 = new LinearLayout(this);
		// The sixth row, pair textTelNo6 and btnCall6.
		content36.setLayoutParams(lp_content_main);
		content36.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content36);

		ImageView iv_content37 = new ImageView(this);
		iv_content37.setLayoutParams(lp_content_image);
		iv_content37.setImageResource(R.mipmap.insurance_06);
		iv_content37.setScaleType(ScaleType.FIT_CENTER);
		content36.addView(iv_content37);

		TextView tv_content38 = new TextView(this);
		tv_content38.setId(R.id.textTelNo6);
		tv_content38.setLayoutParams(lp_content_text);
		tv_content38.setText("1566-8000");
		tv_content38.setTextColor(Color.rgb(103, 103, 103));
		tv_content38.setGravity(Gravity.CENTER);
		tv_content38.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content36.addView(tv_content38);

		ImageView btnCall_content39 = new ImageView(this);
		// Leads onClick to textTelNo6.
		btnCall_content39.setId(R.id.btnCall6);
		btnCall_content39.setLayoutParams(lp_content_button);
		btnCall_content39.setImageResource(R.mipmap.btn_call);
		btnCall_content39.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content39.setOnClickListener(this);

		content36.addView(btnCall_content39);

		ImageView iv_content40 = new ImageView(this);
		iv_content40.setLayoutParams(lp_content_line);
		iv_content40.setImageDrawable(gdLine);
		iv_content40.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content40);

		LinearLayout content41 = new LinearLayout(this);
		// The seventh row, pair textTelNo7 and btnCall7.
		content41.setLayoutParams(lp_content_main);
		content41.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content41);

		ImageView iv_content42 = new ImageView(this);
		iv_content42.setLayoutParams(lp_content_image);
		iv_content42.setImageResource(R.mipmap.insurance_07);
		iv_content42.setScaleType(ScaleType.FIT_CENTER);
		content41.addView(iv_content42);

		TextView tv_content43 = new TextView(this);
		tv_content43.setId(R.id.textTelNo7);
		tv_content43.setLayoutParams(lp_content_text);
		tv_content43.setText("1588-5656");
		tv_content43.setTextColor(Color.rgb(103, 103, 103));
		tv_content43.setGravity(Gravity.CENTER);
		tv_content43.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content41.addView(tv_content43);

		ImageView btnCall_content44 = new ImageView(this);
		// Leads onClick to textTelNo7 and the string set just above.
		btnCall_content44.setId(R.id.btnCall7);
		btnCall_content44.setLayoutParams(lp_content_button);
		btnCall_content44.setImageResource(R.mipmap.btn_call);
		btnCall_content44.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content44.setOnClickListener(this);

		content41.addView(btnCall_content44);

		ImageView iv_content45 = new ImageView(this);
		iv_content45.setLayoutParams(lp_content_line);
		iv_content45.setImageDrawable(gdLine);
		iv_content45.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content45);

		LinearLayout content46 = new LinearLayout(this);
		// The eighth row, pair textTelNo8 and btnCall8.
		content46.setLayoutParams(lp_content_main);
		content46.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content46);

		ImageView iv_content47 = new ImageView(this);
		iv_content47.setLayoutParams(lp_content_image);
		iv_content47.setImageResource(R.mipmap.insurance_08);
		iv_content47.setScaleType(ScaleType.FIT_CENTER);
		content46.addView(iv_content47);

		TextView tv_content48 = new TextView(this);
		tv_content48.setId(R.id.textTelNo8);
		tv_content48.setLayoutParams(lp_content_text);
		tv_content48.setText("1688-1688");
		tv_content48.setTextColor(Color.rgb(103, 103, 103));
		tv_content48.setGravity(Gravity.CENTER);
		tv_content48.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content46.addView(tv_content48);

		ImageView btnCall_content49 = new ImageView(this);
		// Leads onClick to textTelNo8.
		btnCall_content49.setId(R.id.btnCall8);
		btnCall_content49.setLayoutParams(lp_content_button);
		btnCall_content49.setImageResource(R.mipmap.btn_call);
		btnCall_content49.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content49.setOnClickListener(this);

		content46.addView(btnCall_content49);

		ImageView iv_content50 = new ImageView(this);
		iv_content50.setLayoutParams(lp_content_line);
		iv_content50.setImageDrawable(gdLine);
		iv_content50.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content50);

		LinearLayout content51 = new LinearLayout(this);
		// The ninth row, pair textTelNo9 and btnCall9.
		content51.setLayoutParams(lp_content_main);
		content51.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content51);

		ImageView iv_content52 = new ImageView(this);
		iv_content52.setLayoutParams(lp_content_image);
		iv_content52.setImageResource(R.mipmap.insurance_09);
		iv_content52.setScaleType(ScaleType.FIT_CENTER);
		content51.addView(iv_content52);

		TextView tv_content53 = new TextView(this);
		tv_content53.setId(R.id.textTelNo9);
		tv_content53.setLayoutParams(lp_content_text);
		tv_content53.setText("1544-0114");
		tv_content53.setTextColor(Color.rgb(103, 103, 103));
		tv_content53.setGravity(Gravity.CENTER);
		tv_content53.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content51.addView(tv_content53);

		ImageView btnCall_content54 = new ImageView(this);
		// Leads onClick to textTelNo9.
		btnCall_content54.setId(R.id.btnCall9);
		btnCall_content54.setLayoutParams(lp_content_button);
		btnCall_content54.setImageResource(R.mipmap.btn_call);
		btnCall_content54.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content54.setOnClickListener(this);

		content51.addView(btnCall_content54);

		ImageView iv_content55 = new ImageView(this);
		iv_content55.setLayoutParams(lp_content_line);
		iv_content55.setImageDrawable(gdLine);
		iv_content55.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content55);

		LinearLayout content56 = new LinearLayout(this);
		// The tenth row, pair textTelNo10 and btnCall10.
		content56.setLayoutParams(lp_content_main);
		content56.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content56);

		ImageView iv_content57 = new ImageView(this);
		iv_content57.setLayoutParams(lp_content_image);
		iv_content57.setImageResource(R.mipmap.insurance_10);
		iv_content57.setScaleType(ScaleType.FIT_CENTER);
		content56.addView(iv_content57);

		TextView tv_content58 = new TextView(this);
		tv_content58.setId(R.id.textTelNo10);
		tv_content58.setLayoutParams(lp_content_text);
		tv_content58.setText("1588-5959");
		tv_content58.setTextColor(Color.rgb(103, 103, 103));
		tv_content58.setGravity(Gravity.CENTER);
		tv_content58.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content56.addView(tv_content58);

		ImageView btnCall_content59 = new ImageView(this);
		// Leads onClick to textTelNo10.
		btnCall_content59.setId(R.id.btnCall10);
		btnCall_content59.setLayoutParams(lp_content_button);
		btnCall_content59.setImageResource(R.mipmap.btn_call);
		btnCall_content59.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content59.setOnClickListener(this);

		content56.addView(btnCall_content59);

		ImageView iv_content60 = new ImageView(this);
		iv_content60.setLayoutParams(lp_content_line);
		iv_content60.setImageDrawable(gdLine);
		iv_content60.setScaleType(ScaleType.FIT_XY);
		rowList.addView(iv_content60);

		LinearLayout content61 = new LinearLayout(this);
		// The eleventh and last row, pair textTelNo11 and btnCall11; a twelfth row would need new
		// ids plus a case in both switches of onClick.
		content61.setLayoutParams(lp_content_main);
		content61.setPadding(DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F), DeviceUtil.scaleToWidth(this, 34.0F), DeviceUtil.scaleToHeight(this, 18.0F));
		rowList.addView(content61);

		ImageView iv_content62 = new ImageView(this);
		iv_content62.setLayoutParams(lp_content_image);
		iv_content62.setImageResource(R.mipmap.insurance_11);
		iv_content62.setScaleType(ScaleType.FIT_CENTER);
		content61.addView(iv_content62);

		TextView tv_content63 = new TextView(this);
		tv_content63.setId(R.id.textTelNo11);
		tv_content63.setLayoutParams(lp_content_text);
		tv_content63.setText("1566-1566");
		tv_content63.setTextColor(Color.rgb(103, 103, 103));
		tv_content63.setGravity(Gravity.CENTER);
		tv_content63.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(this, (int) getResources().getDimension(R.dimen.font_size_button)));

		content61.addView(tv_content63);

		ImageView btnCall_content64 = new ImageView(this);
		// Leads onClick to textTelNo11.
		btnCall_content64.setId(R.id.btnCall11);
		btnCall_content64.setLayoutParams(lp_content_button);
		btnCall_content64.setImageResource(R.mipmap.btn_call);
		btnCall_content64.setScaleType(ScaleType.FIT_CENTER);
		btnCall_content64.setOnClickListener(this);

		content61.addView(btnCall_content64);

		ImageView iv_content65 = new ImageView(this);
		iv_content65.setLayoutParams(lp_content_line);
		iv_content65.setImageDrawable(gdLine);
		iv_content65.setScaleType(ScaleType.FIT_XY);
		// The last row also gets a separator, so the list ends with a grey line: rowList holds 22
		// children, rows and lines alternating.
		rowList.addView(iv_content65);

	}

	@Override
	public void finish() {
		// Closes through the Activity finish and then calls overridePendingTransition(0, 0) so
		// that no exit animation plays; both closing paths in onClick go through this override.
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		// The outer switch sends all eleven call buttons into one branch and the close button into
		// another; clicks from any other view fall to default and do nothing.
		switch (v.getId()) {
		case R.id.btnCall1:
		case R.id.btnCall2:
		case R.id.btnCall3:
		case R.id.btnCall4:
		case R.id.btnCall5:
		case R.id.btnCall6:
		case R.id.btnCall7:
		case R.id.btnCall8:
		case R.id.btnCall9:
		case R.id.btnCall10:
		case R.id.btnCall11:
			// Dial the number shown in the same row, then close the screen
			int idTextView = 0;
			// Maps each button id to the TextView id in its row by hand, so both ids must keep the
			// same index; for example, btnCall7 leads to textTelNo7 and the string "1588-5656" set
			// on it in buildLayout.
			switch (v.getId()) {
			case R.id.btnCall1:
				idTextView = R.id.textTelNo1;
				break;
			case R.id.btnCall2:
				idTextView = R.id.textTelNo2;
				break;
			case R.id.btnCall3:
				idTextView = R.id.textTelNo3;
				break;
			case R.id.btnCall4:
				idTextView = R.id.textTelNo4;
				break;
			case R.id.btnCall5:
				idTextView = R.id.textTelNo5;
				break;
			case R.id.btnCall6:
				idTextView = R.id.textTelNo6;
				break;
			case R.id.btnCall7:
				idTextView = R.id.textTelNo7;
				break;
			case R.id.btnCall8:
				idTextView = R.id.textTelNo8;
				break;
			case R.id.btnCall9:
				idTextView = R.id.textTelNo9;
				break;
			case R.id.btnCall10:
				idTextView = R.id.textTelNo10;
				break;
			case R.id.btnCall11:
				idTextView = R.id.textTelNo11;
				break;
			default:
				return;
			}
			// Looks the TextView up in the current view tree and reads its text when the click
			// happens, so whatever it shows at that moment is what gets passed on. The cast
			// depends on the id belonging to a TextView, as buildLayout sets up.
			TextView tv = (TextView) findViewById(idTextView);
			// The number is handed over before finish runs, while the activity is still the live
			// context passed in.
			DeviceUtil.callPhone(this, tv.getText().toString());
			finish();
			break;

		case R.id.btnClose:
			// Goes through the finish override, so the screen closes with no transition.
			finish();
			break;
		default:
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, before setContentView inside buildLayout installs the view
		// tree.
		super.onCreate(savedInstanceState);
		buildLayout();
		// Called straight after creation, this sets no enter animation for the transition that
		// opened this activity, matching finish.
		overridePendingTransition(0, 0);
	}

}
