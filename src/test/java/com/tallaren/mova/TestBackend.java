/*
 * Test helper shared by the screen tests. start runs one BackendStub per JVM and sets the server
 * URL property. launch and logIn start the app's screens, and await, idle, next and awaitNext
 * drive the Robolectric main looper while replies arrive from network threads. The view helpers
 * walk the view tree depth-first, and capture and release swap System.out to record log lines.
 * Everything is static, so all tests share the server and the captured stream.
 */
package com.tallaren.mova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.model.EventCode;
import app.model2.CommonResponse;
import app.model2.ReflectiveModel;
import app.net.PostRequestTask;

import com.google.firebase.provider.FirebaseInitProvider;

import stub.backend.BackendStub;

/** Starts the backend stand-in once, points the app at it, and runs the main looper while replies come in. */
public final class TestBackend {
    /**
     * Set once by start and kept for the life of the JVM.
     */
    private static BackendStub stub;

    public static synchronized BackendStub start() throws Exception {
        if (stub == null) {
            // Port 0 lets the system pick a free port; the app reads its server URL from this
            // property, so it is set before any request.
            stub = BackendStub.start(0);
            System.setProperty("mova.server.url", "http://127.0.0.1:" + stub.port());
        }
        return stub;
    }

    /** Starts the app's process as Android would (the content providers of its manifest), then its launcher screen. */
    public static Activity launch() throws Exception {
        start();
        // Set up before the launcher screen, since building an activity alone does not run the
        // manifest's content providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tallaren.mova.firebaseinitprovider");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Starts the app with no saved user and logs id in on the log-in screen; returns the screen that opens next. */
    public static Activity logIn(String id, String password) throws Exception {
        // Clears in-memory settings so nothing of the previous member carries over.
        app.api.UserSettings.getInstance().reset();
        launch();
        Activity login = awaitNext();
        ((android.widget.EditText) login.findViewById(R.id.edUserId)).setText(id);
        ((android.widget.EditText) login.findViewById(R.id.editUserPwd)).setText(password);
        login.findViewById(R.id.imgLogin).performClick();
        return awaitNext();
    }

    /** Joins a fresh member through the app's own request (password "pw", name 김찾기) and returns its id. */
    public static String newMember(Context context, String phone) throws Exception {
        // nanoTime keeps ids distinct within a run; the reply is not checked, so a refused join
        // shows only when the member later fails to log in.
        String id = "m" + System.nanoTime();
        app.model2.UserJoinRequest body = new app.model2.UserJoinRequest();
        body.userId.setValue(id);
        body.userPwd.setValue("pw");
        body.userName.setValue("김찾기");
        body.phoneNo.setValue(phone);
        body.groupId.setValue(AppConstants.getCompanyCode());
        post(context, EventCode.UserJoin, body);
        return id;
    }

    /** Runs the main looper, its clock included, until done holds (network replies arrive from other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit of 20 s; the condition is tested before each idle, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** Lets 50 ms of the app's main-thread time pass. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The short real sleep gives network threads time to post their replies to the looper.
        Thread.sleep(10);
    }

    /** Opens the app's next screen that the app asked for, as the system would (screens of other apps are passed over), or returns null. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the intent so the screen sees its extras; setup takes it through create,
        // start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the app until it asks for its next screen, and opens that screen. */
    public static Activity awaitNext() throws Exception {
        AtomicReference<Activity> next = new AtomicReference<>();
        await(() -> {
            try {
                // Each poll takes intents off the started list, so a test cannot read them again
                // afterwards.
                next.set(next());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            return next.get() != null;
        });
        return next.get();
    }

    /** Sends one request the way the screens do (PostRequestTask) and returns the reply. */
    public static ApiMessage post(Context context, EventCode event, ReflectiveModel body) throws Exception {
        AtomicReference<ApiMessage> reply = new AtomicReference<>();
        ApiMessage msg = new ApiMessage();
        msg.setEventCode(event.getCode());
        // The path is the text EventCode gives for the event's code.
        msg.setUrl(AppConstants.getServerUrl() + EventCode.getTextByCode(msg.getEventCode()));
        msg.buildPacket(new CommonResponse(), body);
        new PostRequestTask().execute(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Runs on the main looper, which the await below keeps turning.
                reply.set((ApiMessage) m.obj);
            }
        }, msg);
        await(() -> reply.get() != null);
        return reply.get();
    }

    /** The open dialog one of whose texts contains text, or null. */
    public static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs already closed, hence the isShowing check; the
            // first match wins.
            if (dialog.isShowing() && views(dialog.getWindow().getDecorView(), TextView.class).stream()
                    .anyMatch(v -> v.getText().toString().contains(text))) {
                return dialog;
            }
        }
        return null;
    }

    /** The views of a type on a screen, in screen order. */
    public static <T extends View> List<T> views(Activity screen, Class<T> type) {
        return views(screen.getWindow().getDecorView(), type);
    }

    /** The texts a screen shows, in screen order. */
    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(screen, TextView.class)) {
            out.add(v.getText().toString());
        }
        return out;
    }

    /**
     * System.out before capture, put back by release; only one capture can be active at a time.
     */
    private static PrintStream original;

    /** The stand-in's "[stub] ..." lines printed from now on, until release(). */
    public static List<String> capture() {
        List<String> lines = new ArrayList<>();
        original = System.out;
        PrintStream out = original;
        // Every byte goes on to the original stream and is buffered until a newline, then the line
        // is decoded as UTF-8, so multi-byte characters arrive whole; all lines are kept and
        // callers filter them.
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b != '\n') {
                    line.write(b);
                } else {
                    lines.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                }
            }
        }, true, StandardCharsets.UTF_8));
        return lines;
    }

    public static void release() {
        System.setOut(original);
    }

    /** Picks a one-colour picture in the gallery that the camera icon of a screen opens. */
    public static void pickPhoto(Activity page) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 40 by 30 picture in one colour, compressed as PNG.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        page.findViewById(R.id.imgCarmera).performClick();
        Intent pick;
        do {
            pick = shadowOf(page).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));
        // Delivered by hand, since no gallery runs to answer the request.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The views of a type under root, in screen order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root comes first, then each child's subtree in order, so the list follows screen
        // order.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
