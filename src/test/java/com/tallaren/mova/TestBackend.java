package com.tallaren.mova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;

import stub.backend.BackendStub;

/** Starts the backend stand-in once, points the app at it, and runs the main looper while replies come in. */
public final class TestBackend {
    private static BackendStub stub;

    public static synchronized BackendStub start() throws Exception {
        if (stub == null) {
            stub = BackendStub.start(0);
            System.setProperty("mova.server.url", "http://127.0.0.1:" + stub.port());
        }
        return stub;
    }

    /** Starts the app's process as Android would (the content providers of its manifest), then its launcher screen. */
    public static Activity launch() throws Exception {
        start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tallaren.mova.firebaseinitprovider");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper, its clock included, until done holds (network replies arrive from other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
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
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
