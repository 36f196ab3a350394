/*
 * Takes the movie detail's download through the confirm dialog, the storage permission request and
 * its answers. It then checks the DownloadManager request's URL and destination. An empty answer
 * for request code 101 comes first and must enqueue nothing, so after the real grant exactly one
 * request exists. A later tap, with the permissions held, enqueues a second request without asking
 * again.
 */
package com.velbevel.vultureplay

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import com.velbevel.devplayer.activities.MovieDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDownloadManager
import stubs.provider.ProviderServer
import java.io.File

/** The movie detail's download: permission answer, then the DownloadManager request. */
@RunWith(RobolectricTestRunner::class)
class MovieDownloadTest {
    /**
     * Started inside the test, after deviceVm, so that Retrofit is first loaded with the device's
     * VM name.
     */
    private lateinit var server: ProviderServer

    @After
    fun stop() = server.stop()

    @Test
    fun grantedDownloadIsEnqueuedWithTheMovieUrlUnderTheDownloadFolder() {
        Fixtures.deviceVm()
        server = ProviderServer.start(0)
        Fixtures.xtreamLogin(server)
        val movie = Fixtures.xtreamList("get_vod_streams").first()
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java,
            Intent().putExtra("type", "movie").putExtra("model", movie)).setup().get()
        val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

        detail.findViewById<View>(R.id.ll_download).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Both storage permissions are asked in one request, write before read.
        assertEquals(permissions.toList(), shadowOf(detail).lastRequestedPermission.requestedPermissions.toList())
        // A second request while one is open is answered empty; that answer is passed over.
        detail.onRequestPermissionsResult(101, arrayOf(), intArrayOf())
        // The permissions are granted on the application first, so later permission checks see
        // them, and then the result for code 101 is delivered as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        detail.onRequestPermissionsResult(101, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        val manager = shadowOf(detail.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager) as ShadowDownloadManager
        // One request only: the empty answer added none and the grant added one.
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(Uri.parse("${server.baseUrl}movie/demo/demo/201.mp4"), request.uri)
        // The file goes to "SAMPLE PLAYER/Downloads" on external storage and is named after the
        // movie plus ".mp4".
        val folder = File(File(Environment.getExternalStorageDirectory(), "SAMPLE PLAYER"), "Downloads")
        assertEquals(Uri.fromFile(File(folder, "The Long Winter.mp4")), request.destination)

        // Once granted, a tap downloads at once.
        detail.findViewById<View>(R.id.ll_download).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The second tap finds the permissions held and enqueues at once, making two requests.
        assertEquals(2, manager.requestCount)
    }
}
