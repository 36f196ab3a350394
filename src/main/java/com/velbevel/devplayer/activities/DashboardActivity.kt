/*
 * Runs the main dashboard screen. It checks the stored login values, wires the navigation and
 * header buttons to one click handler, and swaps the fragment inside R.id.container whenever the
 * tab changes. Each tab switch goes through a show method that writes the shared
 * AppFlags.currentTab, refreshes the header and nav icons, then replaces the fragment. onResume,
 * onClick, onBackPressed and restoreCurrentTab all read that flag back. Lifecycle callbacks attach
 * and detach a cast session listener and pause, resume or detach a VPN status helper. Key and back
 * handling return focus to the home tab for remote-control use.
 */
package com.velbevel.devplayer.activities

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton
import app.core.AppFlags
import app.core.AppUtils
import app.core.DialogUtils
import app.core.ProgressDialogHelper
import app.core.ThemeHelper
import app.core.applyLocale
import app.db.DatabaseHelper
import app.db.AppPreferences
import app.db.LoginPreferences
import app.listeners.BaseActivity
import app.listeners.DispatchTask
import app.listeners.VpnIconRunnable
import app.ui2.CategoryFragment
import app.ui2.CategoryFragment2
import app.ui2.HomeFragment
import app.ui2.ProfileFragment
import app.ui2.StreamFragment
import app.vpn.VpnStateListener
import app.vpn.VpnStatusHandler
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.vultureplay.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * Dashboard host for the bottom tabs. AppFlags.currentTab is the current tab index
 * throughout: 0 home, 1 movie, 2 series, 3 live, 4 more, 5 playlist. Each show*Tab method writes
 * that index before updateHeader, which reads it, so the order must stay.
 */
class DashboardActivity : BaseActivity(), View.OnClickListener, VpnStateListener {

    // ---------------- Chromecast ----------------
    var castContext: CastContext? = null
    /**
     * Set by the session listener when a session starts or resumes. It is cleared on end only when
     * the ending session is this one. onResume also fills it from the shared cast context while it
     * is still null.
     */
    var currentCastSession: CastSession? = null
    /**
     * One instance per activity, so the same listener object is added in onStart and onResume and
     * removed in onPause and onStop.
     */
    val sessionListener = CastSessionListener()

    /**
     * The fragment last shown by a tab method or the playlist branch. onActivityResult forwards
     * results for request 1010 to it.
     */
    var currentFragment: Fragment? = null

    /**
     * Holds the SystemClock.elapsedRealtime value of the last search tap. Search opens only when
     * more than 1000 ms have passed since then.
     */
    var lastSearchClickTime = 0L

    /**
     * Used for every tab icon pulse. With one reversed repeat, a full pulse lasts about twice this
     * value, 600 ms.
     */
    val animDuration = 300 // Animation duration in ms

    /**
     * The last width passed to updateAppBarColor. onResume reuses it in portrait on the home tab
     * so the app bar gets the same colour again.
     */
    var currentWidth: Int = 0

    /**
     * Created in onCreate with this activity as its state listener. It is paused in onPause and
     * resumed in onResume, and its listeners are removed from VpnStatus in onStop.
     */
    var vpnHelper: VpnStatusHandler? = null

