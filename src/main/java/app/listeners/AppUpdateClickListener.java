/*
 * Handles clicks on the update screen, with one fixed action per instance chosen by the kind given
 * at construction. One branch either starts the update or asks the screen to check for one,
 * depending on the screen's updateAvailable flag. Every other branch goes back through the
 * screen's back-press dispatcher.
 */
package app.listeners;

import android.view.View;

import com.velbevel.devplayer.activities.AppUpdateActivity;

import app.core.AppUtils;

/**
 * Click listener for the app update screen; {@code kind} selects the action.
 */
public final class AppUpdateClickListener implements View.OnClickListener {

    /**
     * Set once at construction, so a given instance does the same thing on every click.
     */
    public final int kind;
    public final AppUpdateActivity activity;

    public AppUpdateClickListener(AppUpdateActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0, 2 and any other value all go back the same way; only kind 1 differs.
        switch (kind) {
            case 0: {
                AppUpdateActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 1: {
                AppUpdateActivity activity = this.activity;
                // The flag is read at click time, not at construction, so a check that finishes
                // later changes what the next click does.
                if (activity.updateAvailable) {
                    AppUtils.launchUpdate(activity);
                } else {
                    activity.checkForUpdate();
                }
                break;
            }
            case 2: {
                AppUpdateActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            default: {
                AppUpdateActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}
