/*
 * Plays a YouTube trailer whose id arrives in the "youtube_trailer" intent extra; with no id, the
 * screen closes at once. The player view is registered as a lifecycle observer and given a
 * YouTubeReadyListener built from this activity. onDestroy releases the view.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.listeners.YouTubeReadyListener
import com.velbevel.vultureplay.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubePlayerActivity : AppCompatActivity() {
    var trailerKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube_player)

        // orEmpty turns a missing extra into an empty string, so the single check below covers
        // both cases.
        trailerKey = intent.getStringExtra("youtube_trailer").orEmpty()

        // nothing to play without a trailer id
        if (trailerKey.isEmpty()) {
            onBackPressedDispatcher.onBackPressed()
            // The return keeps the player view from being set up for a screen that is already
            // closing.
            return
        }

        findViewById<YouTubePlayerView?>(R.id.youtube_player_view)?.let { playerView ->
            this@YouTubePlayerActivity.lifecycle.addObserver(playerView)
            playerView.addYouTubePlayerListener(YouTubeReadyListener(this@YouTubePlayerActivity))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs after the early back-press exit, when no listener was added.
        findViewById<YouTubePlayerView?>(R.id.youtube_player_view)?.release()
    }

}
