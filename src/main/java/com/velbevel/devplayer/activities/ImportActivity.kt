/*
 * Drives a one-time, resumable import of a media catalogue from a server, in a fixed order: movie
 * categories, movie streams, series categories, series, live categories, live streams, then
 * per-movie info and backdrops. Persisted status flags in AppPreferences record which stages have
 * finished, so onCreate starts only the first unfinished stage. Each response returns through the
 * ApiCallback methods, which set the stage's flag, write the data to the local FavouriteStore
 * database and call dispatchStep with the next stage; dispatchStep again skips stages already
 * marked done. A failed request clears its flag and moves on. Once every stage is done,
 * finishImport shows a result toast and opens either the EPG import or the dashboard.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import interfaces.ApiResponseListener as ApiCallback
import app.core.ApiService
import app.core.AppUtils
import app.core.CategoryCallback
import app.core.DialogUtils
import app.core.RetrofitClient
import app.core.StreamCallback
import app.core.StreamListFragment2
import app.core.ThemeHelper
import app.core.VodInfoCallback
import app.core.applyLocale
import app.db.AppPreferences
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.db.StreamQueries
import app.listeners.saveBackdrop
import app.listeners.BaseActivity
import app.listeners.ToastUtils
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements the response listener so that every callback passed to enqueue reports back into this
 * activity, tagged with the action string that was requested.
 */
