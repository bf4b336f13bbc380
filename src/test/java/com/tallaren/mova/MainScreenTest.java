/*
 * Covers the main screen against the test backend started before each test. Each test logs in
 * fresh members whose phone and safe numbers come from nanoTime-based generators. The tests drive
 * screens through clicks, key events and Robolectric's started-activity queue: started takes and
 * checks the next intent, and drop empties the queue so the next read sees only what the following
 * action starts. register gives the logged-in member a number by posting the request directly.
 * Some tests log the same member in more than once to check what a later start shows.
 */
package com.tallaren.mova;

import static com.tallaren.mova.TestBackend.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.database.MovaDao;
import app.model.PageSection;
import app.model2.CommonResponse;
import app.model2.UserLoginRequest;
import app.api.UserSettings;
import app.model.EventCode;
import app.model2.NewMovaNoRequest;

/** Jobs of the main screen: numbers, drawer, notice popup, the screens its buttons open, share. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Settings are reset so no member from an earlier test is still logged in.
        UserSettings.getInstance().reset();
        TestBackend.start();
    }

    @Test
    public void mainShowsNumbersDrawerBannerAndNoticeOnce() throws Exception {
        // A brand-new member has no personal number yet, so its row must start hidden.
        String id = TestBackend.newMember(RuntimeEnvironment.getApplication(), phone());
        Activity main = TestBackend.logIn(id, "pw");
        View personalRow = (View) main.findViewById(R.id.textPersonalMova).getParent();
        assertEquals(View.GONE, personalRow.getVisibility());
        // Each value is "0504" followed by eight nanoTime digits, twelve digits in all, for
        // example 050412345678.
        String car = mova(), personal = mova();
        register(main, EventCode.RegisterCarNo, car);
        register(main, EventCode.RegisterPersonalNo, personal);
        // the info screen opened at first launch reads the new numbers; back on the main screen the personal row shows
        TestBackend.awaitNext();
        TestBackend.await(() -> UserSettings.getInstance().getPersonalMovaNo().equals(personal));
        // onResume is replayed by hand so the main screen rereads the settings that now hold the
        // personal number.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, personalRow.getVisibility());
        // Empties the started queue, so later started() calls only see what follows.
        drop();

        List<String> calls = TestBackend.capture();
        // The finally block runs release even when an assertion fails, so a failing test does not
        // leave capturing on.
        try {
            main = TestBackend.logIn(id, "pw");
            assertEquals(MainActivity.class, main.getClass());
            // Numbers are shown split four, four, then the rest; for example, 050412345678 becomes
            // 0504-1234-5678.
            assertEquals(car.substring(0, 4) + "-" + car.substring(4, 8) + "-" + car.substring(8), text(main, R.id.textCarMova));
            assertEquals(personal.substring(0, 4) + "-" + personal.substring(4, 8) + "-" + personal.substring(8), text(main, R.id.textPersonalMova));
            TestBackend.await(() -> TestBackend.dialogWith("시스템 점검 안내") != null);
            // The notice popup has to be closed before the drawer button is used.
            TestBackend.dialogWith("시스템 점검 안내").findViewById(R.id.btnClose).performClick();

            main.findViewById(R.id.btnNavigation).performClick();
            Activity shown = main;
            // the drawer slides in as frames are drawn; Robolectric draws none, so each step is asked for
            TestBackend.await(() -> {
                shown.findViewById(R.id.drawer_layout).computeScroll();
                return ((ImageView) shown.findViewById(R.id.imgBanner01)).getDrawable() instanceof BitmapDrawable;
            });
            // The drawer shows the member's name, as registered by newMember, and the login id.
            assertTrue(views(main, TextView.class).stream().anyMatch(v -> v.getText().toString().equals("김찾기")));
            assertTrue(views(main, TextView.class).stream().anyMatch(v -> v.getText().toString().equals(id)));

            // back closes the open drawer; with it closed, back asks before leaving; other keys go to the system
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            // A full back press, down then up, while the drawer is open; it closes the drawer and
            // must not open the exit dialog.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertNull(TestBackend.dialogWith("모바를 종료 하시겠습니까?"));
            TestBackend.await(() -> {
                drawer.computeScroll();
                return !drawer.isDrawerOpen(Gravity.START);
            });
            // Only the down event is sent here, and the exit dialog is expected from it alone.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Cancel keeps the activity running, so main can take the next key check.
            TestBackend.dialogWith("모바를 종료 하시겠습니까?").findViewById(R.id.btnCancel).performClick();
            // onKeyDown returns false for a volume key, leaving it to the system.
            assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

            // the next start asks again, and the server has nothing newer to show
            drop();
            main = TestBackend.logIn(id, "pw");
            // One matching line is logged per notice request since capturing began, so a count of
            // 2 means both the second and this third login asked.
            TestBackend.await(() -> calls.stream().filter(s -> s.startsWith("[stub] /app/notice/noticePopup -> 0")).count() == 2);
            // Idling first means a popup, if one were coming, would already show when checked.
            TestBackend.idle();
            assertNull(TestBackend.dialogWith("시스템 점검 안내"));
        } finally {
            TestBackend.release();
        }
    }

    @Test
    public void aNewerNoticeTakesThePlaceOfTheOpenOne() throws Exception {
        // Two members, each given a car number in its own session before the notice comparison.
        String[] ids = {TestBackend.newMember(RuntimeEnvironment.getApplication(), phone()), TestBackend.newMember(RuntimeEnvironment.getApplication(), phone())};
        for (String id : ids) {
            register(TestBackend.logIn(id, "pw"), EventCode.RegisterCarNo, mova());
            drop();
        }
        TestBackend.logIn(ids[0], "pw");
        TestBackend.await(() -> TestBackend.dialogWith("시스템 점검 안내") != null);
        Dialog first = TestBackend.dialogWith("시스템 점검 안내");
        drop();
        // another member logs in while the first one's notice is still open
        TestBackend.logIn(ids[1], "pw");
        // The second login's notice must be a new dialog with a close button, not the first one
        // left in place.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
        TestBackend.dialogWith("시스템 점검 안내").findViewById(R.id.btnClose).performClick();
        // After one close no notice dialog remains, so the first one was replaced, not stacked
        // under the second.
        assertNull(TestBackend.dialogWith("시스템 점검 안내"));
    }

    @Test
    public void mainBackWithNoMemberOpensOnlyLogIn() throws Exception {
        // the system brings the main screen back after the app's process ended, with no member in memory
        Robolectric.buildActivity(MainActivity.class).setup();
        // The login screen is the one start, and the empty queue afterwards proves nothing else
        // was started.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void drawerAndButtonsOpenTheirScreens() throws Exception {
        Activity main = TestBackend.logIn(TestBackend.newMember(RuntimeEnvironment.getApplication(), phone()), "pw");
        drop();
        // Pairs of a view id and the activity class its click must start; each click's intent is
        // taken off the queue before the next click.
        Object[][] opens = {
                {R.id.btnMessage, MessageActivity.class}, {R.id.btnUserSetting, MyPageActivity.class},
                {R.id.imgServiceBtn, MovaInfoActivity.class}, {R.id.btnSetting, ServiceActivity.class},
                {R.id.btnNotice, NoticeActivity.class}, {R.id.btnFaq, FaqActivity.class}, {R.id.btnTerms, PolicyActivity.class}};
        for (Object[] o : opens) {
            main.findViewById((Integer) o[0]).performClick();
            assertEquals(((Class<?>) o[1]).getName(), started().getComponent().getClassName());
        }
        // The customer button only opens the dialer with the configured number (ACTION_DIAL); it
        // places no call.
        main.findViewById(R.id.btnCustomer).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + AppConstants.getCustomerPhone()), dial.getData());
        // These three open web pages in another app, and only an http or https scheme is checked.
        int[] links = {R.id.btnParking, R.id.btnParkingPlate1, R.id.imgBanner01};
        for (int link : links) {
            main.findViewById(link).performClick();
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().getScheme().startsWith("http"));
        }
    }

    @Test
    public void shareSendsTheServersMessage() throws Exception {
        Activity main = TestBackend.logIn(TestBackend.newMember(RuntimeEnvironment.getApplication(), phone()), "pw");
        drop();
        main.findViewById(R.id.btnFriend).performClick();
        // The share text comes from a server reply, so the intent arrives later; peek waits for it
        // without taking it off the queue.
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must open with the recommend line naming the member and end with the app's
        // address; the assertion message prints the full text on failure.
        assertTrue(text, text.startsWith("김찾기님이 안심번호 앱을 추천합니다.") && text.endsWith("https://app.example/"));
    }

    @Test
    public void logoutThenLeave() throws Exception {
        String id = TestBackend.newMember(RuntimeEnvironment.getApplication(), phone());
        Activity main = TestBackend.logIn(id, "pw");
        drop();
        main.findViewById(R.id.btnLogout).performClick();
        Activity login = TestBackend.awaitNext();
        assertEquals(LoginActivity.class, login.getClass());
        // Logging out also finishes the main screen.
        assertTrue(main.isFinishing());
        // the member did not ask to keep the password, so the log-in screen shows none
        assertEquals("", ((EditText) login.findViewById(R.id.editUserPwd)).getText().toString());

        main = TestBackend.logIn(id, "pw");
        drop();
        // Confirming the farewell dialog's OK must finish the screen.
        main.findViewById(R.id.btnOut).performClick();
        TestBackend.dialogWith("그동안 모바 서비스를 이용해 주셔서 감사합니다.").findViewById(R.id.btnOk).performClick();
        Activity left = main;
        TestBackend.await(left::isFinishing);
        // Leaving clears the member index in memory and the stored login id, and afterwards the
        // server refuses the old pair with the mismatch message.
        assertEquals(0, UserSettings.getInstance().getUserIdx());
        new MovaDao().loadUser(main);
        assertEquals("", UserSettings.getInstance().getLoginId());
        UserLoginRequest again = new UserLoginRequest();
        again.userId.setValue(id);
        again.userPwd.setValue("pw");
        again.groupId.setValue(AppConstants.getCompanyCode());
        // The request is posted directly so the refused reply's header can be read.
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", header(TestBackend.post(main, EventCode.Login, again)).errorMessage.getValue());
    }

    // ---------------------------------------------------------------- helpers

    /** The next screen or other app's screen the app asked for. */
    private static Intent started() {
        // Takes the intent off the queue and fails when the app started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static CommonResponse header(ApiMessage reply) throws Exception {
        CommonResponse header = new CommonResponse();
        header.loadFrom(reply.getParams().get(PageSection.HEADER.getKey()).asMap());
        return header;
    }

    /** Drops the screens the app asked for and no test opens. */
    static void drop() {
        // The loop body is empty on purpose: each condition check removes one intent, and the loop
        // stops when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Gives the logged-in member a safe number through the request the number screens send. */
    static void register(Activity screen, EventCode event, String no) throws Exception {
        NewMovaNoRequest body = new NewMovaNoRequest();
        // Uses the member index of whoever is logged in now, so call this only after logIn.
        body.userIdx.setValue(UserSettings.getInstance().getUserIdx());
        body.newMovaNo.setValue(no);
        // Asserts the transport code 0, not the header's error code.
        assertEquals(0, TestBackend.post(screen, event, body).getCode());
    }

    static String phone() {
        // "010" then eight zero-padded nanoTime digits, eleven digits in all, for example
        // 01012345678.
        return String.format("010%08d", System.nanoTime() % 100000000L);
    }

    private static String mova() {
        // "0504" then eight nanoTime digits; main shows them split as 0504-xxxx-xxxx.
        return String.format("0504%08d", System.nanoTime() % 100000000L);
    }

    private static String text(Activity screen, int id) {
        // The cast is unchecked, so the id must belong to a TextView on that screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
