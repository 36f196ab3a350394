package app.cast

import android.content.Context
import app.listeners.ToastUtils
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/**
 * Watches the load that was just sent to the Cast receiver. It stays registered until the
 * receiver settles on playing or idle; an idle state caused by an error is reported with a toast.
 */
class CastStatusListener(
    private val context: Context,
    private val remoteMediaClient: RemoteMediaClient
) : RemoteMediaClient.Callback() {

    override fun onStatusUpdated() {
        // Buffering and paused states keep the listener registered until the load reaches playing
        // or idle.
        when (remoteMediaClient.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> remoteMediaClient.unregisterCallback(this)
            MediaStatus.PLAYER_STATE_IDLE -> {
                // Unregistering here means a later idle, such as the normal end, raises no toast
                // from this listener.
                remoteMediaClient.unregisterCallback(this)
                if (remoteMediaClient.idleReason == MediaStatus.IDLE_REASON_ERROR) {
                    // Only an error idle shows a toast; an idle after a cancel or a finish stays
                    // silent.
                    ToastUtils.showToast("Unable to play this stream on the Cast device", 3000, 3)
                }
            }
        }
    }
}