class ImportActivity : BaseActivity(), ApiCallback {
    //Properties
    var serverUrl: String = ""
    /**
     * Incremented only when onCreate starts a request. finishImport treats zero as "nothing had to
     * be imported" and logs instead of showing a toast.
     */
    var apiCallCount = 0
    /**
     * Index into recentAddedMovieList during the per-movie info walk. Every response, failure or
     * exception for "get_vod_info" advances it by one before fetchVodInfo runs again.
     */
    var counter = 0
    /**
     * Created in onCreate before any request is started, because saveCategories, saveStreamData
     * and prepareMovieData all use it from response callbacks.
     */
    lateinit var streamDatabase: FavouriteStore
    /**
     * Filled by prepareMovieData with the stored "movie" streams. fetchVodInfo then walks it by
     * counter.
     */
    var recentAddedMovieList: ArrayList<StreamDataModel> = arrayListOf()
    /**
     * Set from the launching intent's action. onCreate and finishImport test it by substring
     * match, so extra text around the phrase still matches.
     */
    var intentAction: String? = ""
    /**
     * When true, updateStatusViews shows the sections that are not being refreshed as completed
     * instead of waiting.
     */
    var isDropOnly = false
    // Import step identifiers
    val stepMovieCategories = "0"
    val stepMovieStreams = "1"
    val stepSeriesCategories = "2"
    val stepSeries = "3"
    val stepLiveCategories = "4"
    val stepLiveStreams = "5"
    /**
     * Reached after the last data stage. It leads only to the backdrop stage or to finishImport.
     */
    val stepDone = "6"
    /**
     * Sets up the screen, then chooses which status to show from the intent action. Which request
     * is actually sent depends only on the persisted flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import)
        streamDatabase = FavouriteStore(this)
        // Falls back to an empty base URL when the login preferences are unavailable. Every
        // request in this class builds its Retrofit instance from this value.
        serverUrl = LoginPreferences.prefs?.getString("url", "") ?: ""
        // Hides the whole live section when live content is disabled. The live stages below are
        // also skipped under the same check.
        if (AppPreferences.isLiveHidden()) {
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.VISIBLE
        }
        intent?.let { intentAction = it.action }
        when {
            // The first matching phrase wins. These branches only set isDropOnly and the initial
            // status texts; they do not restrict which stages run.
            intentAction?.contains(" drop only movie") == true -> {
                isDropOnly = true
                updateStatusViews(stepMovieStreams)
            }
            intentAction?.contains("drop only series") == true -> {
                isDropOnly = true
                updateStatusViews(stepSeries)
            }
            intentAction?.contains(" drop only live") == true -> {
                isDropOnly = true
                updateStatusViews(stepLiveStreams)
            }
            else -> {
                isDropOnly = false
                updateStatusViews(stepMovieCategories)
                // Replaces the label set by updateStatusViews just above. It is overwritten again
                // as soon as a stage below calls updateStatusViews.
                findViewById<TextView>(R.id.tvImportingStreams)?.text = getString(R.string.downloads_movies)
            }
        }
        // When this check fails, no request is started and finishImport is never reached from
        // onCreate, so the screen stays as drawn.
        if (DialogUtils.checkAppValidity()) {

            // Only the first unfinished stage starts here; the rest follow through the callbacks
            // and dispatchStep. Example: both movie flags true and SeriesCatStatus "0" means only
            // the series-categories request is sent now.
            when {
                // 1. MOVIE CATEGORIES
                AppPreferences.prefs?.getBoolean("movieCategoryApiStatus", false) != true -> {
                    // Records the date on which the movie-category import started. This runs only
                    // when that stage is unfinished.
                    AppPreferences.editor?.putString("date", AppUtils.getCurrentDate())?.apply()
                    apiCallCount++
                    updateStatusViews(stepMovieCategories)

                    try {
                        // Building the client or enqueueing can throw. The catch routes that
                        // failure into onRequestFinished, so the chain continues exactly as it
                        // would after a network failure.
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        // The action string is both the API parameter and the callback's tag.
                        // onCategoriesLoaded uses the tag to pick the flag to set and the next
                        // step.
                        api.getLiveCategories(u, p, "get_vod_categories")?.enqueue(
                            CategoryCallback(
                                this,
                                "get_vod_categories"
                            )
                        )
                    } catch (_: Exception) {
                        onRequestFinished("get_vod_categories")
                    }
                }

                // 2. MOVIE STREAMS
                AppPreferences.prefs?.getBoolean("movieDataApiStatus", false) != true -> {

                    apiCallCount++
                    updateStatusViews(stepMovieStreams)
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_vod_streams")?.enqueue(
                            StreamCallback(
                                this,
                                "get_vod_streams"
                            )
                        )
                    } catch (_: Exception) {
                        onRequestFinished("get_vod_streams")
                    }
                }

                // 3. SERIES CATEGORIES
                AppPreferences.getSeriesCatStatus() == "0" -> {
                    updateStatusViews(stepSeriesCategories)
                    apiCallCount++
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_series_categories")?.enqueue(
                            CategoryCallback(
                                this,
                                "get_series_categories"
                            )
                        )
                    } catch (_: Exception) {
                        onRequestFinished("get_series_categories")
                    }
                }

                // 4. SERIES DATA
                AppPreferences.getSeriesDataStatus() == "0" -> {
                    apiCallCount++
                    updateStatusViews(stepSeries)

                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        // Series use getServerInfo. The result arrives in onStreamsLoaded tagged
                        // "get_series", not in onCategoriesLoaded.
                        api.getServerInfo(u, p, "get_series")?.enqueue(
                            StreamListFragment2(
                                this,
                                "get_series"
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onRequestFinished("get_series")
                    }
                }

                // 5. LIVE CATEGORIES
                !AppPreferences.isLiveHidden() && AppPreferences.getLiveCatStatus() == "0" -> {
                    apiCallCount++
                    updateStatusViews(stepLiveCategories)
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_live_categories")?.enqueue(
                            CategoryCallback(
                                this,
                                "get_live_categories"
                            )
                        )
                    } catch (_: Exception) {
                        onRequestFinished("get_live_categories")
                    }
                }

                // 6. LIVE STREAMS
                !AppPreferences.isLiveHidden() && AppPreferences.getLiveDataStatus() == "0" -> {
                    apiCallCount++
                    updateStatusViews(stepLiveStreams)
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)

                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_live_streams")?.enqueue(
                            StreamCallback(
                                this,
                                "get_live_streams"
                            )
                        )
                    } catch (_: Exception) {
                        onRequestFinished("get_live_streams")
                    }
                }

                // 7. DONE
                else -> {
                    // Every flag is already set, so no request starts here. apiCallCount is still
                    // zero, which makes finishImport skip the toast.
                    finishImport()
                }
            }
        }

        // The EPG row is always hidden on this screen, whatever path was taken above.
        findViewById<LinearLayout>(R.id.ll_EPG)?.visibility = View.GONE
    }
    override fun onPause() {
        super.onPause()
        // Re-applies the saved locale on pause whenever the language is not English. "en" is used
        // when the setting is missing.
        val lang = AppPreferences.prefs?.getString("language", "en") ?: "en"
        if (lang != "en") {
            applyLocale(this)
        }
    }
    fun hideAdLayouts() {
        findViewById<RelativeLayout>(R.id.rl_ads)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_ads2)?.visibility = View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the current orientation from resources rather than from newConfig. Both reflect
        // the new configuration after super has run.
        AppUtils.updateOrientation(resources.configuration.orientation, this)
    }

    /**
     * Marks the stage as done before saving. The dispatchStep run by saveCategories then sees the
     * flag set and moves past this stage.
     */
    override fun onCategoriesLoaded(
        dataList: ArrayList<CategoryModel>?,
        type: String
    ) {
        when (type) {

            "get_vod_categories" -> {
                AppPreferences.editor?.putBoolean("movieCategoryApiStatus", true)?.apply()
                saveCategories(dataList, "movie", stepMovieStreams)
            }

            "get_series_categories" -> {
                // Series and live categories record completion as the string "1", while movie
                // categories use a boolean. The checks in onCreate and dispatchStep read each flag
                // in the matching form.
                AppPreferences.editor?.putString("SeriesCatStatus", "1")?.apply()
                saveCategories(dataList, "series", stepSeries)
            }

            "get_live_categories" -> {
                AppPreferences.editor?.putString("liveCatStatus", "1")?.apply()

                // With hideLiveTv set, the chain jumps to stepDone, so live streams are not
                // requested after live categories.
                if (AppPreferences.prefs?.getBoolean("hideLiveTv", false) == true) {
                    saveCategories(dataList, "live", stepDone)
                } else {
                    saveCategories(dataList, "live", stepLiveStreams)
                }
            }
        }
    }

