/*
 * Robolectric tests of backing up and restoring favourites through BackUpActivity, whose mode
 * comes from the intent action ("BackUp" or "restore"). Each test imports the M3U catalogue from
 * the stub, makes a movie a favourite through StreamMenuHelper, and checks the effect by counting
 * rows of table_favorite in streams.db. Storage permissions are granted before each test, and
 * databases are reset before and after.
 */
package com.velbevel.vultureplay

import android.Manifest
import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import app.callbacks.FavouriteToggleCallback
import app.core.StreamMenuHelper
import app.core.getBackupDirectory
import app.db.FavouriteStore
import com.velbevel.devplayer.activities.BackUpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.provider.ProviderServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val server = ProviderServer.start(0)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun grant() {
        Fixtures.freshDatabases()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() {
        server.stop()
        Fixtures.freshDatabases()
    }

    private fun favourites(): Long {
        // Opens streams.db read-write (flags 0) with its own handle; also closes it only after the
        // count has been taken.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("streams.db").path, null, 0)
        return DatabaseUtils.queryNumEntries(db, "table_favorite").also { db.close() }
    }

    private fun screen(action: String) =
        Robolectric.buildActivity(BackUpActivity::class.java, Intent(action)).setup().get()

    /**
     * Discards the toggle result, since the tests read the table instead.
     */
    private val ignore = object : FavouriteToggleCallback { override fun onResult(isFavourite: Boolean) = Unit }

    @Test
    fun backupThenRestoreBringsBackAFavourite() {
        Fixtures.importM3u(server)
        val movie = FavouriteStore.getInstance().getStreamsByType("movie").first()
        StreamMenuHelper.addToFavourites(app, movie, ignore)

        screen("BackUp").findViewById<View>(R.id.btn_positive).performClick()
        // startsWith lets the toast carry more text after the backup_completed message.
        Fixtures.await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith(app.getString(R.string.backup_completed)) } }
        // single() fails unless the backup directory holds exactly one file.
        val written = File(getBackupDirectory()).listFiles()!!.single()
        // Expected name: backup, eight digits, an underscore, six digits, then the .dev extension.
        assertTrue(written.name.matches(Regex("backup\\d{8}_\\d{6}\\.dev")))

        StreamMenuHelper.removeFromFavourites(app, movie, "favourite", ignore)
        assertEquals(0L, favourites())

        val restore = screen("restore")
        // The restore screen comes up with the path of the file just written.
        assertEquals(written.path, restore.findViewById<TextView>(R.id.tvPath).text.toString())
        restore.findViewById<View>(R.id.btn_positive).performClick()
        // takeIf turns false into null, so the wait continues until the screen is finishing.
        Fixtures.await { restore.isFinishing.takeIf { it } }
        assertEquals(1L, favourites())
    }

    @Test
    fun restoreWithoutABackupWipesNothing() {
        Fixtures.importM3u(server)
        StreamMenuHelper.addToFavourites(app, FavouriteStore.getInstance().getStreamsByType("movie").first(), ignore)

        val restore = screen("restore")
        // No backup file is chosen here, so the restore is expected to stop at a
        // please_select_file toast, leaving the one favourite in place and the screen open.
        restore.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals(app.getString(R.string.please_select_file), ShadowToast.getTextOfLatestToast())
        assertEquals(1L, favourites())
        assertTrue(!restore.isFinishing)
    }
}
