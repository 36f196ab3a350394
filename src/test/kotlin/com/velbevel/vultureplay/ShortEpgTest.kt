/*
 * Tests that live rows show the current programme from the server's short EPG. It resets the
 * databases, imports the playlist and turns off hideEpg and external_epg. It then opens the live
 * StreamActivity and waits until the first row names a known programme.
 */
package com.velbevel.vultureplay

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.db.AppPreferences
import com.velbevel.devplayer.activities.StreamActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class ShortEpgTest {
    /**
     * Created per test instance and stopped in stop.
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun liveRowsShowTheCurrentProgrammeOfTheShortEpg() {
        // deviceVm runs before the reset and the import.
        Fixtures.deviceVm()
        Fixtures.freshDatabases()
        Fixtures.importM3u(server)
        // The settings that show the server's guide on the rows.
        AppPreferences.editor!!.putBoolean("hideEpg", false).putBoolean("external_epg", false).apply()
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(StreamActivity::class.java, Intent(app, StreamActivity::class.java).putExtra("type", "live")).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)

        // Rows ask with limit=0: the server answers as if no limit were given, and the row shows the decoded title.
        Fixtures.await {
            rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.textViewCurrentProgramName)
                ?.text?.toString()?.takeIf { it in PROGRAMMES }
        }
    }

    private companion object {
        /**
         * Any title in the set passes, so the test does not depend on which programme is the
         * current one.
         */
        val PROGRAMMES = setOf(
            "Morning Briefing", "World Report", "Business Hour", "Weather Watch", "Headlines", "Traffic and Travel",
            "Local Matters", "Match of the Week", "Highlights", "Training Ground", "Paper Boats", "The Little Lighthouse",
            "Counting Stars"
        )
    }
}
