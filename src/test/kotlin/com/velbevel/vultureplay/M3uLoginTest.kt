package com.velbevel.vultureplay

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class M3uLoginTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun playlistUrlImportsTheCatalogueAndOpensTheDashboard() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.tv_load_your_playlist_url).performClick()
        val login = Robolectric.buildActivity(M3uLoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.et_p3).setText("${server.baseUrl}get.php?username=demo&password=demo&type=m3u_plus&output=ts")
        login.findViewById<View>(R.id.btn_negative).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(ImportM3uActivity::class.java.name, next.component!!.className)

        val import = Robolectric.buildActivity(ImportM3uActivity::class.java, next).setup().get()
        val deadline = System.currentTimeMillis() + 30_000
        var started = shadowOf(import).nextStartedActivity
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            started = shadowOf(import).nextStartedActivity
        }
        assertEquals(DashboardActivity::class.java.name, started!!.component!!.className)

        val db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("streams.db").path, null, 0)
        assertEquals(4L, DatabaseUtils.queryNumEntries(db, "table_live_stream"))
        assertEquals(3L, DatabaseUtils.queryNumEntries(db, "table_movies_stream"))
        db.close()
    }
}
