/*
 * Process-wide singleton that tracks live activities so finishAll can close them together, and
 * holds two Handler references that screens set and read. registerActivity, unregisterActivity and
 * the snapshot taken by finishAll all lock the same instance.
 */
package app.api;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities, so all can be finished at once, and the handlers of the main
 * screen and the message screen that other screens forward to.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();

    private final List<Activity> activities = new ArrayList<Activity>();
    private Handler mainHandler = null;
    private Handler messageScreenHandler = null;

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public synchronized void registerActivity(Activity activity) {
        // The contains check keeps each activity in the list once, so a single unregisterActivity
        // call drops it entirely; null is ignored.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregisterActivity(Activity activity) {
        // With an Activity argument this resolves to List.remove(Object); an activity that is
        // absent, including one already cleared by finishAll, leaves the list unchanged.
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity that is not finishing yet, and empties the list.
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (this) {
            // The loop runs on this copy outside the lock, so an unregisterActivity call made
            // while finishing cannot change the list being walked.
            copy = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public Handler getMessageScreenHandler() {
        return messageScreenHandler;
    }

    public void setMessageScreenHandler(Handler messageScreenHandler) {
        this.messageScreenHandler = messageScreenHandler;
    }
}
