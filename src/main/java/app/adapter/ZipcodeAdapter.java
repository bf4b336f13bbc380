/*
 * Supplies the rows of a zipcode result list. Each row shows a check mark, then a column with the
 * zipcode above the full address, with a divider beneath. getView builds a row through
 * createItemView only when no recycled view is offered. It then finds the check image and the two
 * text views by the ids assigned there and fills them from the ItemList entry at that position.
 * The item's tag is stored on the zipcode view, so each bound row carries the value of its entry.
 * The ItemList is held by reference and only read.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallaren.mova.R;

import app.model.ItemList;
import app.util.DeviceUtil;

/**
 * 우편번호 목록
 */
public class ZipcodeAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Held by reference: getCount, getItem and getView read it on every call, so edits made by its
     * owner are seen at the next bind.
     */
    private ItemList items = null;

    public ZipcodeAdapter(Context context, ItemList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the slot and not the item when entries are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are created only when the list has none to recycle; a recycled row keeps its
        // structure and is simply refilled below.
        if (convertView == null) {
            convertView = createItemView();
        }

        // These lookups match the ids set in createItemView. If the ids on one side change without
        // the other, findViewById returns null here.
        TextView tvzipcode = convertView.findViewById(R.id.textZipcode);
        TextView tvaddr = convertView.findViewById(R.id.textAddress);
        ImageView imgCheck = convertView.findViewById(R.id.imgCheck);

        // Both texts and the tag are overwritten on every bind, so a recycled row keeps nothing of
        // its previous item. The tag goes on the zipcode view, where getTag() reads it back.
        tvzipcode.setText(this.items.get(position).getZipcode());
        // Address and detail address are joined directly, with no separator between them.
        tvaddr.setText(this.items.get(position).getAddress() + this.items.get(position).getDetailAddress());

        // 우편번호 뷰에 태그 저장
        tvzipcode.setTag(this.items.get(position).getTag());
        // Set both ways, so a recycled row never keeps a stale check mark.
        imgCheck.setVisibility(this.items.get(position).isChecked()?View.VISIBLE:View.INVISIBLE);

        return convertView;
    }

    /**
     * 목록아이템 뷰생성.
     */
    private View createItemView() {
        LinearLayout rowLayout = null;        // 최상위 그룹
        LinearLayout itemLayout = null;       // 2번째 그룹
        LinearLayout textColumn = null;
        ImageView imgCheck = null;
        TextView tvzipcode = null;
        TextView tvaddr = null;
        ImageView hrView = null;
        GradientDrawable hrLine = null;
        // These start as design values and are replaced by DeviceUtil's results: horizontal sides
        // go through the width helper and vertical sides through the height helper.
        int leftMargin = 54;
        int topMargin = 34;
        int rightMargin = 74;
        int bottomMargin = 34;

        leftMargin = DeviceUtil.scaleToWidth(context, leftMargin);
        topMargin = DeviceUtil.scaleToHeight(context, topMargin);
        rightMargin = DeviceUtil.scaleToWidth(context, rightMargin);
        bottomMargin = DeviceUtil.scaleToHeight(context, bottomMargin);

        //-------------
        // Box 생성
        //-------------
        rowLayout = new LinearLayout(context);
        // The root is a direct child of the list, so it takes AbsListView layout params. It stacks
        // the item row above the divider.
        rowLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.VERTICAL);

        // 요소 배치
        itemLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsGroup.leftMargin = leftMargin;
        layoutParamsGroup.topMargin = topMargin;
        layoutParamsGroup.rightMargin = rightMargin;
        layoutParamsGroup.bottomMargin = bottomMargin;
        itemLayout.setLayoutParams(layoutParamsGroup);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.addView(itemLayout);

        //-------------
        // 체크박스
        //-------------
        imgCheck = new ImageView(context);
        imgCheck.setId(R.id.imgCheck);

        int checkWidth = DeviceUtil.scaleToWidth(context, 33);
        int checkHeight = DeviceUtil.scaleToWidth(context, 26);

        // The check mark gets a fixed-size slot, centered, with a 25-unit gap on its right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(checkWidth, checkHeight);
        layoutParams.rightMargin= DeviceUtil.scaleToWidth(context, 25);
        layoutParams.gravity = Gravity.CENTER;
        imgCheck.setLayoutParams(layoutParams);
        imgCheck.setImageResource(R.mipmap.icon_check);
        // Starts hidden; INVISIBLE keeps the slot's width, so the text column stays at the same
        // offset in every row.
        imgCheck.setVisibility(View.INVISIBLE);
        imgCheck.setScaleType(ImageView.ScaleType.FIT_CENTER);

        itemLayout.addView(imgCheck);

        //-------------
        // 우편번호+주소 그룹
        //-------------
        textColumn = new LinearLayout(context);
        // In the horizontal row this fills the width left after the check mark. Its 15-unit left
        // margin adds to the check mark's 25-unit right gap.
        LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textColumnParams.leftMargin = DeviceUtil.scaleToWidth(context, 15);
        textColumn.setLayoutParams(textColumnParams);
        textColumn.setOrientation(LinearLayout.VERTICAL);

        itemLayout.addView(textColumn);

        //-------------
        // TextView
        //-------------
        tvzipcode = new TextView(context);
        tvzipcode.setId(R.id.textZipcode);
        LinearLayout.LayoutParams layoutParamsZipcode = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin separates the zipcode line from the address line.
        layoutParamsZipcode.bottomMargin= DeviceUtil.scaleToHeight(context, 10);
        tvzipcode.setLayoutParams(layoutParamsZipcode);
        tvzipcode.setText("");
        tvzipcode.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        // The font dimension is read in pixels, truncated to int and passed through DeviceUtil. It
        // is then set with the pixel unit, so the TextView applies no further scaling.
        tvzipcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_normal)));
        textColumn.addView(tvzipcode);

        //-------------
        // TextView
        //-------------
        tvaddr = new TextView(context);
        tvaddr.setId(R.id.textAddress);
        LinearLayout.LayoutParams layoutParamsAddr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvaddr.setLayoutParams(layoutParamsAddr);
        tvaddr.setText("");
        tvaddr.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        tvaddr.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.scaleToWidthFloat(context, (int) context.getResources().getDimension(R.dimen.font_size_normal)));
        textColumn.addView(tvaddr);

        //--------------------
        // 경계선(수평선)
        //--------------------
        hrView = new ImageView(context);
        // Divider: a light gray rectangle that FIT_XY stretches to 2 design units high and the
        // full row width, less 44 units on each side.
        hrLine = new GradientDrawable();
        hrLine.setShape(GradientDrawable.RECTANGLE);
        hrLine.setColor(Color.rgb(237, 237, 237));
        // The margin casts below work only because LinearLayout params are set here just before
        // they are read back.
        hrView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.scaleToHeight(context, 2)));
        ((LinearLayout.LayoutParams) hrView.getLayoutParams()).leftMargin = DeviceUtil.scaleToWidth(context, 44);
        ((LinearLayout.LayoutParams) hrView.getLayoutParams()).rightMargin = DeviceUtil.scaleToWidth(context, 44);

        hrView.setImageDrawable(hrLine);
        hrView.setScaleType(ImageView.ScaleType.FIT_XY);
        rowLayout.addView(hrView);

        // 리턴
        return rowLayout;
    }
}
