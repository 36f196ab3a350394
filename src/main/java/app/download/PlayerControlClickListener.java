/*
 * Click handler shared by the live player's controls, with a mode fixed at construction. 0 locks
 * the controls, 1 opens the live options dialog, 2 and 3 step to the previous or next category
 * with wrap-around, and any other mode finishes the activity. Category steps only change
 * player.categoryIndex and then ask the player to reload its channels. They are ignored while a
 * category load is in progress.
 */
package app.download;

import android.app.Activity;
import android.view.View;

import app.core.DialogUtils;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;

import java.util.ArrayList;

public final class PlayerControlClickListener implements View.OnClickListener {
    public final int mode;
    public final StreamLivePlayerActivity player;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                StreamLivePlayerActivity player = this.player;
                // Locks only from the unlocked state, so repeated taps don't call lockControls
                // again.
                if (!player.isControlsLocked) {
                    player.isControlsLocked = true;
                    player.lockControls();
                }
                return;
            }
            case 1: {
                StreamLivePlayerActivity player = this.player;
                // The dialog gets a listener bound to this same player.
                DialogUtils.showOptionsDialog(player, "live", new PlayerHideListener(player));
                return;
            }
            case 2: {
                // Previous category, wrapping to the last one
                StreamLivePlayerActivity player = this.player;
                if (!player.isCategoryLoading) {
                    int index = player.categoryIndex;
                    ArrayList<CategoryModel> categories = player.categoryList;
                    // From index 0 the step wraps to the last entry; with 4 categories it goes to
                    // 3.
                    if (index == 0) {
                        player.categoryIndex = categories.size() - 1;
                    } else {
                        player.categoryIndex--;
                    }
                    // The reload reads the index just set; both flags are passed as false.
                    player.loadCategoryChannels(false, false);
                }
                return;
            }
            case 3: {
                // Next category, wrapping to the first one
                StreamLivePlayerActivity player = this.player;
                if (!player.isCategoryLoading) {
                    int index = player.categoryIndex;
                    ArrayList<CategoryModel> categories = player.categoryList;
                    // From the last index the step wraps to 0; with 4 categories, index 3 goes to
                    // 0.
                    if (index == categories.size() - 1) {
                        player.categoryIndex = 0;
                    } else {
                        player.categoryIndex++;
                    }
                    player.loadCategoryChannels(false, false);
                }
                return;
            }
            default: {
                Activity activity = this.player;
                activity.finish();
                return;
            }
        }
    }

    public PlayerControlClickListener(StreamLivePlayerActivity player, int mode) {
        this.mode = mode;
        this.player = player;
    }

}
