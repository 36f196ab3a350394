package app.vod

import android.view.View
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.vultureplay.R

/**
 * Posted by DispatchTask a few seconds after a seek in the IJK movie player, like
 * StreamRetryTask for the stream player: kind 1 (the only one posted) hides the seek overlay
 * once the seek has been applied.
 */
class VodSeekRunnable(
    private val activity: MyMoviePlayerActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Other kinds do nothing. When the overlay is not in the layout, the lookup gives null and
        // nothing changes.
        if (kind == 1) {
            activity.findViewById<View>(R.id.ll_seek_overlay)?.visibility = View.GONE
        }
    }
}