    /**
     * Window flags and theme are applied before setContentView, so the layout inflates with them.
     * After that come the credential check, click wiring, the stored tab, the drawer profile and
     * the VPN helper, in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen is requested before the content view is set, so the dashboard is laid out
        // without the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Theme/tint:
        ThemeHelper.applyTheme(this)
        applyNavigationBarStyle()
        setContentView(R.layout.content_new_dashboard)
        // Login check
        val username = LoginPreferences.prefs?.getString("username", "") ?: ""
        // Opens the login screen when username, password or url is blank. When all three are set,
        // nothing happens here. A null prefs object reads as empty strings, so it also leads to
        // login.
        if (username.isNotEmpty()) {
            val password = LoginPreferences.prefs?.getString("password", "") ?: ""
            if (password.isNotEmpty()) {
                val url = LoginPreferences.prefs?.getString("url", "") ?: ""
                if (url.isEmpty()) AppUtils.openLogin(this)
            } else {
                AppUtils.openLogin(this)
            }
        } else {
            AppUtils.openLogin(this)
        }
        // Chromecast Setup
        if (!AppUtils.isTvDevice(this)) {
            // Cast setup runs only off TV devices. Any exception from the cast framework is
            // printed and logged, and the rest of onCreate still runs.
            try {
                castContext = CastContext.getSharedInstance(this)
                val mediaRouteButton = findViewById<MediaRouteButton>(R.id.media_route_button)
                // The route button is set up only when the inflated layout provides one.
                if (mediaRouteButton != null) {
                    CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButton)
                }
                castContext = CastContext.getSharedInstance(this)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("df", "" + e)
            }
        }
        // All these views share onClick below, which dispatches on the view id. A view the layout
        // lacks is skipped by the safe call.
        findViewById<ImageView>(R.id.iv_menu)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_movie)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_live)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_series)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_more)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_playlist)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVpn)?.setOnClickListener(this)

        // Login setup
        if ((LoginPreferences.prefs?.getString("username", "") ?: "").isEmpty()) {
            AppUtils.openLogin(this)
        }
        // Default tab
        restoreCurrentTab()
        // Drawer profile fragment, not on TV
        if (!AppUtils.isTvDevice(this)) {
            // On phones a ProfileFragment is placed in the drawer and stored in the static
            // ProfileFragment.instance. showMoreTab later replaces that static with its own new
            // fragment.
            val homeProfile = ProfileFragment()
            ProfileFragment.instance = homeProfile
            if (findViewById<LinearLayout>(R.id.ll_drawer) != null) {
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.add(R.id.ll_drawer, homeProfile, null)
                transaction.commit()
            }
        }

        // VPN Service setup
        vpnHelper = VpnStatusHandler(this, applicationContext, VPNConnectActivity.vpnLoader).apply {
            // The helper reports connection changes through onVpnStateChanged on this activity.
            stateListener = this@DashboardActivity
        }
    }

    /**
     * Rather than adapting the current layout, a new dashboard is started and this one finished.
     * AppFlags.currentTab lives outside the activity, so restoreCurrentTab in the new instance
     * brings back tabs 0 to 4.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Reapplies the locale on pause only when the stored language differs from en, ignoring
        // case. A missing value counts as en.
        if (!(AppPreferences.prefs?.getString("language", "en") ?: "en").equals("en", ignoreCase = true)) {
            applyLocale(this)
        }
        try {
            // Removes the cast listener so no session callbacks reach a paused activity. onResume
            // adds it back.
            castContext?.sessionManager?.removeSessionManagerListener(sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df", "" + e)
        }
        // VPN Pause
        vpnHelper?.pause()
    }

    /**
     * A set isThemeChanged flag forces one recreate on return to this activity, and the flag is
     * cleared first so this happens only once.
     */
    override fun onRestart() {
        super.onRestart()
        if (AppFlags.isThemeChanged) {
            AppFlags.isThemeChanged = false
            recreate()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
        }
    }

