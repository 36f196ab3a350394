/*
 * Runs the M3U import against a stub provider server, then opens the EPG import screen and checks
 * two things: it hands over to the Dashboard, and the "epg" table of the app's EPG database holds
 * rows. The server belongs to the test instance and is stopped after each test.
 */
package com.velbevel.vultureplay

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class EpgImportTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and
     * stop() releases it afterwards.
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun refreshEpgStoresTheXmltvGuideAndReturnsToTheDashboard() {
        Fixtures.importM3u(server)
        val import = Robolectric.buildActivity(ImportEPGActivity::class.java).setup().get()
        // nextStarted runs the main looper for up to 30 s until the EPG screen starts an activity,
        // and that activity must be the Dashboard.
        assertEquals(DashboardActivity::class.java.name, Fixtures.nextStarted(import).component!!.className)

        // Flags 0 open the file read-write without creating it, so a missing database fails the
        // test instead of giving an empty one.
        val db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("epgdatabase.db").path, null, 0)
        assertTrue(DatabaseUtils.queryNumEntries(db, "epg") > 0)
        db.close()
    }
}
