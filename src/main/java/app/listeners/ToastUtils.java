/*
 * Static shortcuts that show a ToastHelper toast on the application context; show simply forwards
 * to showToast with the same arguments.
 */
package app.listeners;

import app.core.ToastHelper;

import com.velbevel.devplayer.activities.AppActivity;

public final class ToastUtils {

    public static void showToast(String message,int duration, int tag) {
        ToastHelper.makeToast(AppActivity.getAppContext(), message, duration, tag).show();
    }

    public static void show(String message, int duration, int tag) {
        showToast(message, duration, tag);
    }
}
