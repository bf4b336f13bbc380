/*
 * Drives the message box, notice and FAQ screens of a freshly logged-in member under Robolectric
 * against the backend stub. setUp starts the stub and logs in through logInNewMember. That method
 * and the helpers message, list, row, text and open are also used by the push tests. Messages are
 * queued on the stub under the member's index before the screen opens. Each test then polls the
 * screen's list adapter until the rows arrive. Paging is started by calling the screen's onScroll
 * directly, because the activity itself is the scroll listener.
 */
package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.UserSettings;
import stub.backend.BackendStub;

/** Messages, notices and FAQ, from the main screen of a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Stub returned by TestBackend.start; tests queue messages on it and edit its notice and FAQ
     * data.
     */
    private BackendStub stub;
    private Activity main;

    /** A fresh member logged in (id and password saved), on the main screen; the screens it opens at first launch are passed over. */
    static Activity logInNewMember() throws Exception {
        // Clears the settings singleton so nothing saved by an earlier test carries into this
        // launch.
        UserSettings.getInstance().reset();
        TestBackend.launch();
        Activity login = TestBackend.awaitNext();
        // The number is "010" plus eight zero-padded digits from nanoTime mod 100000000. For
        // example, 123456789012 gives 56789012 and so "01056789012", which makes a new member each
        // run.
        String id = TestBackend.newMember(login, "010" + String.format("%08d", System.nanoTime() % 100000000L));
        ((EditText) login.findViewById(R.id.edUserId)).setText(id);
        ((EditText) login.findViewById(R.id.editUserPwd)).setText("pw");
        // The save option is clicked before the login button so the id and password are stored by
        // this login.
        login.findViewById(R.id.btnIdPwdSave).performClick();
        login.findViewById(R.id.imgLogin).performClick();
        Activity main = TestBackend.awaitNext();
        assertTrue(main instanceof MainActivity);
        // Drops the queued started activities so later checks, such as the ad link intent, see
        // only what the test itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /**
     * A message in the shape the stub pushes: the body is the subject plus a suffix, the image
     * name is empty, and the link is the one given.
     */
    static JSONObject message(int type, String subject, String time, String callbackNo, String link) throws Exception {
        return new JSONObject().put("msgType", type).put("subject", subject).put("message", subject + " 내용")
                .put("sendTime", time).put("callbackNo", callbackNo).put("imageName", "").put("imageLink", link);
    }

    /**
     * Takes the first ListView under the decor view, so a screen must hold its list first in view
     * order.
     */
    static ListView list(Activity screen) {
        return TestBackend.views(screen.getWindow().getDecorView(), ListView.class).get(0);
    }

    /**
     * A null convertView makes the adapter build a new row, so the row reflects the data at the
     * moment of the call.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Activity open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        return TestBackend.next();
    }

    @Before
    public void setUp() throws Exception {
        stub = TestBackend.start();
        main = logInNewMember();
    }

    @Test
    public void messagesAreListedPagedDeletedAndAnswered() throws Exception {
        int me = UserSettings.getInstance().getUserIdx();
        JSONObject move = message(1, "이동 요청", "2024-06-02 09:00:00", "01098765432", "");
        // Queues 21 ads timed 10:00 to 10:20 plus one later move request, 22 in all. The first
        // page holds 20, oldest at the top: ads 2 to 20, then the move request at row 19.
        for (int i = 0; i < 21; i++) {
            stub.push(me, message(3, "광고" + i, String.format("2024-06-01 10:%02d:00", i), "", "https://app.example/ad/" + i));
        }
        stub.push(me, move);

        Activity box = open(main, R.id.btnMessage);
        ListView list = list(box);
        TestBackend.await(() -> list.getAdapter().getCount() == 20);
        View newest = row(list, 19);
        assertEquals("이동 요청", text(newest, R.id.textSubject));
        assertEquals("2024-06-02 09:00:00", text(newest, R.id.textTime));
        assertEquals("광고2", text(row(list, 0), R.id.textSubject));

        ((AbsListView.OnScrollListener) box).onScroll(list, 0, 5, 20);
        assertEquals(22, list.getCount());
        assertEquals("광고0", text(row(list, 0), R.id.textSubject));

        // Row 1 is now ad 1, so tapping its image must start a view intent for that ad's link.
        row(list, 1).findViewById(R.id.imgAd).performClick();
        TestBackend.idle();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://app.example/ad/1"), link.getData());

        // Deleting row 0 (ad 0) leaves 21 rows.
        row(list, 0).findViewById(R.id.btnDel).performClick();
        TestBackend.idle();
        assertEquals(21, list.getAdapter().getCount());

        // Row 20 is the move request, the only message with a callback number, so only it shows
        // the callback button.
        assertEquals(View.VISIBLE, row(list, 20).findViewById(R.id.btnCallback).getVisibility());
        row(list, 20).findViewById(R.id.btnCallback).performClick();
        // The stub marks the very object that was pushed as replied, so the test polls that
        // object. After that, the button must hide.
        TestBackend.await(() -> move.optBoolean("replied"));
        TestBackend.await(() -> row(list, 20).findViewById(R.id.btnCallback).getVisibility() != View.VISIBLE);

        // On reopening, the list comes from what is stored locally. Paging now yields 21 rows
        // headed by ad 1, because ad 0 was deleted, and the replied state keeps the button hidden.
        box.finish();
        ListView again = list(open(main, R.id.btnMessage));
        TestBackend.await(() -> again.getAdapter().getCount() == 20);
        ((AbsListView.OnScrollListener) again.getContext()).onScroll(again, 0, 5, 20);
        assertEquals(21, again.getAdapter().getCount());
        assertEquals("광고1", text(row(again, 0), R.id.textSubject));
        assertTrue(row(again, 20).findViewById(R.id.btnCallback).getVisibility() != View.VISIBLE);

        // the message table was made with both of its indexes
        try (Cursor indexes = SQLiteDatabase.openDatabase(main.getDatabasePath("Tallaren_Mova").getPath(), null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("Select name From sqlite_master Where type = 'index' And name Like 'Ix_Mova_Message_%'", null)) {
            // Exactly two indexes whose names start with the message table prefix.
            assertEquals(2, indexes.getCount());
        }
    }

    @Test
    public void aRecycledRowShowsNoImageOfTheRowBefore() throws Exception {
        int me = UserSettings.getInstance().getUserIdx();
        // Two messages with images, so that row 0's picture is loaded before its view is reused.
        stub.push(me, message(3, "이벤트", "2024-06-01 10:00:00", "", "").put("imageName", "/upload/msg/event01.png"));
        stub.push(me, message(3, "지난 이벤트", "2024-06-01 11:00:00", "", "").put("imageName", "/upload/msg/gone.png"));
        ListView list = list(open(main, R.id.btnMessage));
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        ImageView image = row.findViewById(R.id.imgAd);
        TestBackend.await(() -> image.getDrawable() != null);

        // Passing row 0's view as convertView rebinds the same view, and the same ImageView, to
        // message 1.
        list.getAdapter().getView(1, row, list);
        // Two idle passes give any load started by the rebind, and its follow-up work, a chance to
        // finish before the drawable is checked.
        TestBackend.idle();
        TestBackend.idle();
        // The view must be left empty rather than keep the first message's picture.
        assertNull(image.getDrawable());
    }

    /**
     * Opens a list screen, pages in its second page at the last row (after one failed try, if failFirst), and opens
     * and closes the first row.
     */
    private void pageAndToggle(int button, int rows, boolean failFirst) throws Exception {
        // All three list screens load 20 rows as the first page.
        Activity screen = open(main, button);
        ListView list = list(screen);
        TestBackend.await(() -> list.getAdapter().getCount() == 20);
        if (failFirst) {
            // Saves the server URL so it can be restored after pointing the app at a port where
            // nothing answers.
            String server = System.getProperty("mova.server.url");
            System.setProperty("mova.server.url", "http://127.0.0.1:1");
            ((AbsListView.OnScrollListener) screen).onScroll(list, 10, 10, 20);
            TestBackend.await(() -> TestBackend.dialogWith("네트워크에 연결 할 수 없거나") != null);
            // The URL is restored before the dialog is closed, so the retry below reaches the real
            // stub.
            System.setProperty("mova.server.url", server);
            TestBackend.dialogWith("네트워크에 연결 할 수 없거나").findViewById(R.id.btnClose).performClick();
        }
        ((AbsListView.OnScrollListener) screen).onScroll(list, 10, 10, 20);
        // The second page must bring the list up to every row the stub holds.
        TestBackend.await(() -> list.getAdapter().getCount() == rows);

        // Tapping the subject opens the row's web view, and the show button closes it again.
        row(list, 0).findViewById(R.id.textSubject).performClick();
        TestBackend.idle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.webView).getVisibility());
        row(list, 0).findViewById(R.id.btnShow).performClick();
        TestBackend.idle();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void noticesAndFaqArePagedAndOpenAndClose() throws Exception {
        // Locks the stub while its data is edited. Twenty extra notices and FAQs are added only
        // while fewer than 20 FAQs exist, so running again on the same data does not add them
        // twice. Dates run from 2023-01-10 to 2023-01-29.
        synchronized (stub) {
            if (stub.data().getJSONArray("faqs").length() < 20) {
                for (int i = 0; i < 20; i++) {
                    stub.data().getJSONArray("notices").put(new JSONObject().put("noticeIdx", 100 + i)
                            .put("subject", "지난 공지 " + i).put("content", "내용").put("regDate", "2023-01-" + (10 + i)));
                    stub.data().getJSONArray("faqs").put(new JSONObject().put("faqIdx", 100 + i)
                            .put("question", "질문 " + i).put("answer", "답변").put("regDate", "2023-01-01"));
                }
            }
        }
        // Totals read after seeding are the row counts each screen must reach once paged.
        int notices = stub.data().getJSONArray("notices").length(), faqs = stub.data().getJSONArray("faqs").length();
        pageAndToggle(R.id.btnNotice, notices, true);
        pageAndToggle(R.id.btnFaq, faqs, false);
    }
}
