/*
 * Imports the stub provider's M3U playlist through the Welcome and login screens. It checks that
 * the Dashboard is started and that streams.db holds four live and three movie rows.
 */
package com.velbevel.vultureplay

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.DashboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class M3uLoginTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun playlistUrlImportsTheCatalogueAndOpensTheDashboard() {
        val started = Fixtures.importM3u(server)
        assertEquals(DashboardActivity::class.java.name, started.component!!.className)

        // Flags 0 open read-write without creating, so a missing streams.db throws instead of
        // reading an empty file.
        val db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("streams.db").path, null, 0)
        assertEquals(4L, DatabaseUtils.queryNumEntries(db, "table_live_stream"))
        assertEquals(3L, DatabaseUtils.queryNumEntries(db, "table_movies_stream"))
        db.close()
    }
}