    /**
     * Handles every stream-type response and the per-movie info responses. Data stages set their
     * flag, then saveStreamData rewrites the table and continues the chain.
     */
    override fun onStreamsLoaded(dataList: ArrayList<StreamDataModel>?, type: String) {
        when (type) {
            "get_vod_streams" -> {
                AppPreferences.editor?.putBoolean("movieDataApiStatus", true)?.apply()
                saveStreamData(dataList, "movie", stepSeriesCategories)
            }
            "get_series" -> {
                AppPreferences.editor?.putString("SeriesDataStatus", "1")?.apply()
                // Decides after series whether the chain continues into the live stages or goes
                // straight to the backdrop stage and finish.
                if (AppPreferences.prefs?.getBoolean("hideLiveTv", false) == true) {
                    saveStreamData(dataList, "series", stepDone)
                } else {
                    saveStreamData(dataList, "series", stepLiveCategories)
                }
            }
            "get_live_streams" -> {
                AppPreferences.editor?.putString("liveDataStatus", "1")?.apply()
                saveStreamData(dataList, "live", stepDone)
            }
            "get_vod_info" -> {
                // Every path through this branch, including an exception, advances counter and
                // asks for the next movie. One bad response therefore never stalls the walk.
                try {
                    if (!dataList.isNullOrEmpty()) {
                        val model = dataList[0]
                        // The backdrop is saved unless all three fields are null or empty.
                        // Example: a model with only an imdbId still qualifies.
                        if (!(model.backdropUrl.isNullOrEmpty() && model.imdbId.isNullOrEmpty() && model.trailerId.isNullOrEmpty())) {
                            // The save is launched without waiting, so fetchVodInfo may send the
                            // next request before this save has finished.
                            CoroutineScope(Dispatchers.Main).launch {
                                saveBackdrop(this@ImportActivity, dataList)
                            }
                        }
                    }
                    counter++
                    fetchVodInfo()
                } catch (e: Exception) {
                    counter++
                    fetchVodInfo()
                }
            }
        }
    }

    /**
     * Failures share the same handling as requests that threw while being sent.
     */
    override fun onLoadFailed(type: String) = onRequestFinished(type)

