package app.listeners

import com.velbevel.devplayer.activities.YouTubePlayerActivity

class YouTubeReadyListener(private val activity: YouTubePlayerActivity) : u9.a_2() {
    override fun b(youTubePlayer: t9.e_2) {
        // Starts the trailer from position zero once the player is ready.
        youTubePlayer.d(activity.trailerKey, 0f)
    }
}
