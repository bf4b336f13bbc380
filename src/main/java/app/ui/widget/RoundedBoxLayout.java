/*
 * Builds a horizontal, vertically centred LinearLayout in code with a bordered, filled background
 * rounded on all four corners, placed in its parent with the given gravity. applyLayout chooses
 * params for the parent type and scales the size, then sets the drawable that createBackground
 * makes.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.tallaren.mova.R;

import app.util.DeviceUtil;

public class RoundedBoxLayout extends LinearLayout {

    public RoundedBoxLayout(Context context, int width, int height, int weight, int gravity, long cornerRadius, String parentType, int backColor) {
        super(context);
        applyLayout(context, width, height, weight, gravity, cornerRadius, parentType, backColor);
    }

    private GradientDrawable createBackground(Context context, long cornerRadius, int backColor) {

        GradientDrawable result = new GradientDrawable();
        result.setShape(GradientDrawable.RECTANGLE);
        result.setColor(backColor);
        result.setStroke((int) context.getResources().getDimension(R.dimen.lineWidth), ContextCompat.getColor(context, R.color.borderColor));
        // Unlike the size, the radius is cut to int and then scaled with the height factor, so the
        // corners grow with screen height.
        result.setCornerRadius(DeviceUtil.scaleToHeight(context, (int) cornerRadius));

        return result;
    }

    private void applyLayout(Context context, int width, int height, int weight, int gravity, long cornerRadius, String parentType, int backColor) {

        // In both branches the gravity sets where the box sits in its parent, while setGravity
        // below centres the children inside it; the weight is applied only in the LinearLayout
        // branch, which any parentType other than "F", null included, selects.
        if ("F".equals(parentType)) {
            int actualWidth = width;
            int actualHeight = height;

            if (width > 0) actualWidth = DeviceUtil.scaleToWidth(context, width);
            if (height > 0) actualHeight = DeviceUtil.scaleToHeight(context, height);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actualWidth, actualHeight);
            layoutParams.gravity = gravity;

            super.setLayoutParams(layoutParams);
        }
        else {
            int actualWidth = width;
            int actualHeight = height;

            if (width > 0) actualWidth = DeviceUtil.scaleToWidth(context, width);
            if (height > 0) actualHeight = DeviceUtil.scaleToHeight(context, height);

            LayoutParams layoutParams = new LayoutParams(actualWidth, actualHeight);
            layoutParams.weight = weight;
            layoutParams.gravity = gravity;

            super.setLayoutParams(layoutParams);
        }

        super.setOrientation(HORIZONTAL);
        super.setGravity(Gravity.CENTER_VERTICAL);

        int version = Build.VERSION.SDK_INT;
        GradientDrawable bgDrawable = createBackground(context, cornerRadius, backColor);

        // Versions before Jelly Bean lack setBackground and fall back to setBackgroundDrawable.
        if (version < Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackgroundDrawable(bgDrawable);
        } else {
            super.setBackground(bgDrawable);
        }
    }
}