    /**
     * Clears the stage's completion flag so that a later launch retries it, then continues with
     * the following stage. A single failure never ends the import.
     */
    fun onRequestFinished(type: String) {
        when (type) {
            "get_vod_categories" -> {
                AppPreferences.editor?.putBoolean("movieCategoryApiStatus", false)?.apply()
                dispatchStep(stepMovieStreams)
            }
            "get_series_categories" -> {
                AppPreferences.editor?.putString("SeriesCatStatus", "0")?.apply()
                dispatchStep(stepSeries)
            }
            "get_live_categories" -> {
                AppPreferences.editor?.putString("liveCatStatus", "0")?.apply()
                if (AppPreferences.prefs?.getBoolean("hideLiveTv", false) == true) {
                    dispatchStep(stepDone)
                } else {
                    dispatchStep(stepLiveStreams)
                }

            }
            "get_vod_streams" -> {
                AppPreferences.editor?.putBoolean("movieDataApiStatus", false)?.apply()
                dispatchStep(stepSeriesCategories)
            }
            "get_series" -> {
                AppPreferences.editor?.putString("SeriesDataStatus", "0")?.apply()
                if (AppPreferences.prefs?.getBoolean("hideLiveTv", false) == true) {
                    dispatchStep(stepDone)
                } else {
                    dispatchStep(stepLiveCategories)
                }
            }
            "get_live_streams" -> {
                AppPreferences.editor?.putString("liveDataStatus", "0")?.apply()
                dispatchStep(stepDone)
            }
            "get_vod_info" -> {
                // A failed info request skips that movie and moves on to the next index.
                ++counter
                fetchVodInfo()
            }
        }
    }

