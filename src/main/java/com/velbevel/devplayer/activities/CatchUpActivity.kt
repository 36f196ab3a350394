/*
 * Shows the catch-up listings of one stream, filtered by a text match on each listing's start
 * value, and starts playback of a chosen listing. onCreate sends the listing request
 * asynchronously and hands the reply to CatchUpEpgCallback, which is given this activity. The
 * public lists epgListings and categories are the shared state that loadCategory and the category
 * selector work from. loadCategory narrows epgListings and installs a new CatchUpAdapter, and
 * showContent swaps the progress bar for either the list or the empty view. A click on a listing
 * picks one of three player routes from the stored catch-up player name.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.ShortEpgCallback
import app.core.PlayerLauncher
import app.core.ApiService
import app.core.RetrofitClient
import app.core.ThemeHelper
import app.db.AppPreferences
import app.db.LoginPreferences
import app.listeners.BaseActivity
import app.listeners.CatchUpEpgCallback
import app.listeners.CategoryDialogClickListener
import app.listeners.RecyclerViewUtils
import app.ui.CatchUpAdapter
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.vultureplay.R
import state.PlayerState

class CatchUpActivity : BaseActivity() {

    @JvmField var categories = ArrayList<String>()
    /**
     * Holds the last category passed to loadCategory, and stays null until the first call.
     */
    @JvmField var selectedCategory: String? = null
    /** categories under the name that CatchUpEpgCallback uses for the distinct listing dates. */
    val dateList: ArrayList<String> get() = categories
    /**
     * All listings of the stream; loadCategory only filters it and never changes it.
     */
    var epgListings: ArrayList<EpgListing> = ArrayList()
    /**
     * Set once in onCreate from the stream_id extra; an empty value ends the screen before any
     * request is made.
     */
    var streamId = ""
    /**
     * Replaced by a new adapter on each loadCategory call that finds at least one match.
     */
    var epgAdapter: CatchUpAdapter? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation handling is handed to AppUtils on each configuration change the activity
        // handles itself.
        AppUtils.handleOrientation(newConfig.orientation, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_catch_up)
        // The shared layout's title, search and sort controls are hidden, and only the category
        // selector is used here.
        findViewById<TextView>(R.id.tv_title)?.visibility = View.GONE
        findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_sort)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_select_categories)?.visibility = View.VISIBLE

        streamId = intent.extras?.getString("stream_id") ?: ""
        // Without a stream id there is nothing to request, so the activity backs out and returns
        // before any views are wired.
        if (streamId.isEmpty()) {
            onBackPressedDispatcher.onBackPressed()
            return
        }

        /*Initialize recycler view*/
        findViewById<RecyclerView>(R.id.recyclerView)?.let { RecyclerViewUtils.setLinearLayoutManager(1, false, it) }
        // The progress bar stays visible until showContent runs, which hides it in both of its
        // branches.
        findViewById<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        // Missing login values fall back to empty strings rather than null, so the request is
        // still built.
        val url = LoginPreferences.prefs?.getString("url", "") ?: ""
        val epgCallback = CatchUpEpgCallback(this)
        // Building the client or the call can throw, for example when Retrofit rejects the base
        // URL, and the catch sends that failure to epgCallback.onError.
        try {
            val apiService = RetrofitClient.getClient(url).create(ApiService::class.java)
            val username = LoginPreferences.prefs?.getString("username", "") ?: ""
            val password = LoginPreferences.prefs?.getString("password", "") ?: ""
            // The safe call skips enqueue when getSimpleDataTable returns null, and the progress
            // bar then stays on screen.
            val call = apiService.getSimpleDataTable(username, password, "get_simple_data_table", streamId)
            // The response arrives asynchronously through ShortEpgCallback, which gets the same stream
            // id that was used for the request.
            call?.enqueue(ShortEpgCallback(epgCallback, streamId, false))
        } catch (e: Exception) {
            e.printStackTrace()
            epgCallback.onError()
        }
        findViewById<LinearLayout>(R.id.ll_select_categories)?.setOnClickListener(CategoryDialogClickListener(this, 0))
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }

    }

    /**
     * Shows the listings whose start text contains category: it first shows the content area, then
     * filters epgListings into a new list, records the category and its formatted label, and
     * builds a new adapter bound to streamId only if something matched. With no match, the
     * previous adapter and its rows stay in the list.
     */
    fun loadCategory(category: String) {
        showContent(true)
        // A null start counts as empty text, so it never matches a non-empty category.
        val filtered = epgListings.filterTo(ArrayList()) { (it.start ?: "").contains(category) }
        selectedCategory = category
        findViewById<TextView>(R.id.tv_cat_selection)?.text =
            AppUtils.formatCategory(category)
        if (filtered.isNotEmpty()) {
            epgAdapter = CatchUpAdapter(
                this@CatchUpActivity, streamId, filtered,
                object : CatchUpAdapter.OnEpgClickListener {
                    override fun onClick(epgListing: EpgListing) {
                        // An empty link means the listing cannot be played, and the click does
                        // nothing.
                        val playerLink = PlayerLauncher.buildUrl(epgListing, streamId)
                        if (playerLink.isNotEmpty()) {
                            val templateTitle = AppUtils.formatTitle(epgListing.title ?: "")
                            // If no name is stored, the default follows isNativePlayerSelected.
                            // Only the exact strings Default Player and Native Player select the
                            // built-in players, and any other stored value goes to the external
                            // route.
                            var screenName = AppPreferences.prefs?.getString(
                                "catchup_player_name",
                                if (AppUtils.isNativePlayerSelected()) "Native Player" else "Default Player"
                            ) ?: "Default Player"
                            if (screenName == "Default Player") {
                                // Both built-in routes set the player state to movie and pass the
                                // same url, title, type and action, and they differ only in the
                                // target activity.
                                PlayerState.getInstance().type =
                                    "movie" // update the player state
                                val intent = Intent(this@CatchUpActivity, MyMoviePlayerActivity::class.java)
                                intent.putExtra("url", playerLink)
                                intent.putExtra("title", templateTitle)
                                intent.putExtra("type", "timeshift")
                                intent.action = "timeshift"
                                this@CatchUpActivity.startActivity(intent)
                            }else if (screenName == "Native Player") {
                                PlayerState.getInstance().type =
                                    "movie"
                                val intent = Intent(this@CatchUpActivity, StreamPlayerActivity::class.java)
                                intent.putExtra("url", playerLink)
                                intent.putExtra("title", templateTitle)
                                intent.putExtra("type", "timeshift")
                                intent.action = "timeshift"
                                this@CatchUpActivity.startActivity(intent)
                            }else {
                                // The external route passes a package name, an app name and the
                                // URL, but no title and no timeshift type.
                                val externalIntent =
                                    Intent(this@CatchUpActivity, PlayExternalPlayerActivity::class.java)
                                val packageName = AppPreferences.prefs?.getString(
                                    "catchup_player_package_name",
                                    if (AppUtils.isNativePackageSelected()) "Native Player" else "Default Player"

                                ) ?: "Default Player"
                                externalIntent.putExtra("package_name", packageName)
                                screenName = AppPreferences.prefs?.getString(
                                    "catchup_player_name",
                                    if (AppUtils.isNativePlayerSelected()) "Native Player" else "Default Player"
                                ) ?: "Default Player"
                                externalIntent.putExtra("app_name", screenName)
                                externalIntent.putExtra("url", playerLink)
                                this@CatchUpActivity.startActivity(externalIntent)
                            }
                        }
                    }
                })
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = epgAdapter
        }
    }

    /**
     * Always hides the progress bar; true shows the list and category selector and hides the empty
     * view, and false does the reverse.
     */
    fun showContent(show: Boolean) {
        findViewById<View>(R.id.include_progress_bar)?.visibility = View.GONE
        if (show) {
            findViewById<View>(R.id.noDataFound)?.visibility = View.GONE
            findViewById<ViewGroup>(R.id.recyclerView)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_select_categories)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.noDataFound)?.visibility = View.VISIBLE
            findViewById<ViewGroup>(R.id.recyclerView)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_select_categories)?.visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ad area is set up again each time the screen comes back to
        // the front.
        showAds(findViewById<RelativeLayout>(R.id.rl_ads))
    }
}
