/*
 * Draws a full-width horizontal line in the divider colour, as tall as the lineWidth dimension.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.tallaren.mova.R;

public class HorizontalDivider extends View {

    public HorizontalDivider(Context context, String layoutType) {
        super(context);
        applyLayout(context, layoutType);
    }

    private void applyLayout(Context context, String layoutType) {

        // getDimensionPixelSize rounds the dimension and keeps a non-zero size at least one pixel;
        // the layoutType argument has no effect on the result.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.lineWidth));
        super.setLayoutParams(params);
        super.setBackgroundColor(ContextCompat.getColor(context, R.color.divLineColor));
    }
}
