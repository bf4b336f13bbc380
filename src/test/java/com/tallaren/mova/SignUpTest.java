package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.api.AppConstants;
import app.api.UserSettings;

/** Sign-up (terms, then join with a profile photo, then log-in) and the terms viewer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private JSONObject terms;

    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().reset();
        try (InputStream in = SignUpTest.class.getResourceAsStream("/stub-data.json")) {
            terms = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("terms");
        }
    }

    @Test
    public void termsThenJoinWithPhotoThenLogin() throws Exception {
        TestBackend.launch();
        Activity login = TestBackend.awaitNext();
        login.findViewById(R.id.btnJoin).performClick();

        Activity termsScreen = TestBackend.next();
        assertEquals(TermsActivity.class, termsScreen.getClass());
        TestBackend.await(() -> texts(termsScreen).contains(terms.optString("terms3")));
        assertTrue(texts(termsScreen).containsAll(List.of(terms.optString("terms1"), terms.optString("terms2"))));

        List<ToggleButton> agree = views(termsScreen, ToggleButton.class);
        assertEquals(3, agree.size());
        agree.get(0).performClick();
        agree.get(1).performClick();
        termsScreen.findViewById(R.id.btnOk).performClick();
        assertTrue(dialogShows("위치정보 수집정책에 동의해 주시기 바랍니다."));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(TestBackend.next());
        agree.get(2).performClick();
        termsScreen.findViewById(R.id.btnOk).performClick();

        Activity join = TestBackend.next();
        assertEquals(JoinActivity.class, join.getClass());
        String id = "new" + System.nanoTime() % 1000000000L;
        fill(join, id);

        // the photo picked in the gallery: a small image behind a content Uri
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        join.findViewById(R.id.imgCarmera).performClick();
        Intent pick;
        do {
            pick = shadowOf(join).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        List<String> calls = new ArrayList<>();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b != '\n') {
                    line.write(b);
                } else {
                    calls.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                }
            }
        }, true, StandardCharsets.UTF_8));
        try {
            // the join button ignores taps within 2 s of the last one (0 at first): a device has been up longer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            join.findViewById(R.id.btnOk).performClick();
            Activity back = TestBackend.awaitNext();
            assertEquals(LoginActivity.class, back.getClass());
            TestBackend.idle();
            assertEquals(1, calls.stream().filter(s -> s.startsWith("[stub] /app/upload/fileUpload -> 0")).count());
            assertEquals(1, calls.stream().filter(s -> s.startsWith("[stub] /app/user/profileModify -> 0")).count());

            // the new member logs in with the id and password the join screen kept
            assertEquals(id, ((EditText) back.findViewById(R.id.edUserId)).getText().toString());
            back.findViewById(R.id.imgLogin).performClick();
            assertEquals(MainActivity.class, TestBackend.awaitNext().getClass());
            assertTrue(UserSettings.getInstance().getDeviceId().startsWith("/upload/profile/"));
            try (InputStream photo = new URL(AppConstants.getServerUrl() + UserSettings.getInstance().getDeviceId()).openStream()) {
                byte[] jpeg = photo.readAllBytes();
                assertEquals(0xd8ff, (jpeg[1] & 0xff) << 8 | (jpeg[0] & 0xff));
            }
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void joinWithTakenIdShowsTheServerMessage() throws Exception {
        TestBackend.start();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        fill(join, "tester");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        join.findViewById(R.id.btnOk).performClick();
        TestBackend.await(() -> dialogShows("이미 사용 중인 아이디입니다."));
        assertNull(TestBackend.next());
        assertEquals(0, UserSettings.getInstance().getUserId());
    }

    @Test
    public void policyShowsTheThreeTerms() throws Exception {
        TestBackend.launch();
        Activity login = TestBackend.awaitNext();
        ((EditText) login.findViewById(R.id.edUserId)).setText("tester");
        ((EditText) login.findViewById(R.id.editUserPwd)).setText("test1234");
        login.findViewById(R.id.imgLogin).performClick();
        Activity main = TestBackend.awaitNext();
        main.findViewById(R.id.btnTerms).performClick();
        Activity policy = TestBackend.next();
        assertEquals(PolicyActivity.class, policy.getClass());
        TestBackend.await(() -> texts(policy).contains(terms.optString("terms3")));
        assertTrue(texts(policy).containsAll(List.of(terms.optString("terms1"), terms.optString("terms2"))));
    }

    /** Id, password, its confirmation, name and a fresh phone number, in the join screen's field order. */
    private static void fill(Activity join, String id) {
        String[] input = {id, "pw1234", "pw1234", "김철수", String.format("010%08d", System.nanoTime() % 100000000L)};
        List<EditText> fields = views(join, EditText.class);
        for (int i = 0; i < input.length; i++) {
            fields.get(i).setText(input[i]);
        }
    }

    private static boolean dialogShows(String text) {
        return TestBackend.dialogWith(text) != null;
    }

    private static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(screen, TextView.class)) {
            out.add(v.getText().toString());
        }
        return out;
    }

    private static <T extends View> List<T> views(Activity screen, Class<T> type) {
        return TestBackend.views(screen.getWindow().getDecorView(), type);
    }
}
