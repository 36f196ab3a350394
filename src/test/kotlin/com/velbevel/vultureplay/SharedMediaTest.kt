package com.velbevel.vultureplay

import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.ui.PlayerView
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedMediaTest {
    private val video = Uri.parse("content://media/external/video/media/7")

    /** The activity the system picks for [intent], built with it; answers the URI its player plays. */
    private fun played(intent: Intent): Uri? {
        val found = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!
        assertEquals(ExternalVideoPlayerActivity::class.java.name, found.activityInfo.name)
        val player = Robolectric.buildActivity(ExternalVideoPlayerActivity::class.java, intent).setup().get()
        return player.findViewById<PlayerView>(R.id.playerView).player?.currentMediaItem?.playbackProperties?.uri
    }

    @Test
    fun aViewIntentBuildsThePlayerWithItsUri() {
        assertEquals(video, played(Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")))
    }

    @Test
    fun aSharedVideoPlaysItsStream() {
        assertEquals(video, played(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video)))
    }
}
