/*
 * Tests settings screens against their stored effect. The time format and the theme are checked by
 * building new activities that must pick up the saved choice. Clearing data is checked by counting
 * rows in streams.db. External players are checked by registering a video player in the shadow
 * package manager, adding it, playing through it and removing it. The databases are reset before
 * and after each test. The rows and confirm helpers idle the main looper and press btn_yes on the
 * latest dialog for the flows that list rows or ask for confirmation.
 */
package com.velbevel.vultureplay

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ContextThemeWrapper
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.FavouriteToggleCallback
import app.core.StreamMenuHelper
import app.db.ExternalPlayerDatabase
import app.ui.DeleteAdapter
import app.db.FavouriteStore
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.activities.ThemeActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = ProviderServer.start(0)
    /**
     * The Robolectric application that is used for resources, databases and the package manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = Fixtures.freshDatabases()

    @After
    fun stop() {
        server.stop()
        Fixtures.freshDatabases()
    }

    /**
     * Every confirmation in these flows is a dialog whose yes button is btn_yes.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()

    /**
     * Idles the main looper first, so pending adapter updates are laid out. Only rows that are
     * attached as children are returned, so rows off screen are missing.
     */
    private fun rows(list: RecyclerView): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun timeFormatIsSavedAndShownElsewhere() {
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<RadioButton>(R.id.radio_24).performClick()
        // A new SettingActivity shows radio_24 as checked, which shows the choice was saved and
        // not just held by the view.
        assertTrue(Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<RadioButton>(R.id.radio_24).isChecked)

        // The vultureplay.store system property is set to the local server before
        // AppUpdateActivity is built.
        System.setProperty("vultureplay.store", "${server.baseUrl}store?id=")
        val clock = Robolectric.buildActivity(AppUpdateActivity::class.java).setup().get().findViewById<TextView>(R.id.tv_time).text.toString()
        // The pattern accepts only two digits, a colon and two digits, such as 18:05, so text with
        // an AM or PM suffix fails. The clock text is passed as the message so a failure shows it.
        assertTrue(clock, clock.matches(Regex("\\d\\d:\\d\\d")))
    }

    @Test
    fun chosenThemeStylesTheNextScreen() {
        Robolectric.buildActivity(ThemeActivity::class.java).setup().get().findViewById<RadioButton>(R.id.radio_theme3).performClick()
        val next = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // getThemeResId is read by reflection on the new SettingActivity. It must equal
        // AppTheme_Theme3, the style picked on the theme screen.
        val themeResId = ContextThemeWrapper::class.java.getMethod("getThemeResId").invoke(next)
        assertEquals(R.style.AppTheme_Theme3, themeResId)
    }

    @Test
    fun clearDataDeletesMovieFavourites() {
        Fixtures.importM3u(server)
        // Adds the first stored movie to the favourites through the same helper the stream menus
        // use. The callback result is ignored.
        StreamMenuHelper.addToFavourites(app, FavouriteStore.getInstance().getStreamsByType("movie").first(), object : FavouriteToggleCallback {
            override fun onResult(isFavourite: Boolean) = Unit
        })
        val clear = Robolectric.buildActivity(ClearActivity::class.java).setup().get()
        val list = clear.findViewById<RecyclerView>(R.id.recyclerView)
        // The delete row is found by its title string, not by a fixed position.
        val position = (list.adapter as DeleteAdapter).items.indexOfFirst { it.title == app.getString(R.string.delete_movie_fav) }
        // The row is scrolled into view and the looper idled, because
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.buttonDelete).performClick()
        confirm()
        // Flags 0 open streams.db read-write. The database is opened directly, so the check does
        // not depend on the app's own store.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("streams.db").path, null, 0)
        assertEquals(0L, DatabaseUtils.queryNumEntries(db, "table_favorite"))
        db.close()
    }

    @Test
    fun externalPlayerIsAddedGetsTheStreamAndIsRemoved() {
        // a video player app on the device
        val player = ComponentName("org.example.player", "org.example.player.Play")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = player.packageName })
        shadowOf(app.packageManager).addActivityIfNotPresent(player)
        shadowOf(app.packageManager).addIntentFilterForActivity(player, IntentFilter(Intent.ACTION_VIEW).apply {
            addDataScheme("file"); addDataScheme("content"); addDataScheme("http"); addDataType("video/*")
        })

        val choose = Robolectric.buildActivity(ShowExternalPlayerListActivity::class.java).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the player list shows a row, taps the first one and confirms adding it.
        Fixtures.await { rows(list).firstOrNull() }.findViewById<View>(R.id.ll_outer).performClick()
        confirm()
        // single() fails unless exactly one player was stored.
        val added = ExternalPlayerDatabase(app).getAllPlayers().single()
        assertEquals(player.packageName, added.packageName)

        val url = "${server.baseUrl}movie/demo/demo/1.mp4"
        // Launches the external-player activity with the url, app_name and package_name extras.
        val play = Robolectric.buildActivity(PlayExternalPlayerActivity::class.java, Intent(app, PlayExternalPlayerActivity::class.java)
            .putExtra("url", url).putExtra("app_name", added.appName).putExtra("package_name", added.packageName)).setup().get()
        // The forwarded intent must be ACTION_VIEW, aimed at the player's package, with the stream
        // URL as its data.
        val sent = shadowOf(play).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(player.packageName, sent.`package`)
        assertEquals(Uri.parse(url), sent.data)

        val players = Robolectric.buildActivity(AddedExternalPlayerActivity::class.java).setup().get()
        // Tapping the only added player opens a popup menu. The test calls the menu's listener
        // directly with the nav_remove item and then confirms.
        rows(players.findViewById(R.id.recyclerView)).single().findViewById<View>(R.id.ll_outer).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.nav_remove))
        confirm()
        assertTrue(ExternalPlayerDatabase(app).getAllPlayers().isEmpty())
    }
}
