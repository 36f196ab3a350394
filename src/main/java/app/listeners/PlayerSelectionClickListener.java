/*
 * Click handler for PlayerSelectionActivity: mode 0 acts as a back press through the activity's
 * dispatcher, while mode 1 and any other value open ShowExternalPlayerListActivity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.activities.PlayerSelectionActivity;
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;


public final class PlayerSelectionClickListener implements View.OnClickListener {

    public final int mode;
    public final PlayerSelectionActivity activity;

    public PlayerSelectionClickListener(PlayerSelectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                PlayerSelectionActivity owner = activity;
                // Going through the dispatcher lets registered back callbacks run instead of
                // simply finishing the activity.
                owner.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 1: {
                PlayerSelectionActivity owner = activity;
                // The list screen is started on top, so returning from it lands back on this
                // activity.
                owner.startActivity(new Intent(owner, ShowExternalPlayerListActivity.class));
                break;
            }
            default: {
                PlayerSelectionActivity owner = activity;
                owner.startActivity(new Intent(owner, ShowExternalPlayerListActivity.class));
                break;
            }
        }
    }

}
