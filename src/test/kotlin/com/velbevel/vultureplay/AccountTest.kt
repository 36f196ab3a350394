/*
 * Exercises the app's account flows under Robolectric against a ProviderServer that each test
 * starts on port 0: Xtream login, the catalogue import, the account info screen, and the profile
 * list and its deletion. Every test calls Fixtures.deviceVm and Fixtures.freshDatabases before the
 * server starts. It runs freshDatabases again after the server stops. Screens are chained by
 * taking the intent one activity started (Fixtures.nextStarted) and building the next activity
 * from it. Where the app would first pass DialogUtils.checkAppValidity, the test makes the calls
 * that follow that check itself.
 */
package com.velbevel.vultureplay

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.widget.EditText
import android.widget.TextView
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiService
import app.core.CategoryCallback
import app.core.RetrofitClient
import app.core.StreamCallback
import app.db.AppPreferences
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.db.MultiUserDatabase
import com.velbevel.devplayer.activities.AccountInfoActivity
import com.velbevel.devplayer.activities.EnterActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.LogViewModel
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Started in start() with port 0, so every URL in these tests is read from server.baseUrl
     * rather than a fixed address.
     */
    private lateinit var server: ProviderServer
    /**
     * Used for string resources and for the path of streams.db.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Fixtures.deviceVm()
        Fixtures.freshDatabases()
        server = ProviderServer.start(0)
    }

    @After
    fun stop() {
        server.stop()
        // freshDatabases runs both before and after each test, so the rows a test writes are
        // dropped at both ends.
        Fixtures.freshDatabases()
    }

    /** The Xtream form filled in; behind DialogUtils.checkAppValidity, the calls LoginFragment.submitLogin makes once it passes. */
    private fun xtreamLogin(user: String, password: String, servers: String = server.baseUrl): EnterActivity {
        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        enter.findViewById<EditText>(R.id.et_p1).setText(user)
        enter.findViewById<EditText>(R.id.et_p2).setText(password)
        enter.findViewById<EditText>(R.id.et_p3).setText(servers)
        // single() throws unless EnterActivity hosts exactly one fragment; the ViewModel is scoped
        // to that fragment, so it is the one whose form fields were just filled.
        val model = ViewModelProvider(enter.supportFragmentManager.fragments.single())[LogViewModel::class.java]
        // isProcessing is set before login(false), in the same order as the calls this helper
        // stands in for.
        model.isProcessing.value = true
        model.login(false)
        return enter
    }

    @Test
    fun xtreamLoginWritesTheSessionAndOpensTheImport() {
        val enter = xtreamLogin("demo", "demo")
        // A successful login is judged by three results: the next screen is ImportActivity,
        // LoginPreferences holds the user and the server URL, and AppPreferences records the login
        // type string.
        assertEquals(ImportActivity::class.java.name, Fixtures.nextStarted(enter).component!!.className)
        assertEquals("demo", LoginPreferences.prefs!!.getString("username", ""))
        assertEquals(server.baseUrl, LoginPreferences.prefs!!.getString("url", ""))
        assertEquals("xtream code api", AppPreferences.prefs!!.getString("login_type", ""))
    }

    @Test
    fun xtreamLoginGoesOnToTheNextServerWhenOneFails() {
        // The servers field takes newline-separated URLs. The first one ends in "missing/", so its
        // request fails and the login moves on to the second, which is the URL that ends up
        // stored.
        val enter = xtreamLogin("demo", "demo", server.baseUrl + "missing/\n" + server.baseUrl)
        assertEquals(ImportActivity::class.java.name, Fixtures.nextStarted(enter).component!!.className)
        assertEquals(server.baseUrl, LoginPreferences.prefs!!.getString("url", ""))
    }

    @Test
    fun xtreamLoginMessages() {
        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        // With every field empty, the positive button puts the required error on et_p1 without
        // reaching the server.
        enter.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals(app.getString(R.string.required), enter.findViewById<EditText>(R.id.et_p1).error.toString())

        xtreamLogin("demo", "wrong")
        // The rejection arrives asynchronously, so the test waits for a toast before reading its
        // text.
        Fixtures.await { ShadowToast.getTextOfLatestToast() }
        assertEquals(app.getString(R.string.validation_un_pw_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun xtreamImportStoresTheCatalogue() {
        // ImportActivity is built from the intent EnterActivity started after the demo login, so
        // it sees the same extras the app passes on.
        val import = Robolectric.buildActivity(ImportActivity::class.java, Fixtures.nextStarted(xtreamLogin("demo", "demo"))).setup().get()
        // behind DialogUtils.checkAppValidity: the first step ImportActivity.onCreate starts once it passes
        RetrofitClient.getRetrofit(server.baseUrl).create(ApiService::class.java)
            .getLiveCategories("demo", "demo", "get_vod_categories")?.enqueue(CategoryCallback(import, "get_vod_categories"))
        // The import's next started intent is taken before streams.db is read, so the chain begun
        // by CategoryCallback has moved on past storing the catalogue.
        Fixtures.nextStarted(import)

        // Flag 0 is SQLiteDatabase.OPEN_READWRITE. The expected counts (4 live, 3 movies, at least
        // one series) are what the provider server serves for demo/demo.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("streams.db").path, null, 0)
        assertEquals(4L, DatabaseUtils.queryNumEntries(db, "table_live_stream"))
        assertEquals(3L, DatabaseUtils.queryNumEntries(db, "table_movies_stream"))
        assertTrue(DatabaseUtils.queryNumEntries(db, "table_series_stream") > 0)
        db.close()
    }

    @Test
    fun aMovieRefreshWithTheBackdropPassPendingReadsTheNewMovies() {
        val import = Robolectric.buildActivity(ImportActivity::class.java, Fixtures.nextStarted(xtreamLogin("demo", "demo"))).setup().get()
        // series and live done, movies refreshed, the backdrop pass not run yet
        AppPreferences.editor!!.putString("SeriesCatStatus", "1").putString("SeriesDataStatus", "1").putString("liveCatStatus", "1")
            .putString("liveDataStatus", "1").putString("backdropDataStatus", "0").putBoolean("movieDataApiStatus", false).commit()
        RetrofitClient.getRetrofit(server.baseUrl).create(ApiService::class.java)
            .getLiveStreams("demo", "demo", "get_vod_streams")?.enqueue(StreamCallback(import, "get_vod_streams"))
        Fixtures.nextStarted(import)
        // The 3 recently added movies match the 3 rows xtreamImportStoresTheCatalogue finds in
        // table_movies_stream.
        assertEquals(3, import.recentAddedMovieList.size)
    }

    @Test
    fun accountInfoShowsTheLoggedInAccount() {
        // Logging in as trial stores that account before AccountInfoActivity reads it. "Active"
        // and a maximum of 1 connection are what the server returns for trial.
        Fixtures.nextStarted(xtreamLogin("trial", "trial"))
        val info = Robolectric.buildActivity(AccountInfoActivity::class.java).setup().get()
        assertEquals("trial", info.findViewById<TextView>(R.id.tv_username).text.toString())
        assertEquals("Active", info.findViewById<TextView>(R.id.tv_account_status).text.toString())
        assertEquals("1", info.findViewById<TextView>(R.id.tv_max_connection).text.toString())
    }

    @Test
    fun profilesListShowsEachProfilesUsername() {
        // a profile as the profile login (behind DialogUtils.checkAppValidity) stores it
        MultiUserDatabase.getInstance().insertUser(MultiUserDBModel().apply { name = "Home"; p1 = "alice"; p2 = "secret"; p3 = server.baseUrl; type = "xtream code api" })
        val list = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val shown = row.findViewById<TextView>(R.id.tvURL).text.toString()
        // The shown text is the failure message, so a mismatch prints what the row actually
        // displays.
        assertTrue(shown, shown.endsWith(": alice"))
    }

    @Test
    fun deletingAnotherProfileKeepsTheCurrentProfilesFavourites() {
        val profiles = MultiUserDatabase.getInstance()
        // insertUser returns the new row's id. Its string form is the userId the app keeps and the
        // key of the favourites table.
        val current = profiles.insertUser(MultiUserDBModel().apply { name = "Home"; p1 = "alice"; p2 = "secret"; p3 = server.baseUrl; type = "xtream code api" })
        val other = profiles.insertUser(MultiUserDBModel().apply { name = "Guest"; p1 = "bob"; p2 = "secret"; p3 = server.baseUrl; type = "xtream code api" })
        // Making current the active profile means the favourite inserted next is stored under
        // current's id.
        AppPreferences.editor!!.putString("userId", current.toString()).commit()
        FavouriteStore(app).insertStreams(arrayListOf(StreamDataModel().apply { streamId = "7"; name = "News" }), "favourite")

        // The profile that is not active is deleted, and btn_yes confirms it in the dialog the
        // deletion opens.
        Robolectric.buildActivity(MultiUserActivity::class.java).setup().get().onDeleteProfile(other.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()

        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("streams.db").path, null, 0)
        // Exactly one favourite row must remain under current's userid after the other profile is
        // gone.
        assertEquals(1L, DatabaseUtils.queryNumEntries(db, "table_favorite", "userid=?", arrayOf(current.toString())))
        db.close()
    }
}
