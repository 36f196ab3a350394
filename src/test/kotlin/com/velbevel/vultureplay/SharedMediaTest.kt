/*
 * Tests that ExternalVideoPlayerActivity handles video intents from other apps. played first
 * checks that the package manager resolves the intent to that activity and then builds it with the
 * same intent. uriOf reads the URI of the media item loaded into its PlayerView. VIEW and SEND
 * intents with a content URI play at once. A file URI first requests READ_EXTERNAL_STORAGE and
 * plays only after the permission result is delivered.
 */
package com.velbevel.vultureplay

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.google.android.exoplayer2.ui.PlayerView
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SharedMediaTest {
    private val video = Uri.parse("content://media/external/video/media/7")

    /** The activity the system picks for [intent], built with it; answers the URI its player plays. */
    private fun played(intent: Intent): Uri? {
        // resolveActivity returns the activity that the manifest filters pick. The !! and the name
        // check fail if the intent is not routed to the player.
        val found = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!
        assertEquals(ExternalVideoPlayerActivity::class.java.name, found.activityInfo.name)
        return uriOf(Robolectric.buildActivity(ExternalVideoPlayerActivity::class.java, intent).setup().get())
    }

    /**
     * Returns null while the PlayerView has no player or no current media item.
     */
    private fun uriOf(player: ExternalVideoPlayerActivity) =
        player.findViewById<PlayerView>(R.id.playerView).player?.currentMediaItem?.playbackProperties?.uri

    @Test
    fun aViewIntentBuildsThePlayerWithItsUri() {
        assertEquals(video, played(Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")))
    }

    @Test
    fun aSharedVideoPlaysItsStream() {
        // For a SEND intent the video comes from the EXTRA_STREAM extra, not from the data.
        assertEquals(video, played(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video)))
    }

    @Test
    fun aFilePlaysOnceTheReadPermissionIsGranted() {
        val file = Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4"))
        val player = Robolectric.buildActivity(ExternalVideoPlayerActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(file, "video/mp4")).setup().get()
        // Building the activity with a file URI makes it request READ_EXTERNAL_STORAGE. The check
        // expects exactly that one permission.
        val request = shadowOf(player).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Nothing is loaded before the permission is granted.
        assertEquals(null, uriOf(player))

        // The permission is granted first, and then the result is delivered with the request's own
        // code, so the activity sees the grant when it handles the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(file, uriOf(player))
    }
}