    /**
     * Starting from the given step, each branch checks that stage's flag and then the flags of
     * every later stage in order. It sends the request for the first one still pending, then runs
     * the backdrop stage, and only then finishes. Example: dispatchStep(stepSeries) with
     * SeriesDataStatus "1", live hidden and backdropDataStatus "0" calls prepareMovieData.
     */
    fun dispatchStep(next: String) {
        when (next) {

            // This branch does not call updateStatusViews, so the movie texts set in onCreate stay
            // on screen while it runs.
            stepMovieStreams -> {
                if (AppPreferences.prefs?.getBoolean("movieDataApiStatus", false) != true) {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_vod_streams")?.enqueue(StreamCallback(this, "get_vod_streams"))
                    } catch (e: Exception) {
                        onRequestFinished("get_vod_streams")
                    }
                } else if (AppPreferences.getSeriesCatStatus() == "0") {

                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_series_categories")?.enqueue(CategoryCallback(this, "get_series_categories"))
                    } catch (e: Exception) {
                        onRequestFinished("get_series_categories")
                    }
                } else if (AppPreferences.getSeriesDataStatus() == "0") {

                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getServerInfo(u, p, "get_series")?.enqueue(StreamListFragment2(this, "get_series"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onRequestFinished("get_series")
                    }
                } else if (!AppPreferences.isLiveHidden() && AppPreferences.getLiveCatStatus() == "0") {


                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_live_categories")?.enqueue(CategoryCallback(this, "get_live_categories"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_categories")
                    }
                } else if (!AppPreferences.isLiveHidden() && AppPreferences.getLiveDataStatus() == "0") {


                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_live_streams")?.enqueue(StreamCallback(this, "get_live_streams"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_streams")
                    }
                } else if (AppPreferences.getBackdropDataStatus() == "0") {

                    prepareMovieData()
                } else {

                    finishImport()
                }
            }

            // Shows the series status first and then sends the earliest pending request from
            // series categories onward.
            stepSeriesCategories -> {

                updateStatusViews(stepSeriesCategories)
                if (AppPreferences.getSeriesCatStatus() == "0") {

                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_series_categories")?.enqueue(CategoryCallback(this, "get_series_categories"))
                    } catch (e: Exception) {
                        onRequestFinished("get_series_categories")
                    }
                } else if (AppPreferences.getSeriesDataStatus() == "0") {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getServerInfo(u, p, "get_series")?.enqueue(StreamListFragment2(this, "get_series"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onRequestFinished("get_series")
                    }
                } else if (!AppPreferences.isLiveHidden() && AppPreferences.getLiveCatStatus() == "0") {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_live_categories")?.enqueue(CategoryCallback(this, "get_live_categories"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_categories")
                    }
                } else if (!AppPreferences.isLiveHidden() && AppPreferences.getLiveDataStatus() == "0") {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_live_streams")?.enqueue(StreamCallback(this, "get_live_streams"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_streams")
                    }
                } else if (AppPreferences.getBackdropDataStatus() == "0") {
                    prepareMovieData()
                } else {
                    finishImport()
                }
            }

            // Same cascade as above, but starting at series data and leaving out series
            // categories.
            stepSeries -> {
                updateStatusViews(stepSeries)
                if (AppPreferences.getSeriesDataStatus() == "0") {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getServerInfo(u, p, "get_series")?.enqueue(StreamListFragment2(this, "get_series"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onRequestFinished("get_series")
                    }
                } else if (!AppPreferences.isLiveHidden() && AppPreferences.getLiveCatStatus() == "0") {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_live_categories")?.enqueue(CategoryCallback(this, "get_live_categories"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_categories")
                    }
                } else if (!AppPreferences.isLiveHidden() && AppPreferences.getLiveDataStatus() == "0") {


                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_live_streams")?.enqueue(StreamCallback(this, "get_live_streams"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_streams")
                    }
                } else if (AppPreferences.getBackdropDataStatus() == "0") {

                    prepareMovieData()
                } else {

                    finishImport()
                }
            }
            // Reads the raw preference keys with "0" as default and has no live-hidden check.
            // Callers only route here when hideLiveTv is false.
            stepLiveCategories -> {
                updateStatusViews(stepLiveCategories)

                if ((AppPreferences.prefs?.getString("liveCatStatus", "0") ?: "0") == "0") {

                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveCategories(u, p, "get_live_categories")?.enqueue(CategoryCallback(this, "get_live_categories"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_categories")
                    }
                } else {
                    if ((AppPreferences.prefs?.getString("liveDataStatus", "0") ?: "0") == "0") {
                        try {
                            val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                            val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                            val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                            api.getLiveStreams(u, p, "get_live_streams")?.enqueue(StreamCallback(this, "get_live_streams"))
                        } catch (e: Exception) {
                            onRequestFinished("get_live_streams")
                        }
                    } else {
                        if ((AppPreferences.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                            prepareMovieData()
                        } else {
                            finishImport()
                        }
                    }
                }
            }

            // Only the live-streams flag and the backdrop flag are checked from here on.
            stepLiveStreams -> {
                updateStatusViews(stepLiveStreams)
                if ((AppPreferences.prefs?.getString("liveDataStatus", "0") ?: "0") == "0") {
                    try {
                        val api = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val u = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val p = LoginPreferences.prefs?.getString("password", "") ?: ""

                        api.getLiveStreams(u, p, "get_live_streams")?.enqueue(StreamCallback(this, "get_live_streams"))
                    } catch (e: Exception) {
                        onRequestFinished("get_live_streams")
                    }
                } else {
                    if ((AppPreferences.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                        prepareMovieData()
                    } else {
                        finishImport()
                    }
                }
            }

            // Every data stage is behind this point; only the backdrop flag decides whether
            // prepareMovieData or finishImport runs.
            stepDone -> {
                if ((AppPreferences.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                    prepareMovieData()
                } else {
                    finishImport()
                }
            }

            else -> finishImport()
        }
    }

    /**
     * Replaces all stored categories of the given type with the new list. A null or empty list
     * leaves the existing rows untouched and simply moves on to the next step.
     */
    fun saveCategories(
        dataList: ArrayList<CategoryModel>?,
        type: String,
        next: String
    ) {
        if (!dataList.isNullOrEmpty()) {
            // Runs on the main dispatcher. The coroutine only orders the delete, the insert and
            // the next dispatch; it does not move the work off the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    streamDatabase.database = streamDatabase.writableDatabase
                    streamDatabase.database?.delete(
                        "table_categories",
                        "category_type='$type'",
                        null
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The database handle is closed in every case before insertCategories is
                    // called.
                    streamDatabase.database?.close()
                }

                streamDatabase.insertCategories(dataList, type, false)
                dispatchStep(next)
            }
        } else {
            dispatchStep(next)
        }
    }

    /**
     * Unlike saveCategories, this drops and recreates the type's table even when dataList is null
     * or empty, so old rows are always removed first.
     */
    fun saveStreamData(
        dataList: ArrayList<StreamDataModel>?,
        type: String,
        next: String
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                streamDatabase.database = streamDatabase.writableDatabase

                // Each stream type maps to its own table, so rewriting one type leaves the other
                // types' tables untouched.
                val tableName = StreamQueries.getTableName(type)
                streamDatabase.database?.apply {
                    execSQL("DROP TABLE IF EXISTS $tableName")
                    // Runs the helper's table creation on the open database so that the dropped
                    // table exists again before the insert.
                    streamDatabase.onCreate(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                streamDatabase.database?.close()
            }

            streamDatabase.insertStreams(dataList, type)
            // The chain continues only after the insert, so the next step sees the new streams.
            dispatchStep(next)
        }
    }

    /**
     * Maps a step to one of three display groups: movies, series or live. Each group sets all
     * three section labels and the headline. Example: stepSeries shows movies completed, series
     * updating, and live waiting unless isDropOnly.
     */
    fun updateStatusViews(step: String) {

        when (step) {

            // =========================
            // MOVIE
            // =========================
            stepMovieCategories, stepMovieStreams, stepDone -> {
                // Ad layouts are hidden on every status update, not only the first.
                hideAdLayouts()

                findViewById<TextView>(R.id.tvMovieStatus)?.text =
                    getString(R.string.updating)

                findViewById<TextView>(R.id.tvSeriesStatus)?.text =
                    if (isDropOnly) getString(R.string.completed)
                    else getString(R.string.waiting)

                findViewById<TextView>(R.id.tvLiveStatus)?.text =
                    if (isDropOnly) getString(R.string.completed)
                    else getString(R.string.waiting)

                findViewById<TextView>(R.id.tvImportingStreams)?.text =
                    getString(R.string.now_update) + " " +
                            getString(R.string.movies) + ". \n" +
                            getString(R.string.please_wait)
            }

            // =========================
            // SERIES
            // =========================
            stepSeriesCategories, stepSeries -> {
                hideAdLayouts()

                findViewById<TextView>(R.id.tvMovieStatus)?.text =
                    getString(R.string.completed)

                findViewById<TextView>(R.id.tvSeriesStatus)?.text =
                    getString(R.string.updating)

                findViewById<TextView>(R.id.tvLiveStatus)?.text =
                    if (isDropOnly) getString(R.string.completed)
                    else getString(R.string.waiting)

                findViewById<TextView>(R.id.tvImportingStreams)?.text =
                    getString(R.string.now_update) + " " +
                            getString(R.string.series) + ". \n" +
                            getString(R.string.please_wait)
            }

            // =========================
            // LIVE
            // =========================
            stepLiveCategories, stepLiveStreams -> {
                hideAdLayouts()

                findViewById<TextView>(R.id.tvMovieStatus)?.text =
                    getString(R.string.completed)

                findViewById<TextView>(R.id.tvSeriesStatus)?.text =
                    getString(R.string.completed)

                findViewById<TextView>(R.id.tvLiveStatus)?.text =
                    getString(R.string.updating)

                findViewById<TextView>(R.id.tvImportingStreams)?.text =
                    getString(R.string.now_update) + " " +
                            getString(R.string.live) + ". \n" +
                            getString(R.string.please_wait)
            }
        }
    }

    /**
     * Checks the backdrop flag again because onCreate never calls this directly. It empties
     * table_back_drop, loads all stored movies into recentAddedMovieList and starts the per-movie
     * walk.
     */
    fun prepareMovieData() {
        if ((AppPreferences.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
            // Uses a separate helper instance to drop and recreate the backdrop table, while
            // streamDatabase supplies the movie list.
            val dataBaseStream = FavouriteStore(this)
            try {
                dataBaseStream.database = dataBaseStream.writableDatabase
                dataBaseStream.database?.apply {
                    execSQL("DROP TABLE IF EXISTS table_back_drop")
                    dataBaseStream.onCreate(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                dataBaseStream.database?.close()
            }
            recentAddedMovieList = streamDatabase.getStreamsByType("movie")
            fetchVodInfo()
        } else {
            finishImport()
        }
    }
    /**
     * Reads the stored series, keeps those with a backdrop URL or a cover URL, and inserts them
     * under the "backdrop" type. Example: series A with a backdrop, B with only a cover and C with
     * neither store A and B. Every path ends in finishImport.
     */
    fun saveBackdropData() {

        // Get Series Data
        val dataList = FavouriteStore(this).getStreamsByType("series")

        if (!dataList.isNullOrEmpty()) {

            // Keep entries that have a backdrop or a cover
            val filteredList = dataList.filter { model ->
                !model.backdropUrl.isNullOrEmpty() ||
                        !model.coverUrl.isNullOrEmpty()
            }

            if (filteredList.isNotEmpty()) {
                val dbOpenHelper = FavouriteStore(this)
                // Save filtered backdrop entries to DB
                dbOpenHelper.insertStreams(
                    ArrayList(filteredList),
                    "backdrop",
                    false
                )
                finishImport()
            } else {
                finishImport()
            }
        } else {
            finishImport()
        }
    }
    /**
     * Sets backdropDataStatus to "1" on each call, so a later launch skips this stage even if the
     * walk stops early. Each step sends one info request; its response re-enters here through
     * onStreamsLoaded or onRequestFinished with counter advanced. The walk ends at counter == size
     * - 1; for example, with 3 movies, requests go out for indexes 0 and 1, and at 2
     * saveBackdropData runs.
     */
    fun fetchVodInfo() {
        AppPreferences.editor?.apply {
            putString("backdropDataStatus", "1")
            apply()
        }
        try {
            // With no stored movies, the walk goes straight to saving series backdrops.
            if (recentAddedMovieList.isNotEmpty()) {
                if (counter == recentAddedMovieList.size - 1) {
                    saveBackdropData()
                } else if (recentAddedMovieList.size > (counter)) {
                    val data = recentAddedMovieList[counter]
                    try {
                        val apiService: ApiService = RetrofitClient.getRetrofit(serverUrl).create(ApiService::class.java)
                        val userName = LoginPreferences.prefs?.getString("username", "") ?: ""
                        val password = LoginPreferences.prefs?.getString("password", "") ?: ""
                        // The movie's streamId picks the title on the server. The model itself is
                        // handed to the callback, which reports back tagged "get_vod_info".
                        apiService.getVodInfo(userName, password, "get_vod_info", data.streamId)
                            ?.enqueue(VodInfoCallback(data, this, "get_vod_info"))

                    } catch (e: Exception) {
                        onRequestFinished("get_vod_info")
                    }
                }
            } else {
                saveBackdropData()
            }
        } catch (e: Exception) {
            finishImport()
        }
    }

    /**
     * Chooses the message from the intent action and apiCallCount, then leaves for the EPG import
     * or the dashboard. Example: no drop-only action, apiCallCount 3 and hideLiveTv false shows
     * the movie-and-series update message.
     */
    fun finishImport() {

        when {
            intentAction?.contains(" drop only movie") == true ->
                ToastUtils.showToast(getString(R.string.refresh_movie_successfully), 2000, 1)

            intentAction?.contains("drop only series") == true ->
                ToastUtils.showToast(getString(R.string.refresh_series_successfully), 2000, 1)

            // A launch with data already loaded ends silently, with only a log entry and no toast.
            intentAction?.contains("already data loaded") == true ->
                Log.i("ImportActivity", "")

            // Nothing was requested from onCreate, so no success message is shown.
            apiCallCount == 0 ->
                Log.i("ImportActivity", "")

            else -> {
                if (AppPreferences.prefs?.getBoolean("hideLiveTv", false) == true) {
                    ToastUtils.showToast(getString(R.string.only_movie_series_update_messages), 2000, 1)
                } else {
                    ToastUtils.showToast(getString(R.string.movie_series_update_message), 2000, 1)
                }
            }
        }

        // The EPG import opens only while its own status is not true and external EPG is enabled;
        // a missing external_epg setting counts as enabled. The return keeps the dashboard from
        // also being started.
        if (AppPreferences.prefs?.getBoolean("epg_api_status", false) != true) {
            val externalEpg = AppPreferences.prefs?.getBoolean("external_epg", true) ?: true

            if (externalEpg) {
                startActivity(Intent(this, ImportEPGActivity::class.java))
                finish()
                return
            }
        }
        // finish removes this activity from the back stack, so back from the dashboard does not
        // return to the import screen.
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
