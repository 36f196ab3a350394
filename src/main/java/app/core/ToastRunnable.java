/*
 * Shows a toast for an activity when run, so it can be posted to a UI thread or handler; message
 * and duration are fixed at construction.
 */
package app.core;

import android.app.Activity;

public final class ToastRunnable implements Runnable {

    public final Activity activity;
    public final String message;
    public final int duration;


    public ToastRunnable(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    /** Without a duration: three seconds, as the app's error toasts use. */
    public ToastRunnable(Activity activity, String message) {
        this(activity, message, 3000);
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        String message = this.message;
        int duration = this.duration;
        // The duration is passed through as given, in the same units as the three-second default.
        ToastHelper.create(activity, message, duration, 1).show();
    }
}
