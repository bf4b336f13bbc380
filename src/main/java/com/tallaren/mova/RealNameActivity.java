/*
 * Shows a full-screen, empty FrameLayout in the popup background colour. onCreate sets the result
 * to RESULT_CANCELED before building the layout, so a caller waiting for a result gets a cancel
 * unless the result is changed later. onBackPressed is overridden to do nothing, so the back key
 * cannot close this screen.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class RealNameActivity extends Activity {
    /* 로그 */
    private final String logTag = this.getClass().getName();

    /**
     * Description : 레이아웃을 구성한다
     */
    private void buildLayout() {
        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.mainView);
        layout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.popup_background_color));
        this.setContentView(layout);
    }

    /**
     * Description : 백키의 입력을 막는다
     */
    @Override
    public void onBackPressed() {
        /* DO NOTHING */
    }

    /**
     * Description : 창이 생성될때 호출된다.
     * @param savedInstanceState state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setResult(Activity.RESULT_CANCELED);
        this.buildLayout();
    }
}
