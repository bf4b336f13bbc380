/*
 * Drives the app from launch and prints every screen it reaches. The loop keeps calling
 * TestBackend.idle, and whenever TestBackend.next returns an activity, it prints that screen's
 * visible texts and restarts a 15-second quiet window. The run ends once 15 seconds pass with no
 * new screen. It then prints the last dialog's texts if that dialog is still showing.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users run it here: the backend stand-in, then the launcher SplashActivity under Robolectric
 * (the app's host here), following each screen the app opens and printing it with the texts it shows.
 * Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Activity screen = TestBackend.launch();
        // A wall-clock deadline in milliseconds, pushed back by 15000 on each new screen, so a
        // long chain of screens can run well past 15 seconds in total.
        long idleUntil = System.currentTimeMillis() + 15000;
        print(screen);
        while (System.currentTimeMillis() < idleUntil) {
            TestBackend.idle();
            Activity next = TestBackend.next();
            if (next != null) {
                screen = next;
                print(screen);
                idleUntil = System.currentTimeMillis() + 15000;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + " " + texts(screen.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder texts(View root, StringBuilder out) {
        for (TextView view : TestBackend.views(root, TextView.class)) {
            // Only shown TextViews with non-empty text count. Buttons and EditTexts are TextViews
            // too, so their texts are printed; an empty field adds nothing, because its hint is
            // never read.
            if (view.isShown() && view.getText().length() > 0) {
                out.append('[').append(view.getText()).append(']');
            }
        }
        return out;
    }
}
