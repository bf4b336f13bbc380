/*
 * Checks the contract screens rely on when they pass a Handler to MessageDialog. Pressing close
 * hides the dialog and delivers exactly one AlertDialogClose message whose obj is the very
 * listener given to show. That listener's code is set to Success.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiMessage;
import app.model.EventCode;
import app.model.ResultCode;
import com.tallaren.mova.R;

/** MessageDialog opens with the app's resources and hands its result to its Handler. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    @Test
    public void confirmHandsResultToHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        };
        ApiMessage listener = new ApiMessage();

        MessageDialog.getInstance().show(activity, handler, listener, "hello");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        dialog.findViewById(R.id.btnClose).performClick();
        // The close message goes through the main looper; running it until idle delivers the
        // message before the assertions read received.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(EventCode.AlertDialogClose.getCode(), received.get(0).what);
        assertSame(listener, received.get(0).obj);
        assertEquals(ResultCode.Success.getCode(), listener.getCode());
        assertEquals(false, dialog.isShowing());
    }
}
