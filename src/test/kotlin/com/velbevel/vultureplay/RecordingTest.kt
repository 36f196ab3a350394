/*
 * Robolectric tests for recording live channels and sharing the results. The first test uses a
 * channel's long-press popup in StreamActivity to start two recordings, one after the other,
 * against a stub provider server. For each, it waits until the file has data, then moves the main
 * looper's clock past the recording's minute. The second test writes a file into the recording
 * directory, opens RecordingActivity and shares that row. The helpers find and tap an entry in the
 * popup menu that is showing and read the recording status from preferences.
 */
package com.velbevel.vultureplay

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.core.getRecordingDirectory
import app.db.AppPreferences
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.StreamActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubs.provider.ProviderServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, and stop()
     * shuts it down afterwards.
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun aSecondRecordingRunsAfterTheFirstOneEnds() {
        Fixtures.freshDatabases()
        Fixtures.importM3u(server)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The intent carries type=live; setup() runs the activity through its lifecycle so the
        // channel list can fill.
        val list = Robolectric.buildActivity(StreamActivity::class.java, Intent(app, StreamActivity::class.java).putExtra("type", "live")).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)

        // Recording "second" only after "first" has completed shows that a finished recording does
        // not block the next one.
        for (name in listOf("first", "second")) {
            // Long press on a channel -> Recording -> name, one minute -> Start.
            Fixtures.await { rows.findViewHolderForAdapterPosition(0)?.itemView }.performLongClick()
            pick(R.id.recording)
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            assertTrue("$name recording refused", dialog.isShowing)
            dialog.findViewById<EditText>(R.id.et_file_name).setText(name)
            dialog.findViewById<EditText>(R.id.et_duration).setText("1")
            dialog.findViewById<View>(R.id.btn_positive).performClick()

            val file = File(getRecordingDirectory(), "$name.ts")
            // Waits until the file has bytes and the status reads processing, so the recording is
            // really running before the clock moves.
            Fixtures.await { file.takeIf { it.length() > 0 && status() == "processing" } }
            // Sixty-one seconds is one second more than the one-minute duration typed above, so
            // the recording's end falls inside this idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            assertEquals("completed", status())
        }
    }

    @Test
    fun aRecordingIsSharedAsAContentUri() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // as on a device, Documents (where the recordings are kept) lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // A non-empty file is enough to give the recordings list one row.
        File(getRecordingDirectory(), "shared.ts").writeBytes(ByteArray(188))
        val recordings = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        val rows = recordings.findViewById<RecyclerView>(R.id.recyclerView)
        Fixtures.await { rows.findViewHolderForAdapterPosition(0)?.itemView }.findViewById<View>(R.id.iv_more).performClick()
        // Play, Delete, Share, Details
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 2, 0)
        // The share intent is wrapped in a chooser, and the chooser's EXTRA_INTENT holds the real
        // ACTION_SEND intent.
        val share = shadowOf(recordings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals(app.packageName + ".provider", uri.authority)
    }

    /**
     * Yields null if the prefs were never set up, and "" if no status has been written yet.
     */
    private fun status() = AppPreferences.prefs?.getString("recording_current_status", "")

    /** Taps the item [id] of the popup menu that is showing. */
    private fun pick(id: Int) {
        val menu = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // first() throws if no menu entry has the given id, which fails the test.
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == id }
        menu.performItemClick(null, position, 0)
    }

    /**
     * Searches depth-first and returns the first ListView found, or null if the tree has none.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
