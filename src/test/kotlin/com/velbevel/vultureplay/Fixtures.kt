package com.velbevel.vultureplay

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.AllMovieCategoryCache
import app.core.AppFlags
import app.core.AppUtils
import app.db.DatabaseHelper
import app.db.FavouriteStore
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.LogViewModel
import app.core.RetrofitClient
import app.db.LoginPreferences
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import java.lang.reflect.Modifier
import java.time.Duration

/** Shared steps of the tests: waiting on the main looper, and the M3U login that imports the catalogue. */
object Fixtures {
    /** Runs the main looper in 50 ms steps until [done] answers non-null, 30 s at most. */
    fun <T> await(done: () -> T?): T {
        // Wall-clock deadline: idleFor only moves the looper's clock.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // Checked before idling, so a value already there is returned without running the
            // looper.
            done()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // One last check once the time is up, then the test fails with "timed out".
        return done() ?: error("timed out")
    }

    /** The next activity that [from] started, once it has. */
    fun nextStarted(from: Activity): Intent = await { shadowOf(from).nextStartedActivity }

    /** As on a device, Retrofit hands its callbacks to the main thread (it checks the VM's name). */
    fun deviceVm() {
        // Saved so the real VM name is put back for all later code.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        // Loading the class runs its static set-up under "Dalvik"; this has no effect once the
        // class has loaded.
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
    }

    /** Welcome -> "Load your playlist URL" -> Add user -> import; answers the Dashboard's intent. */
    fun importM3u(server: ProviderServer, user: String = "demo"): Intent {
        // Must come before the first activity, which would open databases through the stale
        // helpers.
        freshDatabases()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.tv_load_your_playlist_url).performClick()
        val login = Robolectric.buildActivity(M3uLoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        // The playlist URL on the stub server, with the user as both username and password.
        login.findViewById<EditText>(R.id.et_p3).setText("${server.baseUrl}get.php?username=$user&password=$user&type=m3u_plus&output=ts")
        login.findViewById<View>(R.id.btn_negative).performClick()
        val next = shadowOf(login).nextStartedActivity
        // Fails here if the login went elsewhere, rather than later in a confusing wait.
        assertEquals(ImportM3uActivity::class.java.name, next.component!!.className)
        val import = Robolectric.buildActivity(ImportM3uActivity::class.java, next).setup().get()
        // The import starts the Dashboard asynchronously, so its intent is awaited.
        return nextStarted(import)
    }

    /**
     * Robolectric keeps static fields from one test to the next in a class, while each test gets a
     * new application and new database files: the database helpers that the app keeps for its
     * process (getInstance) would still point at the previous test's files, so they go.
     */
    fun freshDatabases() {
        for (c in listOf(app.db.MultiUserDatabase::class.java, app.db.FavouriteStore::class.java, app.db.CategoryRepository::class.java,
                app.db.StreamDatabase::class.java, app.db.ParentalControlDatabase::class.java, app.db.DatabaseHelper::class.java, app.db.EpgDatabaseManager::class.java)) {
            // Only static fields of a SQLiteOpenHelper type are cleared; other static state stays.
            for (f in c.declaredFields) if (Modifier.isStatic(f.modifiers) && android.database.sqlite.SQLiteOpenHelper::class.java.isAssignableFrom(f.type)) {
                // The fields may be private.
                f.isAccessible = true
                f.set(null, null)
            }
        }
    }

    /**
     * The Dashboard that the M3U import opens, created and shown as in a new process: no category
     * lists cached and no tab remembered from an earlier test. [before] runs first, after the import.
     */
    fun dashboard(server: ProviderServer, before: () -> Unit = {}): DashboardActivity {
        AppUtils.refreshData()
        // Set before the import and the Dashboard, which reads it when created.
        AppFlags.currentTab = 5
        val started = importM3u(server)
        // A device's clock counts from boot; the Dashboard's search ignores taps within 1 s of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Runs after the import has written its data and before the Dashboard reads it.
        before()
        return Robolectric.buildActivity(DashboardActivity::class.java, started).setup().get()
    }

    /** The rows that [list] shows, once laid out on a phone-sized area. */
    fun rows(list: RecyclerView): List<View> {
        // Robolectric lays nothing out on its own; a fixed 1080 by 4000 area makes the list bind
        // its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Only attached children: rows that would fall below 4000 px are not returned.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The text of view [id] in each row of [list]. */
    fun texts(list: RecyclerView, id: Int): List<String> = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /** The row of [list] whose view [id] reads [text]. */
    fun row(list: RecyclerView, id: Int, text: String): View = rows(list).first { it.findViewById<TextView>(id).text.toString() == text }

    /** Taps item [id] of the popup menu that is open (the stream options). */
    fun tapMenuItem(id: Int) {
        fun listIn(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
        // The ListView may sit at any depth of the popup's content; the search is depth-first, and
        // !! fails if there is none.
        val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // first throws if no item has that id.
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }, 0)
    }

    /** The category list of the Dashboard's current tab, once it has rows. */
    fun tabList(dashboard: DashboardActivity): RecyclerView =
        await { dashboard.currentFragment?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }

    /** Saves movie [name] to the history as the movie player's save does. */
    fun watch(name: String) {
        // first throws if no stored movie has that name.
        val movie = FavouriteStore.getInstance().getStreams("-1", "movie", "movie").first { it.name == name }
        // Cleared so the next read of the movie categories rebuilds the list with the new history
        // entry.
        AllMovieCategoryCache.items = null
        movie.progress = "60000"
        DatabaseHelper(RuntimeEnvironment.getApplication()).saveStream(movie, "movie")
    }

    /** The Xtream login from where the code goes once checkAppValidity has passed: isProcessing, then login. */
    fun xtreamLogin(server: ProviderServer, user: String = "demo") {
        freshDatabases()
        // A bare view model, without the activity that would run checkAppValidity.
        val model = LogViewModel()
        model.userModel.name = user
        model.userModel.p1 = user
        model.userModel.p2 = user
        model.userModel.p3 = server.baseUrl
        model.isProcessing.value = true
        model.login(false)
        // Any result ends the wait, failed logins too.
        await { model.loginResult.value }
    }

    /** A list the Xtream import asks for (get_vod_streams, get_series), with the stored login. */
    fun xtreamList(action: String): ArrayList<StreamDataModel> =
        RetrofitClient.getApiService(LoginPreferences.prefs?.getString("url", ""))!!
            .getLiveStreams(LoginPreferences.username, LoginPreferences.password, action)!!.execute().body()!!

    /** A device creates the providers the manifest declares; Robolectric leaves that out, so the one named is made here. */
    @Suppress("UNCHECKED_CAST")
    fun installProvider(className: String) {
        val app = RuntimeEnvironment.getApplication()
        // Fails if the manifest declares no providers or none of that class.
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.first { it.name == className }
        // The manifest's authority is used so that lookups by authority reach this instance.
        Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
    }
}
