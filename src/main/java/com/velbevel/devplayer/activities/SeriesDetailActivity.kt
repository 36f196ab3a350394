/*
 * Shows a detail screen for one series passed in the launching intent. It fills a backdrop slider
 * and metadata rows from that model, then gets the episode list either from the shared episode
 * cache or through a series-info request. When episodes arrive, applyEpisodeList collects the
 * sorted distinct season numbers and looks up the user's latest watch of this series in the local
 * database. It then calls selectSeason, which filters the cached episodes into the current
 * season's list and binds it to the episode RecyclerView. Clicks launch playback, the season
 * picker, favourites, playlists or the trailer, and back clears the episode cache.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.core.ApiService
import app.core.AppFlags
import app.core.AppUtils
import app.core.DialogDismisser
import app.core.DialogUtils
import app.core.PlayerLauncher
import app.core.PlaylistDialogs
import app.core.RetrofitClient
import app.core.SeriesInfoCallback
import app.core.StreamMenuHelper
import app.core.ThemeHelper
import app.pager.CubePageTransformer
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import app.cache.EpisodeCache
import app.listeners.DialogDismissListener as DismissListener
import app.listeners.ExpandDescriptionSpan
import app.listeners.NoOpCallback
import app.listeners.RecyclerViewUtils
import app.listeners.ScrollOnFocusListener
import app.listeners.ToastUtils
import app.ui.EpisodeAdapter
import app.ui.ImagePagerAdapter
import app.ui.SeasonAdapter
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import app.db.LoginPreferences
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import app.callbacks.EpisodesCallback
import app.callbacks.FavouriteToggleCallback
import java.util.ArrayList
import java.util.HashSet

/**
 * Handles every clickable view on the screen itself, through one onClick switch keyed by view id.
 */
class SeriesDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Series model read from the intent extra "model". When the extra is missing it stays null and
     * every metadata row takes its hidden branch.
     */
    var streamData: StreamDataModel? = null
    /**
     * Snapshot of EpisodeCache.episodes taken on each selectSeason call; the season filter
     * iterates over it.
     */
    var allEpisodes: ArrayList<EpisodeSeasonModel>? = null
    var pagerAdapter: ImagePagerAdapter? = null
    /**
     * Episode that play actions start from. It comes from the latest recent-watch row, or else
     * from the first episode of the first season listed, and it is kept across later season
     * switches.
     */
    var selectedEpisode: EpisodeSeasonModel? = null
    /**
     * Season whose episodes are listed now; holds ZERO until selectSeason first runs.
     */
    var selectedSeason: Int = ZERO
    /**
     * Views already found by getCachedView, keyed by resource id.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Episodes of selectedSeason. selectSeason clears and refills this list in place, and it is
     * handed to the player as the playback list.
     */
    var seasonEpisodes: ArrayList<EpisodeSeasonModel> = ArrayList()
    /**
     * Image URLs for the backdrop slider, in backdrop order with the cover appended last; exposed
     * to Java as a plain field.
     */
    @JvmField var backdropUrls: ArrayList<String>? = ArrayList()
    /**
     * Distinct season numbers seen so far, kept in ascending order. applyEpisodeList merges new
     * numbers into this list instead of replacing it.
     */
    var seasonNumbers: ArrayList<Int> = ArrayList()
    /**
     * Mirrors whether the series is in the "favourite" list; the heart click reads it to choose
     * between adding and removing.
     */
    var isFavourite: Boolean = false

    companion object{
        const val ZERO = 0
    }

    /**
     * Finds a view once and then serves it from viewCache. A null result is not stored, so an id
     * that is missing from the layout is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = delegate.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Binds the whole screen from the intent model in one pass, decides whether a network load is
     * needed and registers this activity as the click listener on all interactive views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_series_detail)

        val intent = intent
        val action = intent.action

        intent.extras?.getString("type")
        // Every step below reads this model through safe calls, because nothing here stops on a
        // missing extra.
        streamData = intent.extras?.getParcelable<StreamDataModel>("model")

        (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.requestFocus()

        streamData?.let { data ->
            val backdrops = data.backdropPath
            // With no backdrop list, the cover alone becomes the slider's only image. With neither
            // a backdrop list nor a cover, the slider is never set up.
            if (backdrops.isNullOrEmpty()) {
                if (!data.cover.isNullOrEmpty()) {
                    backdropUrls = ArrayList()
                    backdropUrls?.add(data.cover ?: "")
                    setupViewPager()
                }
            } else {
                // Split the comma-separated backdrop list
                val urls = listOf(*backdrops.split(",".toRegex()).toTypedArray())

                // Example: "a.jpg,b.jpg" gives two URLs, and with cover c.jpg the list becomes
                // [a.jpg, b.jpg, c.jpg]. Split pieces are kept as they are, including an empty one
                // left by a trailing comma.
                backdropUrls = ArrayList(urls)

                // Append the cover image if available
                if (!data.cover.isNullOrEmpty()) {
                    backdropUrls?.add(data.cover ?: "")
                    setupViewPager()
                }

                // Setup ViewPager for slider
                if (!backdropUrls.isNullOrEmpty()) {
                    setupViewPager()
                }
            }
        }

        (getCachedView(R.id.ll_duration) as? LinearLayout)?.visibility = View.GONE
        // Each optional metadata field follows the same pattern. A null or empty value writes the
        // n/a string and hides its row; otherwise the row is shown with the value.
        streamData?.director.let {
            if (it.isNullOrEmpty()) {
                (getCachedView(R.id.tv_director) as? TextView)?.text = getString(R.string.n_a)
                (getCachedView(R.id.ll_director) as? LinearLayout)?.visibility = View.GONE
            } else {
                (getCachedView(R.id.ll_director) as? LinearLayout)?.visibility = View.VISIBLE
                (getCachedView(R.id.tv_director) as? TextView)?.text = it
            }
        }

        // rating
        streamData?.rating.let {
            if (it.isNullOrEmpty()) {
                (getCachedView(R.id.ll_rating) as? LinearLayout)?.visibility = View.GONE
            } else {
                // Comma decimal separators become dots before parsing, and the parsed value is
                // halved for the bar. For example, "8,4" becomes 8.4 and sets 4.2 stars.
                var ratingStr = it
                if (ratingStr.contains(",")) {
                    ratingStr = ratingStr.replace(",", ".")
                }

                val ratingBar = getCachedView(R.id.ratingBar) as? RatingBar
                ratingBar?.rating = (AppUtils.parseFloat(ratingStr) / 2)
            }
        }

        streamData?.releaseDate.let {
            if (it.isNullOrEmpty()) {
                (getCachedView(R.id.tv_release_date) as? TextView)?.text =
                    getString(R.string.n_a)
                (getCachedView(R.id.ll_release_date) as? LinearLayout)?.visibility = View.GONE
            } else {
                (getCachedView(R.id.ll_release_date) as? LinearLayout)?.visibility =
                    View.VISIBLE
                (getCachedView(R.id.tv_release_date) as? TextView)?.text = it
            }
        }
        streamData?.genre.let {
            if (it.isNullOrEmpty()) {
                (getCachedView(R.id.tv_genre) as? TextView)?.text = getString(R.string.n_a)
                (getCachedView(R.id.ll_genre) as? LinearLayout)?.visibility = View.GONE
            } else {
                (getCachedView(R.id.ll_genre) as? LinearLayout)?.visibility = View.VISIBLE
                (getCachedView(R.id.tv_genre) as? TextView)?.text = it
            }
        }
        streamData?.cast.let {
            if (it.isNullOrEmpty()) {
                (getCachedView(R.id.tv_cast) as? TextView)?.text = getString(R.string.n_a)
                (getCachedView(R.id.ll_cast) as? LinearLayout)?.visibility = View.GONE
            } else {
                (getCachedView(R.id.ll_cast) as? LinearLayout)?.visibility = View.VISIBLE
                (getCachedView(R.id.tv_cast) as? TextView)?.text = it
            }
        }

        // Only the row's visibility is decided here; the trailer value itself is read again when
        // the row is clicked.
        streamData?.youtubeTrailer.let {
            if (it.isNullOrEmpty()) {
                (getCachedView(R.id.ll_watch_tailler) as? LinearLayout)?.visibility = View.GONE
            } else {
                (getCachedView(R.id.ll_watch_tailler) as? LinearLayout)?.visibility =
                    View.VISIBLE
            }
        }

        val description = streamData?.description
        // With no description, the text view itself is hidden and made unfocusable; the
        // ll_description row is left as it is.
        if (description.isNullOrEmpty()) {
            (getCachedView(R.id.tv_description) as? TextView)?.text =
                getString(R.string.n_a)
            (getCachedView(R.id.tv_description) as? TextView)?.isFocusable = false
            (getCachedView(R.id.tv_description) as? TextView)?.visibility = View.GONE
        } else {
            (getCachedView(R.id.ll_description) as? LinearLayout)?.visibility = View.VISIBLE
            // Descriptions longer than 150 characters are cut to their first 150 and followed by
            // "...view more". ExpandDescriptionSpan receives the full description for the
            // clickable part.
            if (description.length > 150) {
                (getCachedView(R.id.tv_description) as? TextView)?.isFocusable = true
                val firstPart = description.substring(0, 150)
                val fullText = "$firstPart...view more"
                val span = SpannableString(fullText)
                val styled = ExpandDescriptionSpan(description, this, span)
                val typedValue = TypedValue()
                // colorAccent is resolved from the current theme, so the link color follows
                // whatever theme was applied.
                theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                val color = typedValue.data

                // The offsets follow from the 150-character prefix. "..." takes positions 150 to
                // 152 and "view more" takes 153 to 161, so 153 up to the exclusive end 162 covers
                // exactly the link words. Changing the cut length or the suffix means moving both
                // pairs of offsets.
                span.setSpan(styled, 153, 162, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(
                    ForegroundColorSpan(color),
                    153,
                    162,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )

                (getCachedView(R.id.tv_description) as? TextView)?.text = span
                (getCachedView(R.id.tv_description) as? TextView)?.movementMethod =
                    LinkMovementMethod.getInstance()

            } else {

                (getCachedView(R.id.tv_description) as? TextView)?.text = description

            }
        }
        (getCachedView(R.id.tv_series_name) as? TextView)?.text =
            streamData?.name ?: ""

        // Favourite state is read once from the "favourite" list and drawn into the heart icon.
        isFavourite = FavouriteStore(this).isInList(streamData, "favourite")
        updateFavoriteIcon()

        // Cached episodes are reused only when the last successful load was for this same series
        // and the loaded flag is still set. An empty cache or a different series starts a fresh
        // request.
        if (AppFlags.lastSeriesId == (streamData?.seriesId ?: 0) && AppFlags.isSeriesLoaded) {
            if (EpisodeCache.episodes.isNullOrEmpty()) {
                loadSeriesInfo()
            } else {
                // On a cache hit the progress view is hidden here, because loadSeriesInfo, which
                // normally toggles it, is skipped.
                getCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                applyEpisodeList(EpisodeCache.episodes)
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.requestFocus()
            }
        } else {
            loadSeriesInfo()
        }
        (getCachedView(R.id.tv_season_title) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_watch_tailler) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.tv_favourite) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_heart_favourite) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.tv_series_name) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.iv_down) as? ImageView)?.setOnClickListener(this)
        // This row is looked up without a cast, so it gets the listener whatever its view class.
        getCachedView(R.id.ll_season_title)?.setOnClickListener(this)
        (getCachedView(R.id.rl_videolayout) as? RelativeLayout)?.setOnClickListener(this)
        (getCachedView(R.id.iv_play) as? ImageView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_play) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.viewPager) as? ViewGroup)?.setOnClickListener(this)
        (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.ivBack) as? ImageView)?.setOnClickListener(this)
        (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_add_playlist) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.ll_info) as? LinearLayout)?.visibility = View.GONE
        (getCachedView(R.id.rl_shadow) as? RelativeLayout)?.background =
            ThemeHelper.getShadowDrawable(this)
        // On TV, the side shadow drawable is chosen by the saved "themes" preference. Values 2, 3
        // and 4 pick their matching drawable, any other value picks the first, and a missing
        // preference or store counts as 4.
        if (AppUtils.isTv(this)) {
            (getCachedView(R.id.rl_side_shadow) as? RelativeLayout)?.let { rlSideShadow ->
                val sideShadowDrawable = when (AppPreferences.prefs?.getInt("themes", 4) ?: 4) {
                    2 -> ContextCompat.getDrawable(this, R.drawable.theme_two_side_shadow)
                    3 -> ContextCompat.getDrawable(this, R.drawable.theme_three_side_shadow)
                    4 -> ContextCompat.getDrawable(this, R.drawable.theme_four_side_shadow)
                    else -> ContextCompat.getDrawable(this, R.drawable.theme_one_side_shadow)
                }
                rlSideShadow.background = sideShadowDrawable
            }
        }

        (getCachedView(R.id.ivBack) as? ImageView)?.onFocusChangeListener =
            ScrollOnFocusListener(this)
    }

    /**
     * Redraws the heart from isFavourite.
     */
    private fun updateFavoriteIcon() {
        AppUtils.setFavouriteIcon(getCachedView(R.id.iv_favourite_heart) as? ImageView, isFavourite)
    }

    /**
     * Each time the screen comes to the foreground, focus moves to the back button, replacing the
     * focus requested during onCreate.
     */
    override fun onResume() {
        super.onResume()
        (getCachedView(R.id.ivBack) as? ImageView)?.requestFocus()
        (getCachedView(R.id.ivBack) as? ImageView)?.requestFocusFromTouch()
    }

    /**
     * Binds backdropUrls to the pager with a cube page transformer and a scrolling indicator. Each
     * call creates a new adapter and adds another page-change listener. Exceptions are printed and
     * swallowed, so the rest of onCreate still runs.
     */
    fun setupViewPager() {
        try {
            if (!backdropUrls.isNullOrEmpty()) {
                val transformer = CubePageTransformer()

                pagerAdapter = ImagePagerAdapter(
                    this,
                    backdropUrls!!,
                    streamData?.streamIcon
                )

                (getCachedView(R.id.viewPager) as? ViewPager)?.adapter = pagerAdapter
                (getCachedView(R.id.viewPager) as? ViewPager)?.setPageTransformer(
                    true,
                    transformer
                )

                (getCachedView(R.id.indicator) as? ScrollingPagerIndicator)?.attachToPager(
                    getCachedView(R.id.viewPager) as ViewPager
                )

                (getCachedView(R.id.viewPager) as? ViewPager)?.addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int,
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Jump to the last backdrop without animation
                        val size = backdropUrls!!.size
                        (getCachedView(R.id.viewPager) as? ViewPager)?.setCurrentItem(
                            size - 1,
                            false
                        )
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts an asynchronous series-info request. The season row and episode name stay hidden, and
     * the progress view stays shown, until one of the callbacks runs; success hands the episodes
     * to applyEpisodeList.
     */
    fun loadSeriesInfo() {
        (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility = View.GONE
        (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility = View.GONE

        // The first backdrop URL, or an empty string when there is none, is passed on to the
        // response handler.
        val backdropUrl = if (!backdropUrls.isNullOrEmpty()) backdropUrls?.get(0) ?: "" else ""

        getCachedView(R.id.include_progress_bar)?.visibility = View.VISIBLE

        val seriesId = streamData?.seriesId ?: ""
        // The server URL and the credentials come from the login preferences and default to empty
        // strings when unset.
        val serverUrl = LoginPreferences.prefs?.getString("url", "") ?: ""

        val callback = object : EpisodesCallback {
            override fun onError(message: String?) {
                // Clearing the loaded flag makes the next onCreate send a new request instead of
                // reading the cache.
                AppFlags.isSeriesLoaded = false
                // Hide progress when error occurs
                getCachedView(R.id.include_progress_bar)?.visibility = View.GONE

                if (!message.isNullOrEmpty()) {
                    ToastUtils.show(message, 3000, 3)
                }
            }

            override fun onSuccess(episodes: ArrayList<EpisodeSeasonModel>?) {
                // Hide progress after success
                getCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                // onCreate checks these two flags before reusing EpisodeCache, so they are set
                // before the list is applied.
                AppFlags.isSeriesLoaded = true
                AppFlags.lastSeriesId = streamData?.seriesId ?: ""
                applyEpisodeList(episodes)
            }
        }

        try {
            // An empty list handed to SeriesInfoCallback together with the backdrop URL and series
            // id; this method does not read it again.
            val episodes = ArrayList<EpisodeSeasonModel>()
            val apiService = RetrofitClient.getClient(serverUrl).create(ApiService::class.java)
            val username = LoginPreferences.prefs?.getString("username", "") ?: ""
            val password = LoginPreferences.prefs?.getString("password", "") ?: ""

            // The request uses the action "get_series_info" with the stored username and password.
            // The call is enqueued, so the response arrives later through SeriesInfoCallback,
            // which reports to callback.
            apiService.getSeriesInfo(
                username,
                password,
                "get_series_info",
                seriesId
            )?.enqueue(SeriesInfoCallback(backdropUrl, seriesId, episodes, true, callback))
        } catch (e: Exception) {
            // A failure while building the client or the call goes through the same onError path,
            // so the progress view is hidden and a toast is shown.
            e.printStackTrace()
            callback.onError("Something went wrong, Please try again")
        }

    }

    /**
     * Sets up the season controls and the first selection from a newly obtained episode list. A
     * null or empty list only hides ll_progress.
     */
    fun applyEpisodeList(episodes: ArrayList<EpisodeSeasonModel>?) {
        (getCachedView(R.id.ll_progress) as? LinearLayout)?.visibility = View.GONE

        if (!episodes.isNullOrEmpty()) {
            // Season numbers are deduplicated through a set, merged with those already known and
            // sorted. For example, seasons 2, 1, 2 give [1, 2], and an episode with no season
            // counts as season ZERO.
            val uniqueSeasonNumbers = HashSet<Int>()
            for (episode in episodes) {
                val seasonNumber = episode.season ?: ZERO
                uniqueSeasonNumbers.add(seasonNumber)
            }

            uniqueSeasonNumbers.addAll(seasonNumbers)
            seasonNumbers.clear()
            seasonNumbers.addAll(uniqueSeasonNumbers)
            if (seasonNumbers.size > 1)
                seasonNumbers.sort()
            (getCachedView(R.id.ll_progress) as? LinearLayout)?.visibility = View.GONE
            // With exactly one season, the picker arrow is made INVISIBLE, so it keeps its space,
            // and the season row cannot be clicked. With several seasons, the row opens the
            // picker.
            if (seasonNumbers.size == 1) {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.isClickable = false
                (getCachedView(R.id.iv_down) as? ImageView)?.isClickable = false
                getCachedView(R.id.ll_season_title)?.isClickable = false
                (getCachedView(R.id.iv_down) as? ImageView)?.visibility = View.INVISIBLE
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility =
                    View.VISIBLE
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility =
                    View.VISIBLE
            } else if (seasonNumbers.isNotEmpty()) {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.isClickable = true
                (getCachedView(R.id.iv_down) as? ImageView)?.isClickable = true
                getCachedView(R.id.ll_season_title)?.isClickable = true
                (getCachedView(R.id.iv_down) as? ImageView)?.visibility = View.VISIBLE
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility =
                    View.VISIBLE
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility =
                    View.VISIBLE
            } else {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility = View.GONE
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility =
                    View.GONE
                (getCachedView(R.id.tv_season_title) as? TextView)?.text = getString(
                    R.string.no_season
                )
                (getCachedView(R.id.tv_season_title) as? TextView)?.isClickable = false
            }
            // Looks up the user's latest watch of this series inside a read transaction. The
            // cursor, the transaction and the database are closed in finally, whatever happens.
            val databaseHandler = DatabaseHelper(this)
            val seriesStreamId = streamData?.seriesId
            val readableDatabase = databaseHandler.readableDatabase
            databaseHandler.sqLiteDatabase = readableDatabase
            readableDatabase?.beginTransaction()
            // Get current user id
            val userId = AppPreferences.prefs?.getString("userId", "-1") ?: "-1"
            // The query binds the user id (default "-1") and the series id converted to text.
            val selectQuery =
                "SELECT * FROM table_recent_watches WHERE userid=? AND series_id=?"
            var cursor: Cursor? = null
            var streamDataModel: StreamDataModel? = null
            try {
                cursor = databaseHandler.sqLiteDatabase?.rawQuery(
                    selectQuery,
                    arrayOf(userId, seriesStreamId.toString())
                )
                // When several rows match, the loop keeps the last one read.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        streamDataModel = databaseHandler.readStreamData(cursor)
                    } while (cursor.moveToNext())
                }
                if (cursor != null) {
                    cursor.close()
                }
                databaseHandler.sqLiteDatabase?.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any database error is treated as having no recent watch.
                streamDataModel = null
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
                // End the transaction.
                databaseHandler.sqLiteDatabase?.endTransaction()
                databaseHandler.closeDatabase()
            }
            // With a recent watch, the episode with the matching id becomes selectedEpisode, and
            // its season is opened if it is still present. Otherwise the first, lowest season is
            // opened.
            if (streamDataModel != null && !episodes.isNullOrEmpty()) {
                for (episodeSeasonModel in episodes) {
                    if (episodeSeasonModel.id == streamDataModel.episodeId) {
                        selectedEpisode = episodeSeasonModel
                        break
                    }
                }

                var found = false
                for (seasonNumber in seasonNumbers) {
                    if (seasonNumber == streamDataModel.seasonNumber) {
                        selectedSeason = seasonNumber
                        found = true
                        break
                    }
                }
                // This order matters. selectSeason keeps selectedEpisode when it is already set,
                // so the episode picked from history is not replaced by the season's first
                // episode.
                selectSeason(if (found) selectedSeason else seasonNumbers[0], true)

                loadEpisodeTitle()
            }

            // Without history, the title of any episode already selected is drawn first.
            // selectSeason then falls back to the lowest season's first episode when none is
            // selected and draws its title.
            if (streamDataModel == null) {
                loadEpisodeTitle()
                selectSeason(seasonNumbers[0], true)
            }
        }
    }

    /**
     * Makes seasonNumber current, lists its episodes and moves focus. isFirst decides where focus
     * ends: on the current episode name when true, on the season row when false.
     */
    fun selectSeason(seasonNumber: Int, isFirst: Boolean) {
        selectedSeason = seasonNumber

        try {
            (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        (getCachedView(R.id.tv_season_title) as? TextView)?.text =
            "${getString(R.string.season)} " + seasonNumber

        // Filter episodes for the selected season
        allEpisodes = ArrayList()
        // Episodes are taken from EpisodeCache, not from the list passed to applyEpisodeList, so
        // the filter only sees what that cache holds. If the cache is null, the season list stays
        // empty and no adapter is set.
        allEpisodes = EpisodeCache.episodes
        seasonEpisodes.clear()
        // Example: with cached episodes in seasons 1, 1, 2 and seasonNumber 1, the first two go
        // into seasonEpisodes in cache order.
        allEpisodes?.let { episodes ->
            for (episode in episodes) {
                if (episode.season == seasonNumber)
                    seasonEpisodes.add(episode)
            }
        }

        val finalList = seasonEpisodes

        // Disable nested scrolling and pick the list orientation
        ViewCompat.setNestedScrollingEnabled(
            getCachedView(R.id.recyclerView) as RecyclerView,
            false
        )

        // On TV the episodes scroll horizontally with a fixed size; elsewhere RecyclerViewUtils
        // sets the linear layout manager.
        val isAndroidTV = AppUtils.isTv(this)

        if (isAndroidTV) {
            val layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.layoutManager = layoutManager
            (getCachedView(R.id.recyclerView) as RecyclerView).isNestedScrollingEnabled = false
            (getCachedView(R.id.recyclerView) as RecyclerView).setHasFixedSize(true)
        } else {
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.let {
                RecyclerViewUtils.setLinearLayoutManager(1, false, it)
            }
        }

        // Set adapter
        if (!finalList.isNullOrEmpty()) {
            // Besides the episode list, the adapter receives the backdrop URLs and the series
            // model. A season with no episodes leaves the RecyclerView's current adapter in place.
            val adapter =
                EpisodeAdapter(
                    finalList,
                    this,
                    backdropUrls,
                    streamData
                )

            // This season's first episode becomes the selection only when nothing is selected yet;
            // switching seasons later leaves the earlier choice in place.
            if (selectedEpisode == null) {
                selectedEpisode = finalList[0]
                loadEpisodeTitle()
            }
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.adapter = adapter
        }

        (getCachedView(R.id.ll_play) as? LinearLayout)?.requestFocus()
        (getCachedView(R.id.ll_play) as? LinearLayout)?.requestFocusFromTouch()

        if (isFirst) {
            (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.requestFocus()
        } else {
            (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.requestFocus()
            (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.requestFocusFromTouch()
        }
    }

    /**
     * Shows the selected episode's title with every occurrence of the series name removed. For a
     * series "Show", the title "Show S01E02" becomes " S01E02". Nothing changes while no episode
     * is selected.
     */
    fun loadEpisodeTitle() {
        if (selectedEpisode != null) {
            var title = selectedEpisode?.title ?: ""

            if (streamData != null) {
                if (title.contains(streamData?.name ?: "")) {
                    title = title.replace(streamData?.name.toString(), "")
                }
            }
            (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.text = title
        }
    }

    /**
     * Dispatches clicks by view id; several ids share the play action and the season-picker
     * action.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.viewPager, R.id.tvCurrentEpisodeName, R.id.rl_videolayout, R.id.ll_play, R.id.iv_play -> {
                // Playback starts only when the current season has episodes; the selected episode
                // and the whole season list go to the player.
                if (!seasonEpisodes.isNullOrEmpty()) {
                    PlayerLauncher.playEpisode(
                        this, selectedEpisode,
                        seasonEpisodes, streamData
                    )
                }
            }

            R.id.ll_add_playlist -> {
                // A null series model returns from onClick before the dialog opens.
                PlaylistDialogs.showAddToPlaylistDialog(
                    this,
                    streamData ?: return,
                    NoOpCallback()
                )
            }

            // Opens a full-screen season picker built from seasonNumbers and the current season.
            // The dialog is shown only while the activity is not finishing, and any failure while
            // building it is printed and ignored.
            R.id.tv_season_title, R.id.iv_down, R.id.ll_season_title,
            R.id.ll_season_focus -> {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.clearFocus()
                if (seasonNumbers.isNotEmpty()) {
                    // This local points to the same list object as the field, while the selected
                    // season is copied as an Int when the dialog opens.
                    val finalSeasonNumbers: ArrayList<Int> = seasonNumbers
                    val finalSelectedSeasonNumber: Int = selectedSeason
                    try {
                        val dialog = DialogUtils.createDialog(
                            this,
                            R.layout.show_category_dialog
                        )
                        val ivClose =
                            dialog.findViewById<ImageView>(R.id.ivCancel)
                        val rvCategory = dialog.findViewById<RecyclerView>(R.id.recyclerView)

                        rvCategory?.layoutManager =
                            LinearLayoutManager(
                                this, LinearLayoutManager.VERTICAL, false
                            )

                        val seasonAdapter = SeasonAdapter(
                            finalSeasonNumbers,
                            finalSelectedSeasonNumber,
                            this,
                            DialogDismisser(dialog)
                        )
                        rvCategory?.adapter = seasonAdapter

                        ivClose.setOnClickListener(DismissListener(dialog, 4))
                        dialog.window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        dialog.window?.setBackgroundDrawable(
                            ColorDrawable(
                                ContextCompat.getColor(
                                    this,
                                    R.color.colorOverlay
                                )
                            )
                        )
                        if (!isFinishing) dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            R.id.ll_heart_favourite -> {
                // Adding and removing both run through StreamMenuHelper, which reports the
                // resulting state; the callback stores that state and redraws the heart.
                if (!isFavourite) {
                    // Add to favorites
                    StreamMenuHelper.addToFavourites(
                        this, streamData,
                        object : FavouriteToggleCallback {
                            override fun onResult(
                                isFav: Boolean,
                            ) {
                                isFavourite = isFav
                                updateFavoriteIcon()
                            }
                        }
                    )
                } else {
                    StreamMenuHelper.removeFromFavourites(
                        this@SeriesDetailActivity,
                        streamData, "favourite",
                        object : FavouriteToggleCallback {
                            override fun onResult(
                                isFav: Boolean,
                            ) {
                                // The remove path redraws the icon from the reported value before
                                // storing it, which matches what updateFavoriteIcon does on the
                                // add path.
                                AppUtils.setFavouriteIcon(
                                    getCachedView(R.id.iv_favourite_heart) as? ImageView,
                                    isFav
                                )
                                isFavourite = isFav
                            }
                        }
                    )
                }
            }

            R.id.ivBack -> {
                onBackPressed()
            }

            // The trailer value goes unchanged to YouTubePlayerActivity under the key
            // "youtube_trailer"; a missing value only shows a toast.
            R.id.ll_watch_tailler -> {
                val trailerUrl = streamData?.youtubeTrailer
                if (trailerUrl.isNullOrEmpty()) {
                    ToastUtils.show(getString(R.string.no_trailer), 3000, 3)
                } else {
                    val intent =
                        Intent(
                            this, YouTubePlayerActivity::class.java
                        )
                    intent.putExtra("youtube_trailer", trailerUrl)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Clearing EpisodeCache before leaving means a later detail screen cannot reuse these
     * episodes. Through the empty-cache check in onCreate, that screen requests its own.
     */
    override fun onBackPressed() {
        EpisodeCache.episodes = null
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Passes each new orientation to AppUtils.handleOrientation after the framework's default
     * handling.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.handleOrientation(newConfig.orientation, this)
    }
}
