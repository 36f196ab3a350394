/*
 * Runnable for the live stream player with behaviours picked by a mode set at construction. Mode 0
 * shows a category dialog for the current stream, and mode 1 retries playback after an error. Mode
 * 2 resolves the typed channel number into a stream and plays it, asking for a password first when
 * its category is locked. Mode 3 clears the seek overlay. Mode 2 always schedules a mode-4
 * instance two seconds later on the main thread, whose default branch clears the typed number and
 * hides the zapping overlay.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.AppFlags;
import app.core.DialogUtils;
import app.core.ToastHelper;
import app.db.CategoryRepository;
import app.ui2.CategoryDialogFragment;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.vultureplay.R;

public final class StreamZapRunnable implements Runnable {
    public final int mode;
    public final StreamLivePlayerActivity player;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                StreamLivePlayerActivity player = this.player;
                StreamDataModel stream = player.currentStream;
                if (stream != null) {
                    FragmentManager manager = player.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // On the back stack, so pressing back pops the dialog off.
                    transaction.addToBackStack(null);
                    (player.categoryDialog = CategoryDialogFragment.newInstance(stream, player.currentCategory)).setCancelable(true);
                    // Showing is skipped while finishing or in the background, where committing a
                    // fragment transaction after state is saved would throw.
                    if (!player.isFinishing() && !AppFlags.isAppInBackground) {
                        DialogFragment dialog = player.categoryDialog;
                        if (dialog != null) {
                            dialog.show(transaction, "dialog");
                        }
                    }
                }
                return;
            }
            case 1: {
                StreamLivePlayerActivity player = this.player;
                // No retry once the player is stopped. Otherwise the count rises, a toast shows it
                // against maxRetries, and the player is released and re-initialised.
                if (!player.isStopped) {
                    player.retryCount++;
                    String message = player.getString(R.string.play_back_error) + " (" + player.retryCount + "/" + player.maxRetries + " )";
                    ToastHelper.create(AppActivity.getAppContext(), message, 3000, 3).show();
                    player.releasePlayer();
                    player.initializePlayer();
                }
                return;
            }
            case 2: {
                StreamLivePlayerActivity player = this.player;
                CategoryRepository repository = new CategoryRepository(player);
                String channelNumber = player.zappingChannelNumber.toString();
                // Finds the stream whose number matches the digits collected so far in
                // zappingChannelNumber.
                StreamDataModel model = repository.findStreamByNumber(channelNumber);
                // Every successful branch breaks out of this block, so the not-found message runs
                // only when no stream or no non-empty category id was found.
                zap:
                {
                    if (model != null && model.categoryId != null) {
                        String categoryId = model.categoryId;
                        if (categoryId.length() != 0) {
                            // A locked category with a non-empty stored password goes through the
                            // password dialog, whose listener gets the found stream. An empty
                            // password plays the channel directly.
                            if (new CategoryRepository(player).isLocked(model.categoryId, model.name, false)) {
                                String password = new CategoryRepository(player).getPassword("");
                                if (password.length() != 0) {
                                    // When finishing or backgrounded, the dialog is skipped and
                                    // nothing plays.
                                    if (!player.isFinishing() && !AppFlags.isAppInBackground) {
                                        DialogUtils.showPasswordDialog(player, password, new ChannelZapListener(player, model));
                                    }
                                    break zap;
                                }
                                player.playChannel(model);
                                break zap;
                            }
                            player.playChannel(model);
                            break zap;
                        }
                    }
                    // No playable channel for the typed number
                    TextView zappingText = (TextView) player.findCachedViewById(R.id.tv_channel_zapping);
                    if (zappingText != null) {
                        // Shows the not-found text and makes the zapping layout visible together.
                        zappingText.setText(player.channelNotFoundText);
                    }
                    LinearLayout zappingLayout = (LinearLayout) player.findCachedViewById(R.id.ll_channel_zapping);
                    if (zappingLayout != null) {
                        zappingLayout.setVisibility(0);
                    }
                }
                // Reached on every path of this mode, even after a successful zap, so the typed
                // number is cleared 2000 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new StreamZapRunnable(player, 4), 2000L);
                return;
            }
            case 3: {
                StreamLivePlayerActivity player = this.player;
                // Resets the offset so the next seek starts from zero, then hides the seek
                // overlay.
                player.seekOffset = 0;
                LinearLayout layout = (LinearLayout) player.findCachedViewById(R.id.ll_seek_overlay);
                if (layout != null) {
                    layout.setVisibility(8);
                }
                return;
            }
            default: {
                StreamLivePlayerActivity player = this.player;
                StringBuilder channelNumber = player.zappingChannelNumber;
                // Emptying the shared builder lets the next typed digit start a new number.
                channelNumber.setLength(0);
                TextView zappingText = (TextView) player.findCachedViewById(R.id.tv_channel_zapping);
                if (zappingText != null) {
                    zappingText.setText("");
                }
                LinearLayout zappingLayout = (LinearLayout) player.findCachedViewById(R.id.ll_channel_zapping);
                if (zappingLayout != null) {
                    zappingLayout.setVisibility(8);
                }
                return;
            }
        }
    }

    public StreamZapRunnable(StreamLivePlayerActivity player, int mode) {
        this.mode = mode;
        this.player = player;
    }
}
