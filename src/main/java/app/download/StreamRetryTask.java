/*
 * Runnable for the stream player, working through its accessors. Mode 0 counts a playback error,
 * shows it in a toast and restarts playback. Any other mode clears the seek accumulator and hides
 * the seek overlay.
 */
package app.download;

import android.widget.LinearLayout;

import app.core.ToastHelper;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.player.StreamPlayerActivity;
import com.velbevel.vultureplay.R;

public final class StreamRetryTask implements Runnable {
    public final int mode;
    public final StreamPlayerActivity player;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                StreamPlayerActivity player = this.player;
                // Skipped once the player is exiting, so a closing screen does not restart
                // playback.
                if (!player.getExiting()) {
                    // The count rises before the toast, so the second attempt shows (2/5 ) when
                    // the maximum is 5.
                    player.setErrorCount(player.getErrorCount() + 1);
                    String message = player.getString(R.string.play_back_error) + " (" + player.getErrorCount() + "/" + player.getMaxErrorRetries() + " )";
                    ToastHelper.create(AppActivity.getAppContext(), message, 3000, 3).show();
                    // Position is saved and the player released before playback is prepared again.
                    player.savePositionAndRelease();
                    player.preparePlayback();
                }
                return;
            }
            default: {
                StreamPlayerActivity player = this.player;
                // Zero resets the accumulated seek amount so the next seek gesture starts fresh.
                player.setSeekAccumulatorMs(0);
                LinearLayout layout = (LinearLayout) player.getViewById(R.id.ll_seek_overlay);
                if (layout != null) {
                    layout.setVisibility(8);
                }
                return;
            }
        }
    }

    public StreamRetryTask(StreamPlayerActivity player, int mode) {
        this.mode = mode;
        this.player = player;
    }

}
