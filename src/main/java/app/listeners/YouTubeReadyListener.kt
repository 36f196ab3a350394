/*
 * Starts trailer playback once the player is ready, loading the activity's trailerKey from zero
 * seconds.
 */
package app.listeners

import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class YouTubeReadyListener(private val activity: YouTubePlayerActivity) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        youTubePlayer.loadVideo(activity.trailerKey, 0f)
    }
}
