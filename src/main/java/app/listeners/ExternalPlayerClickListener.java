/*
 * Handles clicks on the external player screen. Kind 0 sends a back press through the activity's
 * dispatcher, and kinds 1, 2 or any other value open the player list, so several views can share
 * that action.
 */
package app.listeners;

import android.view.View;

import com.velbevel.devplayer.activities.AddedExternalPlayerActivity;


/**
 * Click listeners for AddedExternalPlayerActivity: back navigation and opening the player list.
 */
public final class ExternalPlayerClickListener implements View.OnClickListener {
    /**
     * Only 0 differs, and every other value opens the player list.
     */
    public final int kind;
    public final AddedExternalPlayerActivity activity;

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 1: {
                activity.openPlayerList();
                return;
            }
            case 2: {
                activity.openPlayerList();
                return;
            }
            default: {
                activity.openPlayerList();
                return;
            }
        }
    }

    public ExternalPlayerClickListener(AddedExternalPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
