/*
 * Drives the safe-number screens through Robolectric against the running BackendStub: each test
 * logs a member in through TestBackend, taps buttons, waits on screen text and reads started
 * intents. Most tests go through openInfo, which logs in a fresh member (with a personal number if
 * one is given) and returns the info screen that the main screen opens. The shared main field
 * keeps that member's main screen, so later steps can register numbers through it and check it
 * again. Popups are opened with TestBackend.next. Finishing a popup does not resume the screen
 * below it here, so reshow is called before checking saved values.
 */
package com.tallaren.mova;

import static com.tallaren.mova.TestBackend.views;
import static com.tallaren.mova.TestBackend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.api.UserSettings;
import app.database.MovaDao;
import app.model.EventCode;
import app.model.ResultCode;
import app.util.DeviceUtil;

/** Jobs 1-5 of the safe numbers, from the app's start with a logged-in member: info, numbers, settings, ringtone, callback. */
@RunWith(RobolectricTestRunner.class)
public class SafeNumberTest {
    /**
     * The main screen of the member logged in last, set by the first test and by openInfo; later
     * steps register through it or check it after reshow.
     */
    private Activity main;

    @Test
    public void infoShowsTheNumbersAndOpensItsScreens() throws Exception {
        // The known member of the stub data; the number, dates, message, ringtone and status
        // asserted below are what its info screen loads.
        main = TestBackend.logIn("tester", "test1234");
        main.findViewById(R.id.imgServiceBtn).performClick();
        Activity info = TestBackend.next();
        // Once the number shows, the load is done, so the other texts can be asserted without
        // waiting.
        TestBackend.await(() -> texts(info).contains("0504-1234-5678"));
        assertTrue(texts(info).containsAll(List.of("2026-12-31", "곧 차량을 이동하겠습니다.", "기본 벨소리", "통화가능")));

        List<String> opened = new ArrayList<>();
        // Each click only queues an intent; reading it from the application's started list leaves
        // the three screens unbuilt, and the list keeps click order.
        for (int row : new int[]{R.id.btnCarMova, R.id.btnCarMovaCallbackMsg, R.id.btnCarMovaRingtone}) {
            info.findViewById(row).performClick();
            // getShortClassName is relative to the package, hence the leading dot in the expected
            // names.
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(List.of(".MovaRegActivity", ".CallbackActivity", ".RingtoneActivity"), opened);
    }

    @Test
    public void numbersAreReservedThenRegisteredOrChanged() throws Exception {
        Activity info = openInfo(personalNumber());
        // Car first, then personal; each call opens its own popup and returns the 12 digits it
        // took, ungrouped.
        String car = takeNumber(info, R.id.btnCarMova);
        String personal = takeNumber(info, R.id.btnPersonalMova);

        reshow(info);
        TestBackend.await(() -> texts(info).containsAll(List.of(grouped(car), grouped(personal))));
        reshow(main);
        // Checked without waiting, after the info screen has already shown both numbers.
        assertTrue(texts(main).containsAll(List.of(grouped(car), grouped(personal))));
    }

    @Test
    public void personalSettingsAreSavedAndReloaded() throws Exception {
        Activity info = openInfo(personalNumber());
        info.findViewById(R.id.btnMissedCall).performClick();
        Activity settings = TestBackend.next();
        // The default message in the button is the sign that the settings have loaded.
        TestBackend.await(() -> text(settings, R.id.btnMent).equals("통화가능"));

        settings.findViewById(R.id.btnMent).performClick();
        // Kept so the list popup's result can be handed to settings by hand below, since
        // Robolectric does not deliver it when the popup finishes.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        Activity ments = TestBackend.next();
        // Item 2 is the third message of the list, the one asserted once the result is delivered.
        shadowOf(views(ments, ListView.class).get(0)).performItemClick(2);
        ments.findViewById(R.id.btnOk).performClick();
        TestBackend.await(ments::isFinishing);
        shadowOf(settings).receiveResult(pick.intent, shadowOf(ments).getResultCode(), shadowOf(ments).getResultIntent());
        // Read before saving, to prove after reopening that the period came back unchanged.
        String from = text(settings, R.id.txtFrDate), to = text(settings, R.id.txtToDate);
        assertEquals("회의중", text(settings, R.id.btnMent));
        settings.findViewById(R.id.btnOk).performClick();
        TestBackend.await(settings::isFinishing);

        reshow(info);
        TestBackend.await(() -> texts(info).contains("회의중"));
        info.findViewById(R.id.btnMissedCall).performClick();
        Activity again = TestBackend.next();
        TestBackend.await(() -> text(again, R.id.btnMent).equals("회의중"));
        assertEquals(List.of(from, to), List.of(text(again, R.id.txtFrDate), text(again, R.id.txtToDate)));
    }

    @Test
    public void settingsThatCouldNotLoadCloseOnOk() throws Exception {
        Activity info = openInfo(personalNumber());
        // With no active network, the settings screen cannot load and shows the ResultCode message
        // instead.
        shadowOf(info.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        info.findViewById(R.id.btnMissedCall).performClick();
        Activity settings = TestBackend.next();
        String offline = ResultCode.Network_NotAlive.getMessage();
        TestBackend.await(() -> TestBackend.dialogWith(offline) != null);
        TestBackend.dialogWith(offline).findViewById(R.id.btnClose).performClick();
        // Ok must still close a screen that never loaded.
        settings.findViewById(R.id.btnOk).performClick();
        TestBackend.await(settings::isFinishing);
    }

    @Test
    public void ringtoneIsPreviewedSavedAndShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The alarm source gets a length of 60000 ms and no preparation delay, so
        // ShadowMediaPlayer can prepare and start it rather than fail on an unknown source.
        DataSource alarm = DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        ShadowMediaPlayer.addMediaInfo(alarm, new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player the app creates, so the preview can be checked without a handle on
        // the screen's own player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Activity info = openInfo(null);
        info.findViewById(R.id.btnCarMovaRingtone).performClick();
        Activity ringtone = TestBackend.next();
        // Row 2 is the alarm sound: the first player made must hold that source and be started.
        shadowOf(views(ringtone, ListView.class).get(0)).performItemClick(2);
        TestBackend.idle();
        assertEquals(alarm, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        ringtone.findViewById(R.id.btnOk).performClick();
        TestBackend.await(ringtone::isFinishing);
        reshow(info);
        TestBackend.await(() -> texts(info).contains("알람음"));
        // Clearing the in-memory settings and reloading them through MovaDao proves that index 2
        // reached the database.
        UserSettings.getInstance().reset();
        new MovaDao().loadUser(context);
        assertEquals(2, UserSettings.getInstance().getRingTone());
    }

    @Test
    public void callbackMessageIsLoadedEditedAndSaved() throws Exception {
        Activity info = openInfo(null);
        // The edit screen must start with whatever message the info screen loaded.
        String loaded = text(info, R.id.textCarMovaCallbackMsg);
        info.findViewById(R.id.btnCarMovaCallbackMsg).performClick();
        Activity callback = TestBackend.next();
        EditText message = views(callback, EditText.class).get(0);
        TestBackend.await(() -> message.getText().toString().equals(loaded));

        // Forty-one syllables go over the 80-byte limit that the dialog names, so Ok keeps the
        // screen open.
        message.setText("가".repeat(41));
        callback.findViewById(R.id.btnOk).performClick();
        TestBackend.await(() -> TestBackend.dialogWith("회신문자는 80 Byte를 초과할 수 없습니다.") != null);
        TestBackend.dialogWith("회신문자는 80 Byte를 초과할 수 없습니다.").findViewById(R.id.btnClose).performClick();

        message.setText("지금 내려갑니다.");
        callback.findViewById(R.id.btnOk).performClick();
        TestBackend.await(callback::isFinishing);
        reshow(info);
        TestBackend.await(() -> text(info, R.id.textCarMovaCallbackMsg).equals("지금 내려갑니다."));
    }

    @Test
    public void personalNumberGivenLaterIsShown() throws Exception {
        Activity info = openInfo(null);
        String personal = personalNumber();
        // Registered after the info screen is already open, so only the reshow can bring the
        // number in.
        MainScreenTest.register(main, EventCode.RegisterPersonalNo, personal);
        reshow(info);
        TestBackend.await(() -> texts(info).contains(grouped(personal)));
        assertTrue(info.findViewById(R.id.btnPersonalMova).isShown());
    }

    /**
     * Logs a fresh member in; gives it personalNo (unless null); returns the
     * info screen the main screen opens at first launch, once loaded.
     */
    private Activity openInfo(String personalNo) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new member per call, with its own phone number and the password newMember gives it, so
        // tests share no numbers or settings.
        main = TestBackend.logIn(TestBackend.newMember(context, MainScreenTest.phone()), "pw");
        if (personalNo != null) {
            // Registered before the info screen is awaited, so its first load already includes the
            // number.
            MainScreenTest.register(main, EventCode.RegisterPersonalNo, personalNo);
        }
        Activity info = TestBackend.awaitNext();
        assertEquals(MovaInfoActivity.class, info.getClass());
        // A non-empty callback message marks the end of the screen's first load.
        TestBackend.await(() -> !text(info, R.id.textCarMovaCallbackMsg).isEmpty());
        return info;
    }

    /** Opens the number popup from this button; an incomplete number is refused; another number is reserved and taken. */
    private static String takeNumber(Activity info, int button) throws Exception {
        info.findViewById(button).performClick();
        Activity reg = TestBackend.next();
        List<EditText> parts = views(reg, EditText.class);
        // The popup fills its three parts with a reserved number; 12 characters in all means that
        // load is done.
        TestBackend.await(() -> number(parts).length() == 12);
        String first = number(parts);

        // Clearing the last part leaves the number incomplete, so Ok refuses it.
        parts.get(2).setText("");
        reg.findViewById(R.id.btnOk).performClick();
        // Looked up without waiting, so the refusal must show on the click itself; closing the
        // dialog leaves the popup open.
        TestBackend.dialogWith("사용하실 모바번호를 선택해 주시기 바랍니다.").findViewById(R.id.btnClose).performClick();

        reg.findViewById(R.id.btnNumberChange).performClick();
        // The old number stays in the fields until the reply arrives, so this waits for a
        // different complete one.
        TestBackend.await(() -> number(parts).length() == 12 && !number(parts).equals(first));
        String taken = number(parts);
        reg.findViewById(R.id.btnOk).performClick();
        TestBackend.await(reg::isFinishing);
        return taken;
    }

    private static String number(List<EditText> parts) {
        // Joins the parts in order: 0504, 1234 and 5678 give 050412345678.
        return parts.get(0).getText().toString() + parts.get(1).getText() + parts.get(2).getText();
    }

    private static String personalNumber() {
        // 0504 followed by the last eight digits of nanoTime, zero-padded: 123456789012 gives
        // 050456789012.
        return String.format("0504%08d", System.nanoTime() % 100000000L);
    }

    private static String grouped(String number) {
        // Screens show numbers in this form, so texts() can match a raw number only after this
        // call.
        return DeviceUtil.formatGroupedNumber(number);
    }

    /** The screen under a closed popup comes to the front again. */
    private static void reshow(Activity screen) {
        // Calls onResume directly, with no pause before it, so whatever the screen does on resume
        // runs again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** The text of the view with this id, or of the first text in it (a row). */
    private static String text(Activity screen, int id) {
        // views counts its root, so a TextView id yields its own text; for a layout it is the
        // first TextView found depth-first, and a view with none throws.
        return TestBackend.views(screen.findViewById(id), TextView.class).get(0).getText().toString();
    }
}
