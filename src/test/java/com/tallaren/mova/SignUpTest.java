/*
 * Runs sign-up through the app's screens: every term must be agreed, the join form is filled and
 * given a gallery photo, and the new member then logs in with what the join screen passed back.
 * The expected term texts come from the stub-data.json resource. Server log lines are captured to
 * count the upload and profile calls. A taken id and the policy screen's three terms are checked
 * as well.
 */
package com.tallaren.mova;

import static com.tallaren.mova.TestBackend.views;
import static com.tallaren.mova.TestBackend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.api.AppConstants;
import app.api.UserSettings;

/** Sign-up (terms, then join with a profile photo, then log-in) and the terms viewer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The terms object of stub-data.json; its terms1 to terms3 texts must appear on both the terms
     * and the policy screen.
     */
    private JSONObject terms;

    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().reset();
        // Read again for every test and decoded as UTF-8.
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
        // Once the third text shows, the terms have finished loading.
        TestBackend.await(() -> texts(termsScreen).contains(terms.optString("terms3")));
        assertTrue(texts(termsScreen).containsAll(List.of(terms.optString("terms1"), terms.optString("terms2"))));

        List<ToggleButton> agree = views(termsScreen, ToggleButton.class);
        assertEquals(3, agree.size());
        // With only the first two agreed, Ok must refuse with a dialog and open no screen.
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
        // A new id per run, so the backend does not refuse it as taken.
        String id = "new" + System.nanoTime() % 1000000000L;
        fill(join, id);

        TestBackend.pickPhoto(join);

        // Captured before the join tap so both server calls it causes are counted; released in
        // finally so System.out is restored even when an assertion fails.
        List<String> calls = TestBackend.capture();
        try {
            // the join button ignores taps within 2 s of the last one (0 at first): a device has been up longer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            join.findViewById(R.id.btnOk).performClick();
            Activity back = TestBackend.awaitNext();
            assertEquals(LoginActivity.class, back.getClass());
            TestBackend.idle();
            // Exactly one upload and one profile update, each logged with result 0.
            assertEquals(1, calls.stream().filter(s -> s.startsWith("[stub] /app/upload/fileUpload -> 0")).count());
            assertEquals(1, calls.stream().filter(s -> s.startsWith("[stub] /app/user/profileModify -> 0")).count());

            // the new member logs in with the id and password the join screen kept
            assertEquals(id, ((EditText) back.findViewById(R.id.edUserId)).getText().toString());
            back.findViewById(R.id.imgLogin).performClick();
            assertEquals(MainActivity.class, TestBackend.awaitNext().getClass());
            // Log-in loads a profile path on the server's upload path.
            assertTrue(UserSettings.getInstance().getProfileImage().startsWith("/upload/profile/"));
            try (InputStream photo = new URL(AppConstants.getServerUrl() + UserSettings.getInstance().getProfileImage()).openStream()) {
                byte[] jpeg = photo.readAllBytes();
                // The first byte goes in the low half and the second in the high: 0xff then 0xd8
                // give 0xd8ff, the JPEG start marker, though a PNG was picked.
                assertEquals(0xd8ff, (jpeg[1] & 0xff) << 8 | (jpeg[0] & 0xff));
            }
        } finally {
            TestBackend.release();
        }
    }

    @Test
    public void joinWithTakenIdShowsTheServerMessage() throws Exception {
        TestBackend.start();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // tester already exists in the stub data, so the join must be refused.
        fill(join, "tester");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        join.findViewById(R.id.btnOk).performClick();
        TestBackend.await(() -> dialogShows("이미 사용 중인 아이디입니다."));
        // The refused join opens no screen and leaves the user index at 0.
        assertNull(TestBackend.next());
        assertEquals(0, UserSettings.getInstance().getUserIdx());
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
        // Must follow the order of the join screen's EditTexts, with the password typed twice for
        // its confirmation field.
        String[] input = {id, "pw1234", "pw1234", "김철수", MainScreenTest.phone()};
        List<EditText> fields = views(join, EditText.class);
        for (int i = 0; i < input.length; i++) {
            fields.get(i).setText(input[i]);
        }
    }

    private static boolean dialogShows(String text) {
        return TestBackend.dialogWith(text) != null;
    }
}