    override fun onResume() {
        super.onResume()
        // The VPN icon is hidden on every resume, before the helper is resumed at the end of this
        // method.
        findViewById<ImageView>(R.id.ivVpn)?.visibility = View.GONE
        // With live TV hidden, the playlist tab takes its place in the bar. A current live tab is
        // replaced by home because the live tab is hidden.
        if ((AppPreferences.prefs?.getBoolean("hideLiveTv", false) ?: false)) {
            if (AppFlags.currentTab == 3) {
                showHomeTab()
            }
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_playlist)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_playlist)?.visibility = View.GONE
        }
        // The locale is applied on every resume whatever the language, unlike onPause, which skips
        // English.
        applyLocale(this)
        val orientation = resources.configuration.orientation
        // Orientation handling applies only off TV. Landscape hides the action bar and menu icon,
        // shows the More tab and makes the app bar transparent. Portrait shows the menu icon,
        // hides More, resets systemUiVisibility to 0 and shows the action bar.
        if (!AppUtils.isTvDevice(this)) {
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    supportActionBar?.hide()
                    findViewById<ConstraintLayout>(R.id.appbarMain)?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<ImageView>(R.id.iv_menu)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_more)?.visibility = View.VISIBLE
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    findViewById<ImageView>(R.id.iv_menu)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_more)?.visibility = View.GONE
                    window?.decorView?.systemUiVisibility = 0
                    supportActionBar?.show()
                    // In portrait on home, the app bar colour comes from updateAppBarColor with
                    // the last stored width. Every other tab uses the standard app bar colour.
                    if (AppFlags.currentTab == 0) {
                        applyNavigationBarStyle()
                        updateAppBarColor(currentWidth)
                    } else {
                        findViewById<ConstraintLayout>(R.id.appbarMain)?.setBackgroundColor(AppUtils.getAppBarColor(this))
                    }
                }
            }
        }

        // On TV or large screens the menu icon is hidden and focus moves to the current tab's nav
        // item, so a remote starts there. Tab 0 and playlist's 5 both fall to the home item.
        if (AppUtils.isTvDevice(this) || AppUtils.isLargeScreen(this)) {
            findViewById<ImageView>(R.id.iv_menu)?.visibility = View.GONE
            when (AppFlags.currentTab) {
                1 -> findViewById<LinearLayout>(R.id.ll_movie)?.requestFocus()
                2 -> findViewById<LinearLayout>(R.id.ll_series)?.requestFocus()
                3 -> findViewById<LinearLayout>(R.id.ll_live)?.requestFocus()
                4 -> findViewById<LinearLayout>(R.id.ll_more)?.requestFocus()
                else -> {
                    findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
                    findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
                }
            }
        } else {
            findViewById<ImageView>(R.id.iv_menu)?.visibility = View.VISIBLE
        }

        try {
            if (!AppUtils.isTvDevice(this)) {
                // The listener is added again and the current session is read only when none is
                // stored yet. Failures are printed and do not stop the VPN resume below.
                castContext?.sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
                if (currentCastSession == null) {
                    currentCastSession = CastContext.getSharedInstance(this).sessionManager.currentCastSession
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // VPN Resume
        vpnHelper?.resume()
    }

    override fun onStart() {
        // Register cast session listener
        try {
            // Registers the cast listener before super.onStart. Any exception from the cast
            // framework is logged and ignored.
            CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            Log.e("df", "" + e)
        }
        super.onStart()
    }

    override fun onStop() {
        // Remove Cast Session Listener
        try {
            // Mirrors onStart: the listener is removed, and a failure is only logged.
            CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            Log.e("df", "" + e)
        }
        // Detach the VPN status listeners
        vpnHelper?.let {
            // Detaches the helper from both the state and the byte-count listeners of VpnStatus,
            // so it gets no updates while the activity is stopped.
            de.blinkt.openvpn.core.VpnStatus.removeStateListener(it)
            de.blinkt.openvpn.core.VpnStatus.removeByteCountListener(it)
        }
        super.onStop()
    }

    // ------------- VPN connection State ---------------
    override fun onVpnStateChanged(isConnected: Boolean) {
        // runOnUiThread runs the icon update on the main thread, whichever thread reports the VPN
        // change.
        runOnUiThread(VpnIconRunnable(this, isConnected))
    }

    override fun onClick(view: View?) {
        // Each tab branch does nothing when its tab is already current. A repeated tap neither
        // rebuilds the fragment nor replays the icon pulse. Home uses an if instead of return,
        // with the same effect.
        when (view?.id) {
            R.id.ivVpn -> {
                val intent = Intent(this, VPNConnectActivity::class.java)
                startActivity(intent)
            }
            R.id.ll_home -> {
                if (AppFlags.currentTab != 0) showHomeTab()
            }
            R.id.ll_live -> {
                if (AppFlags.currentTab == 3) return
                showLiveTab()
            }
            R.id.ll_playlist -> {
                // The playlist tab is built inline. It sets tab 5, refreshes the header and nav,
                // shows a CategoryFragment of type playlist and pulses the icon. No show method
                // covers it, so restoreCurrentTab and onBackPressed bring back home instead.
                if (AppFlags.currentTab == 5) return
                AppFlags.currentTab = 5
                updateHeader()
                updateNavSelection(playlist = true)
                val categoryFragment = app.ui2.CategoryFragment()
                val bundle = Bundle()
                bundle.putString("type", "playlist")
                categoryFragment.arguments = bundle
                currentFragment = categoryFragment
                showFragment(categoryFragment)
                findViewById<ImageView>(R.id.iv_playlist)?.let {
                    // With one value per property, the animator starts from the icon's current
                    // scale and grows to 1.2. repeatCount 1 with REVERSE then plays it back to the
                    // start once.
                    val playlistSelected = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
                    val playlistPvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                    val playlistAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        it, playlistSelected, playlistPvhY
                    )
                    playlistAnimator.cancel()
                    playlistAnimator.duration = animDuration.toLong()
                    playlistAnimator.repeatCount = 1
                    playlistAnimator.repeatMode = ValueAnimator.REVERSE
                    playlistAnimator.start()
                }
            }
            R.id.ll_movie -> {
                if (AppFlags.currentTab == 1) return
                showMovieTab()
            }
            R.id.ll_series -> {
                if (AppFlags.currentTab == 2) return
                showSeriesTab()
            }
            R.id.ll_more -> {
                if (AppFlags.currentTab == 4) return
                showMoreTab()
            }
            R.id.iv_search -> {
                // Example: with the last tap at 5000 ms, a tap at 5800 is ignored but still moves
                // the mark to 5800. A tap at 6500 is then ignored too. Only a gap of more than
                // 1000 ms since the previous tap opens search.
                if (SystemClock.elapsedRealtime() - lastSearchClickTime > 1000) {
                    val streamActivity = Intent(this, StreamActivity::class.java)
                    // Search opens StreamActivity with action_search and a category model named
                    // All with id -1.
                    val categoryModel =
                        com.velbevel.devplayer.models.CategoryModel()
                            .apply {
                                categoryName = getString(R.string.all)
                                categoryId = "-1"
                            }
                    streamActivity.action = "action_search"
                    // The search type follows the current tab. Home, more and playlist keep the
                    // default movie.
                    var type = "movie"
                    when (AppFlags.currentTab) {
                        1 -> type = "movie"
                        2 -> type = "series"
                        3 -> type = "live"
                    }
                    categoryModel.categoryType = type
                    streamActivity.putExtra("type", type)
                    streamActivity.putExtra("model", categoryModel)
                    startActivity(streamActivity)
                }
                lastSearchClickTime = SystemClock.elapsedRealtime()
            }
            R.id.iv_sort -> {
                // Sort does nothing on home. Tab 4 keeps movie_category as its tag. The dialog
                // gets a DashboardRefreshCallback bound to this activity.
                var sortTag = "movie_category"
                when (AppFlags.currentTab) {
                    0 -> return
                    1 -> sortTag = "movie_category"
                    2 -> sortTag = "series_category"
                    3 -> sortTag = "live_category"
                    5 -> sortTag = "playlist_category"
                }
                DialogUtils.showSortDialog(
                    this,
                    sortTag,
                    app.listeners.DashboardRefreshCallback(this)
                )
            }
            R.id.iv_menu -> {
                // Opens the start-side drawer and makes it focusable and focused so key input
                // reaches it. onBackPressed closes it again and returns focus to home.
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)?.openDrawer(
                    GravityCompat.START
                )
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)?.isFocusable = true
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)?.requestFocus()
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)?.requestFocusFromTouch()
            }

        }
    }

    // ------------------- Chromecast connection status -----------------
    inner class CastSessionListener : SessionManagerListener<CastSession> {
        override fun onSessionStarting(p0: CastSession) {}
        /**
         * Started and resumed sessions become current, and the options menu is invalidated so it
         * is rebuilt.
         */
        override fun onSessionStarted(session: CastSession, s: String) {
            currentCastSession = session
            invalidateOptionsMenu()
        }
        override fun onSessionStartFailed(castSession: CastSession, i: Int) {}
        override fun onSessionEnded(session: CastSession, error: Int) {
            // Clears the stored session only when it is the one ending, so ending another session
            // keeps the current one.
            if (session == currentCastSession) currentCastSession = null
            invalidateOptionsMenu()
        }

        override fun onSessionResuming(p0: CastSession, p1: String) {}
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            currentCastSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionResumeFailed(p0: CastSession, p1: Int) {}
        override fun onSessionSuspended(castSession: CastSession, i: Int) {}
        override fun onSessionEnding(p0: CastSession) {}
    }

    // ------------------- UI Updates (Home, Live, Movie, Series, More, Playlist) --------------------

    fun showHomeTab() {
        // On home the sort and search icons are hidden. The sort handler also ignores taps while
        // tab 0 is current.
        findViewById<ImageView>(R.id.iv_sort)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_search)?.visibility = View.GONE
        findViewById<View>(R.id.includeAppBar)?.visibility = View.GONE
        AppFlags.currentTab = 0
        updateHeader()
        updateNavSelection(home = true)
        findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
        // Each call builds a new HomeFragment and stores it in the static HomeFragment.instance
        // before it replaces the container content.
        val homeFragment = HomeFragment()
        HomeFragment.instance = homeFragment
        currentFragment = homeFragment
        showFragment(homeFragment)
        findViewById<ImageView>(R.id.iv_home)?.let {
            val selectedScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val selectedScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            val homeAnimator = ObjectAnimator.ofPropertyValuesHolder(it, selectedScaleX, selectedScaleY)
            homeAnimator.cancel()
            homeAnimator.apply {
                duration = animDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    fun showLiveTab() {
        AppFlags.currentTab = 3
        updateHeader()
        updateNavSelection(live = true)
        // Live reads liveDashboardView with default 3, which selects CategoryFragment2. Only a
        // null prefs object gives 1, which selects CategoryFragment.
        showContentFragment("live", AppPreferences.prefs?.getInt(
            "liveDashboardView",
            3
        ) ?: 1)
        // With auto play on, this reads the newest live row in table_recent_watches for the stored
        // userId. The query is limited to one row, so the loop sets the model at most once.
        if ((AppPreferences.prefs?.getBoolean("auto_play_live_channel", false) ?: false)) {
            val db = DatabaseHelper(this)
            val db2: SQLiteDatabase? = db.readableDatabase
            // The read runs inside a transaction on the readable database. finally always closes
            // the cursor, ends the transaction and closes the helper, even after an exception.
            db2?.beginTransaction()
            val userId = AppPreferences.prefs?.getString("userId", "-1") ?: "-1"
            val selectQuery =
                "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC LIMIT 1"
            var mCursor: Cursor? = null
            var streamDataModel: com.velbevel.devplayer.models.StreamDataModel? = null
            try {
                mCursor = db2?.rawQuery(selectQuery, arrayOf(userId, "live"))
                mCursor?.let { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            streamDataModel = db.toStreamModel(cursor)
                        } while (cursor.moveToNext())
                    }
                }
                // Marked successful only when the query and mapping complete. An exception skips
                // this line and is printed.
                db2?.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mCursor?.close()
                db2?.endTransaction()
                db.closeDatabase()
            }
            // When a recent live stream was found, a progress dialog is shown and DispatchTask is
            // posted on the main looper to run 2000 ms later with that model. With no row, nothing
            // is dispatched.
            streamDataModel?.let { model ->
                ProgressDialogHelper.showProgress(this)
                Handler(Looper.getMainLooper()).postDelayed(
                    DispatchTask(this@DashboardActivity, model),
                    2000L
                )
            }
        }
    }

    fun showMovieTab() {
        AppFlags.currentTab = 1
        updateHeader()
        updateNavSelection(movie = true)
        // Movie reads movieDashboardContentView with default 1, which leads showContentFragment to
        // CategoryFragment.
        showContentFragment(
            "movie", AppPreferences.prefs?.getInt(
                "movieDashboardContentView",
                1
            ) ?: 1
        )
        findViewById<ImageView>(R.id.iv_movie)?.let {
            val selectedScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val selectedScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            val movieAnimator = ObjectAnimator.ofPropertyValuesHolder(it, selectedScaleX, selectedScaleY)
            movieAnimator.cancel()
            movieAnimator.apply {
                duration = animDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    fun showSeriesTab() {
        AppFlags.currentTab = 2
        updateHeader()
        updateNavSelection(series = true)
        // Series follows the same path as movie, with its own seriesDashboardContentView
        // preference.
        showContentFragment("series", AppPreferences.prefs?.getInt(
            "seriesDashboardContentView",
            1
        ) ?: 1)
        findViewById<ImageView>(R.id.iv_series)?.let {
            val selectedScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val selectedScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            val seriesAnimator = ObjectAnimator.ofPropertyValuesHolder(it, selectedScaleX, selectedScaleY)
            seriesAnimator.cancel()
            seriesAnimator.apply {
                duration = animDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    fun showMoreTab() {
        AppFlags.currentTab = 4
        updateHeader()
        updateNavSelection(more = true)
        // More shows a new ProfileFragment in the container and replaces the static
        // ProfileFragment.instance, including the one set for the drawer in onCreate.
        val profileFragment = ProfileFragment()
        ProfileFragment.instance = profileFragment
        currentFragment = profileFragment
        showFragment(profileFragment)
        findViewById<ImageView>(R.id.iv_more)?.let {
            val selectedScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val selectedScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            val moreAnimator = ObjectAnimator.ofPropertyValuesHolder(it, selectedScaleX, selectedScaleY)
            moreAnimator.cancel()
            moreAnimator.apply {
                duration = animDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }


    fun showContentFragment(mode: String, viewMode: Int) {
        val contentFragment: Fragment

        // viewMode picks the fragment. 2 gives a StreamFragment with a null model, 3 gives a
        // CategoryFragment2, and any other value, such as 0 or 1, gives a CategoryFragment. Every
        // branch passes mode as the type, except branch 3, which leaves it out when mode is empty.
        when (viewMode) {
            2 -> {
                contentFragment = StreamFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("type", mode)
                    bundle.putParcelable("model", null)
                    arguments = bundle
                }
            }
            3 -> {
                contentFragment = CategoryFragment2().apply {
                    val bundle = Bundle()
                    if (mode.isNotEmpty()) bundle.putString("type", mode)
                    arguments = bundle
                }
            }
            else -> {
                contentFragment = CategoryFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("type", mode)
                    arguments = bundle
                }
            }
        }
        currentFragment = contentFragment
        when (contentFragment) {
            is CategoryFragment -> showFragment(contentFragment)
            is StreamFragment -> showFragment(contentFragment)
            else -> showFragment(contentFragment as CategoryFragment2)
        }
    }

    fun updateHeader() {
        // Time and date are refreshed on every tab change. Each tab then passes its title, search
        // and sort visibility, app bar visibility, colour and content view value to
        // updateTitleBar.
        findViewById<TextView>(R.id.tv_time)?.text = AppUtils.getCurrentTime()
        findViewById<TextView>(R.id.tv_date)?.text = AppUtils.getCurrentDate()
        when (AppFlags.currentTab) {
            1 ->
                updateTitleBar(
                    getString(R.string.movies),
                    View.VISIBLE,
                    View.VISIBLE,
                    AppUtils.getHeaderColor(this),
                    AppPreferences.prefs?.getInt("movieDashboardContentView", 1)
                        ?: 1
                )
            2 ->
                updateTitleBar(
                    getString(R.string.series),
                    View.VISIBLE,
                    View.VISIBLE,
                    AppUtils.getHeaderColor(this),
                    AppPreferences.prefs?.getInt(
                        "seriesDashboardContentView",
                        1,
                    ) ?: 1
                )
            // With liveDashboardView unset this passes 3, so the app bar stays visible. A stored 2
            // would hide it in updateTitleBar.
            3 ->
                updateTitleBar(
                    getString(R.string.live),
                    View.VISIBLE,
                    View.VISIBLE,
                    AppUtils.getHeaderColor(this),
                    AppPreferences.prefs?.getInt(
                        "liveDashboardView",
                        3
                    ) ?: 1
                )
            // More hides search, sort and the app bar, and passes a null colour, so the bar keeps
            // whatever background it had.
            4 ->
                updateTitleBar(
                    "",
                    View.GONE,
                    View.GONE,
                    null,
                    0
                )
            5 ->
                updateTitleBar(
                    getString(R.string.playlist),
                    View.VISIBLE,
                    View.VISIBLE,
                    AppUtils.getHeaderColor(this),
                    0
                )
            else -> {
                // Home shows no title on TV or large screens and the home string on phones. In
                // both cases the bar is transparent and search and sort are hidden.
                val shouldShowFull = AppUtils.isTvDevice(this) || AppUtils.isLargeScreen(this)
                val title = if (shouldShowFull) {
                    ""
                } else {
                    getString(R.string.home)
                }
                updateTitleBar(
                    title,
                    View.GONE,
                    View.VISIBLE,
                    ContextCompat.getColor(this, R.color.transparent),
                    0
                )
            }
        }
    }

    /**
     * sort sets the search and sort group visibility, and top sets the app bar and its include.
     * When item is 2, the StreamFragment view mode, both are hidden whatever top says. A null
     * color leaves the background unchanged.
     */
    fun updateTitleBar(title: String, sort: Int, top: Int, color: Int?, item: Int) {
        findViewById<TextView>(R.id.tv_title)?.text = title
        findViewById<androidx.constraintlayout.widget.Group>(R.id.searchSortGroup)?.visibility = sort

        color?.let { findViewById<ConstraintLayout>(R.id.appbarMain)?.setBackgroundColor(it) }
        if (item == 2) {
            findViewById<ConstraintLayout>(R.id.appbarMain)?.visibility = View.GONE
            findViewById<View>(R.id.includeAppBar)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.includeAppBar)?.visibility = top
            findViewById<ConstraintLayout>(R.id.appbarMain)?.visibility = top
        }
    }


    fun updateNavSelection(
        home: Boolean = false,
        movie: Boolean = false,
        series: Boolean = false,
        live: Boolean = false,
        more: Boolean = false,
        playlist: Boolean = false
    ) {
        // Every flag defaults to false. A call that names one tab shows its selected icon and
        // accent text and resets all other tabs to unselected with Grey_400 text. A call with no
        // arguments clears every tab.
        val accent = ContextCompat.getColor(this, R.color.colorAccent)
        val neutral = ContextCompat.getColor(this, R.color.Grey_400)

        findViewById<ImageView>(R.id.iv_home)?.setImageResource(
            if (home)
                R.drawable.ic_home_selected
            else R.drawable.ic_home_unselected
        )
        findViewById<TextView>(
            R.id.tv_home
        )?.setTextColor(if (home) accent else neutral)
        findViewById<ImageView>(R.id.iv_movie)?.setImageResource(
            if (movie)
                R.drawable.ic_movies_selected
            else R.drawable.ic_movies_unselected
        )
        findViewById<TextView>(
            R.id.tv_movie
        )?.setTextColor(if (movie) accent else neutral)
        findViewById<ImageView>(R.id.iv_series)?.setImageResource(
            if (series)
                R.drawable.ic_series_selected
            else R.drawable.ic_series_unselected
        )
        findViewById<TextView>(
            R.id.tv_series
        )?.setTextColor(if (series) accent else neutral)

        findViewById<TextView>(
            R.id.tvLive
        )?.setTextColor(if (live) accent else neutral)
        findViewById<ImageView>(R.id.iv_live)?.setImageResource(
            if (live)
                R.drawable.ic_live_selected
            else R.drawable.ic_live_unselected
        )
        findViewById<TextView>(
            R.id.tv_more
        )?.setTextColor(if (more) accent else neutral)
        findViewById<ImageView>(R.id.iv_more)?.setImageResource(
            if (more)
                R.drawable.ic_menu
            else R.drawable.ic_menu_unselected
        )
        findViewById<TextView>(
            R.id.tv_playlist
        )?.setTextColor(if (playlist) accent else neutral)
        findViewById<ImageView>(R.id.iv_playlist)?.setImageResource(
            if (playlist)
                R.drawable.ic_playlist_selected
            else R.drawable.ic_playlist_unselected
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1010 with RESULT_OK reaches currentFragment. Request 1010 with any other
        // result is dropped without calling super, and all other request codes go to super.
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                currentFragment?.let { fragment ->
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onBackPressed() {
        // Back first closes an open drawer and returns focus to home. Otherwise any tab other than
        // home switches to home by setting currentTab to 0 before restoreCurrentTab. On home it
        // shows the exit dialog.
        if (findViewById<DrawerLayout>(R.id.drawer) != null) {
            val drawer = findViewById<DrawerLayout>(R.id.drawer)!!
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer)?.closeDrawer(GravityCompat.START)
                findViewById<DrawerLayout>(R.id.drawer)?.clearFocus()
                findViewById<LinearLayout>(R.id.ll_home)?.isFocusable = true
                findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
                findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
                return
            }
        }
        if (AppFlags.currentTab != 0) {
            AppFlags.currentTab = 0
            restoreCurrentTab()
        } else {
            DialogUtils.showExitDialog(this)
        }
    }

    fun showFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace removes any fragment already in R.id.container. commit schedules the transaction
        // instead of running it immediately, so the new fragment attaches after this method
        // returns.
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // A released menu key moves focus to home and is consumed. All other keys follow the
        // default handling.
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        // Menu key events are caught before views see them. Focus moves to home, and the event
        // goes straight to onKeyDown or onKeyUp depending on its action, so onKeyUp above still
        // runs on release.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
            return if (isDown) onKeyDown(keyCode, event) else onKeyUp(keyCode, event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Shows the tab stored as the current one
     */
    fun restoreCurrentTab() {
        // Values outside 1 to 4, including playlist's 5, fall back to showHomeTab.
        when (AppFlags.currentTab) {
            1 -> showMovieTab()
            2 -> showSeriesTab()
            3 -> showLiveTab()
            4 -> showMoreTab()
            else -> showHomeTab()
        }
    }


    /**
     * Updates the app bar color for the given width
     */
    fun updateAppBarColor(width: Int) {
        // The width is stored first. Above 500 the bar is transparent on TV or large screens and
        // uses the app bar colour elsewhere. At 500 or below it is transparent and the navigation
        // bar style is reapplied. For example, 600 on a phone gives the app bar colour, while 400
        // gives transparent.
        currentWidth = width
        if (width > 500) {
            if (AppUtils.isTvDevice(this) || AppUtils.isLargeScreen(this)) {
                findViewById<ConstraintLayout>(R.id.appbarMain)?.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.transparent
                    )
                )
            } else {
                findViewById<ConstraintLayout>(R.id.appbarMain)?.setBackgroundColor(AppUtils.getAppBarColor(this))
            }
        } else {
            findViewById<ConstraintLayout>(R.id.appbarMain)?.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.transparent
                )
            )
            applyNavigationBarStyle()
        }
    }

    companion object {
        /**
         * Equals the home index, which restoreCurrentTab also shows for any unknown tab value.
         */
        const val DEFAULT_TAB = 0
    }
}
