/*
 * Runnable for the external video player. Mode 0 counts a retry, shows the count in a toast and
 * restarts playback by releasing and re-initialising the player. Any other mode resets the seek
 * offset and hides the seek overlay.
 */
package app.download;

import android.widget.LinearLayout;

import app.core.ToastHelper;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity;
import com.velbevel.vultureplay.R;

public final class PlaybackRetryTask implements Runnable {
    public final int mode;
    public final ExternalVideoPlayerActivity player;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ExternalVideoPlayerActivity player = this.player;
                // Incremented before the toast, so the first retry shows as (1/3 ) when maxRetries
                // is 3.
                player.retryCount++;
                String message = player.getString(R.string.play_back_error) + " (" + player.retryCount + "/" + player.maxRetries + " )";
                ToastHelper.create(AppActivity.getAppContext(), message, 3000, 3).show();
                // The old player is released before a new one is initialised.
                player.releasePlayer();
                player.initializePlayer();
                return;
            }
            default: {
                ExternalVideoPlayerActivity player = this.player;
                // Clearing the accumulated offset lets the next seek gesture start from zero.
                player.seekOffset = 0;
                LinearLayout layout = (LinearLayout) player.findCachedViewById(R.id.ll_seek_overlay);
                if (layout != null) {
                    layout.setVisibility(8);
                }
                return;
            }
        }
    }

    public PlaybackRetryTask(ExternalVideoPlayerActivity player, int mode) {
        this.mode = mode;
        this.player = player;
    }
}
