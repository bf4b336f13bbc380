package com.tallaren.mova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper, its clock included, until done holds (network replies arrive from other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
