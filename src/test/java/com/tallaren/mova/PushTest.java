/*
 * Feeds push payloads straight to the app's messaging service and checks what each app state leads
 * to. In the foreground, a toast screen is started and the open message list is refreshed. In the
 * background, a notification appears whose tap cold-starts through the splash screen. With the
 * screen off, an alert screen is shown that sends the reply. During a call, an overlay shows the
 * pushed call info. Every test starts from a freshly logged-in member taken from the message
 * tests, and messages are both queued on the stub and delivered as the push data the stub returns.
 */
package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.api.UserSettings;
import app.database.MovaDao;
import app.model.MessageList;
import app.model.ReplyState;
import stub.backend.BackendStub;

/** Push messages as the host hands them to the app's messaging service, and the incoming-call view. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * All system services and started activities are read from this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub stub;
    private Activity main;
    /**
     * The member's index, under which pushes are queued on the stub.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        stub = TestBackend.start();
        main = MessageTest.logInNewMember();
        me = UserSettings.getInstance().getUserIdx();
    }

    private void receive(Map<String, String> data) {
        // A new service instance is set up for every message, and the payload is handed in
        // directly as a push built with that data.
        Robolectric.setupService(PushMessageService.class).onMessageReceived(new RemoteMessage.Builder("server").setData(data).build());
    }

    private Intent started(Class<?> screen) {
        // Reads the next started activity and asserts it is the expected screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MessageList stored() {
        MessageList list = new MessageList();
        // Reads the local message store with arguments 0 and 20, the same first-page size the
        // lists use.
        new MovaDao().loadMessages(app, list, 0, 20);
        return list;
    }

    @Test
    public void pushInFrontIsStoredToastedAndRefreshesTheMessageScreen() throws Exception {
        Activity box = MessageTest.open(main, R.id.btnMessage);
        ListView list = MessageTest.list(box);
        TestBackend.idle();
        // The message screen starts out empty, so the later count of 1 comes only from the push.
        assertEquals(0, list.getAdapter().getCount());

        receive(stub.push(me, MessageTest.message(1, "이동 요청", "2024-06-03 08:00:00", "01098765432", "")));
        // The toast screen is built from the intent the service started, since Robolectric does
        // not launch it.
        Activity toast = Robolectric.buildActivity(PushMsgToastActivity.class, started(PushMsgToastActivity.class)).setup().get();
        assertEquals("이동 요청", ((TextView) toast.findViewById(R.id.textSubject)).getText().toString());
        assertEquals(1, stored().getSize());
        // The open message screen must pick up the new message by itself.
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void pushInBackgroundIsNotifiedAndItsTapOpensTheMessages() throws Exception {
        // newer releases list only the app's own process, at its importance
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        // A cached importance makes the app count as running in the background, so a notification
        // is posted instead of a screen.
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
        receive(stub.push(me, MessageTest.message(3, "이벤트", "2024-06-03 08:00:00", "", "")));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
        // Takes the intent saved in the notification's pending intent, which is what a tap would
        // launch.
        Intent tap = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The tap is replayed as a cold start: settings are cleared and Firebase is initialised
        // through its provider before the splash screen is built.
        UserSettings.getInstance().reset();
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.tallaren.mova.firebaseinitprovider");
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        assertTrue(TestBackend.awaitNext() instanceof MainActivity);
        // The splash screen must lead to the main screen and then on to the messages.
        assertTrue(TestBackend.awaitNext() instanceof MessageActivity);
    }

    @Test
    public void pushWithTheScreenOffShowsTheAlertWhoseReplyIsSentOnce() throws Exception {
        // A non-interactive power state stands for the screen being off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        JSONObject move = MessageTest.message(1, "이동 요청", "2024-06-03 08:00:00", "01098765432", "");
        receive(stub.push(me, move));
        Activity alert = Robolectric.buildActivity(PushMsgPowerActivity.class, started(PushMsgPowerActivity.class)).setup().get();
        // The move request has a callback number, so the alert offers the OK button that sends the
        // reply.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.btnOk).getVisibility());

        alert.findViewById(R.id.btnOk).performClick();
        // The alert closes as soon as OK is tapped, before the reply is confirmed.
        assertTrue(alert.isFinishing());
        TestBackend.await(() -> move.optBoolean("replied"));
        // The stored message records that the reply was sent.
        assertEquals(ReplyState.AftSend.getCode(), stored().getItem(0).getReplyState());
    }

    /** How many windows show the text. */
    private long shown(String text) {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Counts the windows added to the window manager that hold a TextView with exactly this
        // text.
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().filter(w -> TestBackend.views(w, TextView.class)
                .stream().anyMatch(v -> v.getText().toString().equals(text))).count();
    }

    @Test
    public void ringingShowsThePushedCallInfoWhileOverlaysAreAllowed() throws Exception {
        String info = "12가3456 차량 관련 전화";
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);

        // Before overlays are allowed, the pushed call info must not appear when the phone rings.
        receive(Collections.singletonMap("callInfo", info));
        TestBackend.idle();
        app.sendBroadcast(ringing);
        TestBackend.idle();
        assertEquals(0, shown(info));
        // The idle broadcast ends the first call before the second round.
        app.sendBroadcast(idle);
        TestBackend.idle();

        // Once overlays are allowed, the call info is pushed again ahead of the second ring.
        ShadowSettings.setCanDrawOverlays(true);
        receive(Collections.singletonMap("callInfo", info));
        TestBackend.idle();
        app.sendBroadcast(ringing);
        TestBackend.idle();
        // Ringing now shows the info in exactly one window, and going idle removes it.
        assertEquals(1, shown(info));
        app.sendBroadcast(idle);
        TestBackend.idle();
        assertEquals(0, shown(info));
    }
}
