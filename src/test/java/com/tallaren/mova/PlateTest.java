/*
 * Covers the plate order screen, the zip-code search screen and the real-name popup. The plate
 * test fills the address by loading the postcode page the app shows and handing one of its rows to
 * the web view's JavaScript bridge. Robolectric does not deliver activity results by itself, so
 * the test feeds the postcode screen's result back to the plate screen before ordering. The other
 * two screens are built straight from their intents.
 */
package com.tallaren.mova;

import static com.tallaren.mova.TestBackend.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.api.AppConstants;
import app.model.EventCode;
import stub.backend.BackendStub;

/** Jobs 6-8: plate order from the main screen with the postcode page; zip-code search and real-name popup started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class PlateTest {

    @Test
    public void plateOrderWithThePostcodePageIsKept() throws Exception {
        // The stub records plate orders so the last one can be compared to what was entered.
        BackendStub stub = TestBackend.start();
        Activity main = TestBackend.logIn("tester", "test1234");
        main.findViewById(R.id.btnParkingPlate2).performClick();
        Activity plate = TestBackend.next();
        List<EditText> fields = views(plate, EditText.class);
        // The receiver name is filled in from the logged-in member.
        assertEquals("홍길동", fields.get(0).getText().toString());
        plate.findViewById(R.id.btnOk).performClick();
        // Ordering without an address brings up a dialog, which is closed here.
        TestBackend.dialogWith("배송받을 주소를 입력해 주시기 바랍니다.").findViewById(R.id.btnClose).performClick();

        plate.findViewById(R.id.btnZipCode).performClick();
        // The search was started for a result, so the intent kept here is used later to route the
        // result back.
        ShadowActivity.IntentForResult search = shadowOf(plate).getNextStartedActivityForResult();
        Activity postcode = TestBackend.next();
        WebView web = views(postcode, WebView.class).get(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppConstants.getServerUrl() + EventCode.DaumWebView.getText(), url);
        // the page as served, and the row it hands to the app's bridge when tapped
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // (?s) lets the dot span lines, and the lazy match captures the array literal assigned to
        // ZIP. Row index 2, the third entry, is the one picked.
        JSONObject row = new JSONArray(page.replaceAll("(?s).*var ZIP = (\\[.*?\\]);.*", "$1")).getJSONObject(2);
        Object bridge = shadowOf(web).getJavascriptInterface("DaumPostcode");
        // getMethod finds only public methods; setAccessible lets the call go through even if the
        // bridge's class itself is not public.
        Method setAddress = bridge.getClass().getMethod("setAddress", int.class, String.class, String.class, String.class, String.class, int.class);
        setAddress.setAccessible(true);
        // Calls the bridge the way the page does when a row is tapped. The lot number goes with a
        // leading space, so the stored address below is the address and the lot number joined by
        // one space.
        setAddress.invoke(bridge, Activity.RESULT_OK, "J", row.getString("zipCode"), row.getString("address"), " " + row.getString("bunji"), row.getInt("seq"));
        TestBackend.await(postcode::isFinishing);
        // Hands the postcode screen's result to the plate screen, as the system would when it
        // closes.
        shadowOf(plate).receiveResult(search.intent, shadowOf(postcode).getResultCode(), shadowOf(postcode).getResultIntent());

        // Field 3 takes the detail address, the last value of the order.
        fields.get(3).setText("101호");
        plate.findViewById(R.id.btnOk).performClick();
        TestBackend.await(() -> TestBackend.dialogWith("주차 번호판이 신청됐습니다.") != null);
        TestBackend.dialogWith("주차 번호판이 신청됐습니다.").findViewById(R.id.btnClose).performClick();
        TestBackend.await(plate::isFinishing);
        // The most recent order is the one just placed.
        List<JSONObject> orders = stub.plateOrders();
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals(List.of("홍길동", row.getString("zipCode"), row.getString("address") + " " + row.getString("bunji"), "101호"),
                List.of(order.getString("receiverName"), order.getString("zipCode"), order.getString("zipAddr"), order.getString("addr")));
    }

    @Test
    public void zipcodeSearchReturnsThePickedRow() throws Exception {
        // Launching gives a login screen to serve as the context that starts the search screen.
        TestBackend.launch();
        Activity login = TestBackend.awaitNext();
        Activity zip = Robolectric.buildActivity(ZipcodeActivity.class, new Intent(login, ZipcodeActivity.class)).setup().get();
        zip.findViewById(R.id.btnSearch).performClick();
        // Searching with an empty field shows a prompt dialog instead.
        TestBackend.dialogWith("조회하실 읍/면/동을 입력해 주세요").findViewById(R.id.btnClose).performClick();

        views(zip, EditText.class).get(0).setText("역삼동");
        zip.findViewById(R.id.btnSearch).performClick();
        ListView list = views(zip, ListView.class).get(0);
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        // Picks the second of the two rows, whose zip code, address and seq must come back as the
        // result extras.
        shadowOf(list).performItemClick(1);
        zip.findViewById(R.id.btnOk).performClick();
        TestBackend.await(zip::isFinishing);
        Intent result = shadowOf(zip).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(zip).getResultCode());
        assertEquals(List.of("06134", "서울특별시 강남구 역삼동", 2),
                List.of(result.getStringExtra("ZIP_CODE"), result.getStringExtra("ADDRESS"), result.getIntExtra("SEQ", 0)));
    }

    @Test
    public void realNamePopupIgnoresBackAndCancels() {
        Activity popup = Robolectric.buildActivity(RealNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RealNameActivity.class)).setup().get();
        // The popup's theme must be translucent and its main view must carry the popup background
        // color.
        TypedArray theme = popup.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(theme.getBoolean(0, false));
        assertEquals(ContextCompat.getColor(popup, R.color.popup_background_color),
                ((ColorDrawable) popup.findViewById(R.id.mainView).getBackground()).getColor());
        // A back press, down then up, must neither close the popup nor set a result, so the result
        // stays canceled.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
    }
}
