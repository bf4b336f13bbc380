/*
 * Creates a plain, empty View that only takes up space, sized by a scaled width and height and an
 * optional weight.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import app.util.DeviceUtil;

public class LayoutParamsView extends View {

    private final String tag = LayoutParamsView.class.getName();

    public LayoutParamsView(Context context, int width, int height, int weight) {
        super(context);

        // The constructor always uses LinearLayout params; calling applyLayoutParams again with
        // "T" swaps in TableRow params for a view placed in a table row.
        applyLayoutParams(context, width, height, weight, "L");
    }

    public void applyLayoutParams(Context context, int width, int height, int weight, String layoutType) {

        LinearLayout.LayoutParams params;

        // A null layoutType throws here. TableRow.LayoutParams extends LinearLayout.LayoutParams,
        // so both branches can share the params variable; positive sizes are scaled, while 0 and
        // negative values such as MATCH_PARENT pass through unchanged.
        if (layoutType.equals("T")) {
            int actualWidth = width;
            int actualHeight = height;

            if (width > 0) actualWidth = DeviceUtil.scaleToWidth(context, width);
            if (height > 0) actualHeight = DeviceUtil.scaleToHeight(context, height);

            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(actualWidth, actualHeight);
            tableRowParams.weight = weight;
            params = tableRowParams;
        } else {
            int actualWidth = width;
            int actualHeight = height;

            if (width > 0) actualWidth = DeviceUtil.scaleToWidth(context, width);
            if (height > 0) actualHeight = DeviceUtil.scaleToHeight(context, height);

            params = new LinearLayout.LayoutParams(actualWidth, actualHeight);
            params.weight = weight;
        }

        super.setLayoutParams(params);
    }
}
