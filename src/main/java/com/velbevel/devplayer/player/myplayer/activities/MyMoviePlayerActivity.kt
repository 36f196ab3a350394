/*
 * Plays on-demand video (movies, series episodes, playlists and timeshift URLs) through an
 * IJK-based player view and drives its on-screen controls from touch clicks and remote-control
 * keys. onCreate picks a content mode from the intent's "type" extra and fills either streamList
 * or episodeList. playStreamById and getCurrentIndex then set currentIndex, and playSelectedItem
 * builds the URL, optionally asks whether to resume, and calls startPlayback. Next/previous move
 * currentIndex with wrap-around and replay through the same path. Progress is written to the
 * database by saveProgress from releasePlayer, gated by isSwitchingStream. Completion marks the
 * item watched and may open the auto-play dialog, whose callbacks come back into onCancel and
 * onAutoPlay.
 */
package com.velbevel.devplayer.player.myplayer.activities

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.core.AppFlags
import app.core.AppUtils
import app.core.PlayerLauncher
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import app.download.ListUtils
import app.download.showIjkTrackDialog
import app.ui2.AutoPlayDialogFragment

import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.vultureplay.R

import java.util.ArrayList

import app.cache.AllMovieCategoryCache
import app.cache.AllSeriesCategoryCache

import state.PlayerState

import tv.danmaku.ijk.media.player.IjkMediaPlayer

import listeners.HomeFragment

import dialogs.DeletionHelper

import playback.PlayerReleaseHelper

import controls.PlayerMediaController

import callbacks.ResumeChoiceCallback

/**
 * The activity serves as its own click listener for every control button, as the HomeFragment
 * callback target (onComplete) and as the listener for the auto-play dialog shown after
 * completion.
 */
class MyMoviePlayerActivity : AppCompatActivity(), View.OnClickListener, HomeFragment,
    AutoPlayDialogFragment.AutoPlayListener {

    /**
     * Playlist used for movies, playlists and "xtream code m3u" series; stays null in timeshift
     * mode.
     */
    internal var streamList: ArrayList<StreamDataModel>? = null
    internal var currentStream: StreamDataModel? = null
    /**
     * Episode playlist, filled only for series when the login type is not "xtream code m3u".
     */
    internal var episodeList: List<EpisodeSeasonModel>? = null
    internal var currentEpisode: EpisodeSeasonModel? = null
    /**
     * Position in streamList or episodeList, whichever the current mode uses; next/prev wrap it at
     * both ends.
     */
    internal var currentIndex = DEFAULT_INDEX

    internal var titleView: TextView? = null
    private var controlsLayout: RelativeLayout? = null
    internal var seekBar: SeekBar? = null

    /**
     * Every handler runs on the main looper; releasePlayer(true) clears all seven so no delayed
     * hide, seek or retry fires after the activity is gone.
     */
    private var mainHandler: Handler? = null
    private var hideHandler: Handler? = null
    private var progressHandler: Handler? = null
    private var retryHandler: Handler? = null
    private var saveHandler: Handler? = null
    private var clickHandler: Handler? = null
    private var seekOverlayHandler: Handler? = null

    internal var playerView: IJKPlayerVOD? = null
    /**
     * Caches resolved views by resource id so the many repeated findCachedView lookups do not walk
     * the layout again.
     */
    private val viewCache = mutableMapOf<Int, View>()


    /**
     * Only non-null lookups are cached, so an id missing from the layout is searched again on
     * every call rather than remembered as absent.
     */
    private fun findCachedView(id: Int): View? {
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
     * Copied into the player on each startPlayback and onResume; no code in this class reassigns
     * it.
     */
    private var playWhenReady = true
    private var contentType: String = "movie"
    /**
     * True until playSelectedItem starts an item and again after onComplete; while true,
     * saveProgress writes nothing, so a finished item's watched state is not overwritten by its
     * final position on release.
     */
    private var isSwitchingStream = true
    /**
     * Set false in onPause and true in onPostResume; onComplete shows the auto-play dialog only
     * while this is true, since fragment transactions are not allowed once state may have been
     * saved.
     */
    private var isResumed: Boolean = true
    /**
     * Seek amount in milliseconds that builds up across quick rewind/forward presses before seekBy
     * applies it.
     */
    private var seekOffset = 0

    // The names DispatchTask's seek task reads
    val seekOffsetMs: Int get() = seekOffset
    val uiHandler: Handler? get() = mainHandler

    /**
     * Sets up views, handlers, native IJK libraries and click listeners, then branches on the
     * "type" extra to load the playlist and start the first item. Several branches back out with
     * hideControls plus onBackPressed when the intent lacks a model or list.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stream_player_ijk_activity)

        AppFlags.isPlayerClosed = false
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)

        mainHandler = Handler(Looper.getMainLooper())
        hideHandler = Handler(Looper.getMainLooper())
        progressHandler = Handler(Looper.getMainLooper())
        retryHandler = Handler(Looper.getMainLooper())
        saveHandler = Handler(Looper.getMainLooper())
        seekOverlayHandler = Handler(Looper.getMainLooper())
        clickHandler = Handler(Looper.getMainLooper())

        playerView = findViewById(R.id.video_view)
        seekBar = findViewById(R.id.vlcSeekbar)
        titleView = findViewById(R.id.txtDisplay)
        controlsLayout = findViewById(R.id.controls)

        // The controller gets attached before setupControls so the player view already has it when
        // the seek bar and title are wired in.
        val controller = PlayerMediaController(this, false)
        playerView?.setMediaController(controller)

        playerView?.let { it.setupControls(this, it, seekBar, titleView, this) }
        // Native loading failures are only logged; playback calls made later still go to the
        // player view.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each listed control routes into onClick; none of these views are required to exist,
        // since the safe call skips missing ids.
        findCachedView(R.id.exo_next)?.setOnClickListener(this)
        findCachedView(R.id.exo_prev)?.setOnClickListener(this)
        findCachedView(R.id.exo_play)?.setOnClickListener(this)
        findCachedView(R.id.exo_pause)?.setOnClickListener(this)
        findCachedView(R.id.btn_aspect_ratio)?.setOnClickListener(this)
        findCachedView(R.id.btn_list)?.setOnClickListener(this)
        findCachedView(R.id.exo_subtitle)?.setOnClickListener(this)
        findCachedView(R.id.exo_info)?.setOnClickListener(this)
        findCachedView(R.id.vlc_exo_audio)?.setOnClickListener(this)
        findCachedView(R.id.exo_ffwd)?.setOnClickListener(this)
        findCachedView(R.id.exo_rew)?.setOnClickListener(this)
        findCachedView(R.id.exo_decoder_hw)?.setOnClickListener(this)
        findCachedView(R.id.exo_decoder_sw)?.setOnClickListener(this)
        findCachedView(R.id.btn_settings)?.setOnClickListener(this)
        (findCachedView(R.id.ll_seekbar_time) as? LinearLayout)?.visibility = View.VISIBLE
        (findCachedView(R.id.btn_channel_menu) as? ImageView)?.visibility = View.GONE
        (findCachedView(R.id.ll_liveProgress) as? LinearLayout)?.visibility = View.GONE

        // Despite the name, this is the stored decoder choice: true shows the hw label, false the
        // sw label; tapping the visible label switches to the other mode in onClick.
        var index = AppPreferences.prefs?.getBoolean(
            "decoder", true
        ) ?: true
        if (index) {
            (findCachedView(R.id.exo_decoder_hw) as TextView).visibility = View.VISIBLE
            (findCachedView(R.id.exo_decoder_sw) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.exo_decoder_hw) as TextView).visibility = View.GONE
            (findCachedView(R.id.exo_decoder_sw) as TextView).visibility = View.VISIBLE
        }
        (findCachedView(R.id.tvDateTime) as? TextView)?.text = AppUtils.currentTimeString()

        // Defaults to "movie" when the extra is absent; the when below treats any type other than
        // the series and timeshift values like a movie or playlist.
        contentType = intent?.getStringExtra("type") ?: "movie"

        when (contentType) {
            "series", "recent_watch_series" -> {
                val loginType = AppPreferences.prefs?.getString(
                    "login_type", "xtream code api"
                ) ?: "xtream code api"
                // For m3u logins a series is handled as a flat stream list from the same category,
                // keyed by the model's parentId.
                if (loginType == "xtream code m3u") {
                    currentStream = intent.getParcelableExtra("model")
                    if (currentStream == null) {
                        hideControls()
                        onBackPressed()
                        return
                    }

                    streamList = ArrayList()
                    streamList = FavouriteStore(this).getStreamsByCategory(
                        currentStream!!.parentId, contentType, currentStream?.type
                    )

                    // When the category lookup returns nothing, the list falls back to just the
                    // launched stream so next/prev still have an item to wrap onto.
                    if (streamList!!.isEmpty()) {
                        streamList = ArrayList()
                        streamList!!.add(currentStream!!)
                    }
                    currentStream?.let { stream ->
                        PlayerState.instance().type = stream.type

                        if (stream.isValid()) {
                            playStreamById(stream.streamId)
                        }
                    }
                } else {
                    // Normalized so every later check of contentType == "series" sees this mode,
                    // including when launched as "recent_watch_series".
                    contentType = "series"
                    currentEpisode = intent.getParcelableExtra("episode_model")
                    currentStream = intent.getParcelableExtra("model")
                    episodeList = intent.getParcelableArrayListExtra<EpisodeSeasonModel>("episode_list")

                    // Episode ids are passed as strings because getCurrentIndex compares
                    // episodeId.toString() against its argument.
                    if (episodeList.isNullOrEmpty()) {
                        hideControls()
                        onBackPressed()
                    }
                    if (currentEpisode == null) {
                        hideControls()
                        onBackPressed()
                    } else {
                        playStreamById(currentEpisode?.episodeId.toString())
                    }
                }
            }

            "timeshift" -> {
                // Timeshift plays a single URL directly: no list is loaded, next/prev are hidden
                // and only rewind/forward stay, and playback starts at position 0.
                val url = intent?.getStringExtra("url")
                val title = intent.getStringExtra("title")
                setTitleText(title ?: "")
                (findCachedView(R.id.exo_next) as? ImageView)?.visibility = View.GONE
                (findCachedView(R.id.exo_prev) as? ImageView)?.visibility = View.GONE
                (findCachedView(R.id.exo_rew) as? ImageView)?.visibility = View.VISIBLE
                (findCachedView(R.id.exo_ffwd) as? ImageView)?.visibility = View.VISIBLE

                if (!url.isNullOrEmpty()) {
                    startPlayback(url, 0L)
                }
            }

            else -> {
                // Movie and playlist mode; a missing model closes the activity immediately.
                currentStream = intent.getParcelableExtra("model")
                if (currentStream == null) {
                    hideControls()
                    onBackPressed()
                    finish()
                    return
                }
                streamList = ArrayList()
                // The category id "-3" is kept as passed; otherwise playlists use the stream's
                // categoryId (or "-1") and other types use its parentId.
                var categoryId = intent?.getStringExtra("category_id")
                if (!(categoryId == "-3")) {
                    categoryId = if (contentType == "playlist") {
                        currentStream?.categoryId ?: "-1"
                    } else {
                        currentStream?.parentId
                    }
                }
                // A recent-watch movie type is mapped to "movie" both for the database query and
                // for contentType, so later branches and watched-marking use the movie value.
                var type = contentType
                if (type == "recent_watch_series" || type == "recent_watch_movie") {
                    type = "movie"
                    contentType = type
                }
                streamList = FavouriteStore(this).getStreamsByCategory(
                    categoryId, type, currentStream?.type
                )


                if (streamList!!.isEmpty()) {
                    streamList = ArrayList()
                    streamList!!.add(currentStream!!)
                }
                currentStream?.let { stream ->
                    if (stream.isValid()) {
                        playStreamById(stream.streamId)
                    }
                }
            }
        }
    }

    /**
     * Called by the auto-play dialog; simulates a tap on next, so the onClick next branch releases
     * the current item and plays the following one.
     */
    override fun onCancel() {
        val nextButton = findCachedView(R.id.exo_next) as? ImageView

        nextButton?.performClick()
    }


    /**
     * The other auto-play dialog outcome: flags the player as closed and leaves the activity.
     */
    override fun onAutoPlay() {
        AppFlags.isPlayerClosed = true
        onBackPressed()
        finish()
    }

    /**
     * Stops playback and, unless a stream switch is in progress, saves the current position first.
     * fullRelease also clears every handler; next/prev pass false and clear only mainHandler
     * themselves. Any exception during release is logged and swallowed.
     */
    private fun releasePlayer(fullRelease: Boolean) {
        if (fullRelease) {
            mainHandler?.removeCallbacksAndMessages(null)
            hideHandler?.removeCallbacksAndMessages(null)
            progressHandler?.removeCallbacksAndMessages(null)
            retryHandler?.removeCallbacksAndMessages(null)
            saveHandler?.removeCallbacksAndMessages(null)
            seekOverlayHandler?.removeCallbacksAndMessages(null)
            clickHandler?.removeCallbacksAndMessages(null)
        }

        try {
            playerView?.let {
                // Position is read before reset/release because the player no longer reports it
                // afterwards.
                if (!isSwitchingStream) {
                    val position = AppUtils.toLong(it.currentPosition)
                    saveProgress(position)
                }

                // A running player is reset and released here; a stopped one instead has its
                // pending seek callbacks dropped and its mediaPlayer handed to
                // PlayerReleaseHelper.
                if (!it.isStopped) {
                    it.reset()
                    it.release(true)
                    PlayerReleaseHelper.release(null)
                } else {
                    // A retry that a failed stream left pending must not reopen it.
                    it.seekHandler.removeCallbacksAndMessages(null)
                    PlayerReleaseHelper.release(it.mediaPlayer)
                }
                // Pairs with native_profileBegin in onCreate.
                IjkMediaPlayer.native_profileEnd()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the controls after 7000 ms; callers cancel first, so at most one pending hide stays
     * queued.
     */
    private fun scheduleAutoHide() {
        hideHandler?.postDelayed({ hideControls() }, 7000)
    }


    /**
     * Every control restarts the 7-second auto-hide except the decoder and info buttons; next/prev
     * release the current item and move currentIndex with wrap-around before playSelectedItem
     * starts the new one.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.btn_aspect_ratio -> {
                cancelAutoHide()
                scheduleAutoHide()

                val player = playerView ?: return
                player.toggleAspectRatio()
            }

            R.id.btn_settings -> {
                cancelAutoHide()
                scheduleAutoHide()

                val player = playerView ?: return
                showIjkTrackDialog(this, player)
            }

            // Switching from hardware to software: stores the current position under "seekTime",
            // sets "decoder" to false and re-prepares the same video so the new choice takes
            // effect.
            R.id.exo_decoder_hw -> {
                (findCachedView(R.id.exo_decoder_sw) as? TextView)?.visibility = View.VISIBLE
                (findCachedView(R.id.exo_decoder_hw) as? TextView)?.visibility = View.GONE

                if (playerView != null) {
                    (findCachedView(R.id.exo_decoder_sw) as? TextView)?.requestFocus()

                    savePlaybackPosition()
                    AppPreferences.editor?.putBoolean("decoder", false)
                    AppPreferences.editor?.apply()

                    playerView?.prepare()

                    playerView?.start()


                }
            }

            // Mirror of the hw branch: stores the position and sets "decoder" back to true before
            // re-preparing.
            R.id.exo_decoder_sw -> {
                (findCachedView(R.id.exo_decoder_hw) as? TextView)?.visibility = View.VISIBLE
                (findCachedView(R.id.exo_decoder_sw) as? TextView)?.visibility = View.GONE

                if (playerView != null) {
                    (findCachedView(R.id.exo_decoder_hw) as? TextView)?.requestFocus()

                    savePlaybackPosition()

                    AppPreferences.editor?.putBoolean("decoder", true)
                    AppPreferences.editor?.apply()

                    playerView?.prepare()

                    playerView?.start()


                }
            }

            R.id.exo_info -> {
                val player = playerView ?: return
                player.showInfo()
            }


            // Rewind and fast-forward step by 10 seconds each; repeated taps add up in seekOffset
            // before one seek is applied.
            R.id.exo_rew -> {


                cancelAutoHide()
                scheduleAutoHide()
                seekBy(
                    forward = false,
                    large = false
                )
            }

            R.id.exo_ffwd -> {

                cancelAutoHide()
                scheduleAutoHide()
                seekBy(
                    forward = true,
                    large = false
                )
            }


            R.id.exo_next -> {

                cancelAutoHide()
                scheduleAutoHide()
                findCachedView(R.id.exo_next)?.requestFocus()

                // false keeps the other handlers but still saves progress when isSwitchingStream
                // is false, so leaving an item mid-way records its position.
                releasePlayer(false)
                // Drops tasks posted through uiHandler so nothing queued for the old item runs
                // against the next one.
                mainHandler?.removeCallbacksAndMessages(null)
                // The index wraps to 0 past the last item; for example with 5 episodes, index 4
                // becomes 0 and index 2 becomes 3.
                if (contentType == "series") {
                    val type =
                        AppPreferences.prefs?.getString("login_type", "xtream code api")
                            ?: "xtream code api"
                    if (type == "xtream code m3u") {
                        if (!streamList.isNullOrEmpty()) {
                            if (currentIndex == ListUtils.indexFromEnd(streamList, 1)) {
                                currentIndex = 0
                            } else {
                                currentIndex += 1
                            }
                        }
                    } else {
                        // Non-m3u series step through episodeList instead of streamList, so
                        // currentIndex counts episodes here.
                        if (!episodeList.isNullOrEmpty()) {
                            if (currentIndex == episodeList!!.size - 1) {
                                currentIndex = 0
                            } else {
                                currentIndex += 1
                            }
                        }
                    }

                } else {
                    if (!streamList.isNullOrEmpty()) {
                        if (currentIndex == ListUtils.indexFromEnd(streamList, 1)) {
                            currentIndex = 0
                        } else {
                            currentIndex += 1
                        }
                    }
                }
                playSelectedItem()

            }

            // Previous wraps the other way: index 0 jumps to size - 1, for example 0 becomes 4 in
            // a 5-item list.
            R.id.exo_prev -> {

                cancelAutoHide()
                scheduleAutoHide()
                findCachedView(R.id.exo_prev)?.requestFocus()
                releasePlayer(false)
                mainHandler?.removeCallbacksAndMessages(null)

                if (contentType == "series") {
                    val type =
                        AppPreferences.prefs?.getString("login_type", "xtream code api")
                            ?: "xtream code api"
                    if (type == "xtream code m3u") {
                        if (currentIndex == 0) {
                            currentIndex = streamList!!.size - 1
                        } else {
                            currentIndex -= 1
                        }
                    } else {
                        if (currentIndex == 0) {
                            currentIndex = episodeList!!.size - 1
                        } else {
                            currentIndex -= 1
                        }
                    }

                } else {
                    if (currentIndex == 0) {
                        currentIndex = streamList!!.size - 1
                    } else {
                        currentIndex -= 1
                    }
                }
                playSelectedItem()

            }


            // Play and pause swap which of the two buttons is visible and move focus onto the one
            // now shown, so the remote's center key toggles back.
            R.id.exo_play -> {
                showControlsAndResetTimer()
                playerView?.start()
                showPauseButton()
                findCachedView(R.id.exo_pause)?.requestFocus()
            }

            R.id.exo_pause -> {
                showControlsAndResetTimer()
                playerView?.pause()
                showPlayButton()
                findCachedView(R.id.exo_play)?.requestFocus()
            }

        }
    }

    /**
     * Stores the current position in preferences under "seekTime" before a decoder switch
     * re-prepares the player.
     */
    private fun savePlaybackPosition() {
        playerView?.let { player ->
            val position = AppUtils.toLong(player.currentPosition)
            AppPreferences.editor?.putLong("seekTime", position)
            AppPreferences.editor?.apply()
        }
    }

    /**
     * Points the player at url and starts it. progress is passed to the player's seek bar position
     * and progress flag, while seekWhenPrepared is cleared to 0. Every call resets and prepares
     * afresh, and retryCount goes back to 0 for the new source.
     */
    private fun startPlayback(url: String, progress: Long) {

        playerView?.let {
            // Only a positive saved position marks the start as a resume; 0, which the resume
            // dialog's first option passes, starts from the beginning.
            if (progress > 0) {
                it.setProgress(true)
            } else it.setProgress(false)
            it.setCurrentPositionSeekbar(progress.toInt())
            // Clears seeks still queued for the previous source so they do not land on the new
            // one.
            it.seekHandler?.removeCallbacksAndMessages(null)

            val uri = Uri.parse(url)
            // Copies the activity's field into the player's isPlayWhenReady.
            val playWhenReady = playWhenReady

            it.videoUri = uri
            it.seekWhenPrepared = 0
            it.isPlayWhenReady = playWhenReady
            it.streamType = "movie"
            it.reset()
            it.prepare()
            it.requestLayout()
            it.invalidate()
            // The retry counter is reset after preparing, so failures of the old URL do not count
            // against this one.
            it.retryCount = 0
            it.start()
        }
    }

    /**
     * Adds a 10-second step, or 200 seconds for large steps (DPAD left/right with hidden
     * controls), to seekOffset and shows it in the overlay. The seek itself is debounced: each
     * call cancels the pending one, so only the last press, followed by one second of quiet,
     * applies the total.
     */
    private fun seekBy(forward: Boolean, large: Boolean) {

        val controller = playerView ?: return

        seekOverlayHandler?.removeCallbacksAndMessages(null)

        // Example: three quick forward taps give 3 x 10 x 1000 = 30000 ms and the label "+30s";
        // one large back step gives -200000 and "-200s".
        val stepSec = if (large) 200 else 10
        if (forward) {
            seekOffset += stepSec * 1000
        } else {
            seekOffset -= stepSec * 1000
        }

        // Negative values already carry their minus sign, so only positive ones get a "+" prefix;
        // a net zero shows "0s".
        val label = if (seekOffset > 0) "+${seekOffset / 1000}s" else "${seekOffset / 1000}s"
        findCachedView(R.id.tv_seek_overlay)?.let { (it as? TextView)?.text = label }
        findCachedView(R.id.ll_seek_overlay)?.let { (it as? LinearLayout)?.visibility = View.VISIBLE }

        // Apply the accumulated offset once the user stops pressing for a second
        seekOverlayHandler?.postDelayed({
            // Target is current position plus the summed offset, clamped at 0, so rewinding 200 s
            // from 50 s seeks to 0.
            val current = AppUtils.toLong(controller.currentPosition)
            val target = (current + seekOffset).coerceAtLeast(0L)
            controller.seekTo(target.toInt())
            findCachedView(R.id.ll_seek_overlay)?.let { (it as? LinearLayout)?.visibility = View.GONE }
            // Reset after applying so the next burst of presses starts counting from zero.
            seekOffset = 0
        }, 1000)
    }


    /**
     * Records the position either as movie-style stream progress or as episode progress plus the
     * series' last watched episode and season. Positions of 100 or less are skipped, as is any
     * call while a switch is in progress.
     */
    private fun saveProgress(position: Long) {

        if (isSwitchingStream) return

        if (position <= 100) return

        val stream = currentStream

        if (stream != null) {
            val isXtream =
                (AppPreferences.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api") == "xtream code m3u"
            // Movies and every m3u stream take this branch and return; non-m3u series fall through
            // to the episode branch below.
            if (stream.type == "movie" || isXtream) {

                // Flags recent movies as changed and nulls the cached category so the next read
                // reloads them.
                AppFlags.recentMoviesChanged = true
                AllMovieCategoryCache.items = null

                if (DatabaseHelper(this).exists(stream.streamId, stream.type)) {
                    DatabaseHelper(this).updateStreamProgress(stream.streamId, position)
                } else {
                    stream.progress = position.toString()
                    DatabaseHelper(this).saveStream(stream, "movie")
                }
                return
            }
        }

        // Saves the episode's progress, then links the series row to that episode and season so
        // the series can be resumed there.
        val episode = currentEpisode
        if (episode != null) {
            if (DatabaseHelper(this).episodeExists(episode.episodeId)) {
                DatabaseHelper(this).updateEpisodeProgress(episode.episodeId, position)
            } else {
                episode.progress = position
                DatabaseHelper(this).saveEpisode(episode)
            }
            // The launching series model carries lastEpisodeId and lastSeason; missing values are
            // stored as 0.
            currentStream?.let {
                it.lastEpisodeId = episode.episodeId ?: 0
                it.lastSeason = episode.season ?: 0
                AllSeriesCategoryCache.items = null
                if (DatabaseHelper.instance().exists(it.seriesId, "series")) {
                    DatabaseHelper.instance().updateSeriesProgress(
                        episode.episodeId ?: 0,
                        episode.season ?: 0,
                        it.seriesId
                    )
                } else {
                    DatabaseHelper.instance().saveStream(it, "series")
                }
            }
        }

    }


    /**
     * Plays the item at currentIndex in whichever list the mode uses. If the database already has
     * an entry and "resumeEnable" is not false, showResumeDialog asks how to start; otherwise
     * playback begins at the stored position or at 0. Any exception is logged and playback is
     * skipped.
     */
    fun playSelectedItem() {
        try {
            // Cleared here so that releasing this item later saves its progress.
            isSwitchingStream = false

            if (contentType == "series") {

                val type =
                    AppPreferences.prefs?.getString("login_type", "xtream code api")
                        ?: "xtream code api"
                // For m3u series the streamId itself is used as the URL, not a URL built by
                // PlayerLauncher.
                if (type == "xtream code m3u") {
                    if (!streamList.isNullOrEmpty()) {
                        val stream = streamList!![currentIndex]
                        currentStream = stream
                        setTitleText(stream.title)

                        val currentUrl = stream.streamId ?: ""
                        val isAvailable = DatabaseHelper(this).exists(stream.streamId, stream.type)
                        if (isAvailable) {
                            val progress = DatabaseHelper(this).getStreamProgress(currentStream?.streamId)
                            if (stream.isValid()) {
                                // A missing preference counts as enabled, since only an explicit
                                // false skips the dialog.
                                if (AppPreferences.prefs?.getBoolean("resumeEnable", true) != false) {
                                    showResumeDialog(stream.title, progress, currentUrl)
                                } else {
                                    startPlayback(currentUrl, progress)
                                }
                            }
                        } else {
                            if (stream.isValid()) {
                                startPlayback(currentUrl, 0)
                            }
                        }

                    }
                } else {
                    // Episode mode builds the URL from the episode and reads progress by
                    // episodeId.
                    if (!episodeList.isNullOrEmpty()) {
                        val episode = episodeList!![currentIndex]
                        currentEpisode = episode
                        setTitleText(episode.title)
                        val streamUrl = PlayerLauncher.buildEpisodeUrl(currentEpisode)
                        val isAvailable = DatabaseHelper(this).episodeExists(currentEpisode?.episodeId)
                        if (isAvailable) {
                            val progress =
                                DatabaseHelper(this).getEpisodeProgress(currentEpisode?.episodeId)
                            if (AppPreferences.prefs?.getBoolean("resumeEnable", true) != false) {
                                showResumeDialog(episode.title, progress, streamUrl)
                            } else {
                                startPlayback(streamUrl, progress)
                            }
                        } else {
                            startPlayback(streamUrl, 0)
                        }

                    }
                }
            } else {
                // Movies and playlists build the URL from the stream model and look up progress by
                // streamId and type.
                if (!streamList.isNullOrEmpty()) {
                    val stream = streamList!![currentIndex]
                    currentStream = stream
                    setTitleText(stream.title)
                    val streamUrl = PlayerLauncher.buildStreamUrl(currentStream)
                    val isAvailable = DatabaseHelper(this).exists(stream.streamId, stream.type)
                    if (isAvailable) {
                        val progress = DatabaseHelper(this).getStreamProgress(stream.streamId)
                        if (stream.isValid()) {
                            if (AppPreferences.prefs?.getBoolean("resumeEnable", true) != false) {
                                showResumeDialog(stream.title, progress, streamUrl)
                            } else {
                                startPlayback(streamUrl, progress)
                            }
                        }
                    } else {
                        startPlayback(streamUrl, 0)
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empty or null titles leave the previous title on screen.
     */
    private fun setTitleText(title: String?) {
        val isEmpty = title.isNullOrEmpty()
        if (!isEmpty) (findCachedView(R.id.exo_title) as? TextView)?.text = title
    }


    /**
     * Called when playback finishes: marks the item watched (or resets episode progress to 0 for
     * non-m3u series), then may offer the next item. The next title wraps like the next button, so
     * after the last item the dialog names the first one.
     */
    override fun onComplete() {
        // Set before anything else so a release during the dialog does not save the finished
        // item's end position.
        isSwitchingStream = true
        if (contentType == "series") {
            val type =
                AppPreferences.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
            if (type == "xtream code m3u") {
                currentStream?.let {
                    DatabaseHelper(this)
                        .markStreamWatched(it.streamId, contentType)
                }
            } else {
                currentEpisode?.let {
                    DatabaseHelper(this)
                        .updateEpisodeProgress(it.episodeId, 0)
                }
            }
        } else {
            currentStream?.let {
                DatabaseHelper(this)
                    .markStreamWatched(it.streamId, contentType)
            }
        }

        if (AppPreferences.prefs?.getBoolean("auto_play", true) != false) {
            if (!isDestroyed || !isFinishing) {
                // A player already closed by back, destroy or auto-play never gets the dialog.
                if (!AppFlags.isPlayerClosed) {
                    var nextTitle = ""
                    val idx = currentIndex

                    if (contentType == "series") {
                        val type =
                            AppPreferences.prefs?.getString("login_type", "xtream code api")
                                ?: "xtream code api"
                        if (type == "xtream code m3u") {
                            if (!streamList.isNullOrEmpty()) {
                                nextTitle = if (idx == ListUtils.indexFromEnd(streamList, 1)) {
                                    streamList?.get(0)?.title ?: ""
                                } else {
                                    streamList?.get(idx + 1)?.title ?: ""
                                }
                            }
                        } else {
                            if (!episodeList.isNullOrEmpty()) {
                                nextTitle = if (idx == episodeList!!.size - 1) {
                                    episodeList?.get(0)?.title ?: ""
                                } else {
                                    episodeList?.get(idx + 1)?.title ?: ""
                                }
                            }
                        }
                    } else {
                        if (!streamList.isNullOrEmpty()) {
                            nextTitle = if (idx == ListUtils.indexFromEnd(streamList, 1)) {
                                streamList?.get(0)?.title ?: ""
                            } else {
                                streamList?.get(idx + 1)?.title ?: ""
                            }
                        }
                    }

                    try {
                        // Skipped while paused so the transaction is never committed after
                        // onPause; anything else thrown by show is logged.
                        if (isResumed) {
                            val fm: FragmentManager = supportFragmentManager
                            val ft: FragmentTransaction = fm.beginTransaction()
                            // Added to the back stack, so back can pop the dialog.
                            ft.addToBackStack(null)
                            val newFragment = AutoPlayDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("title", nextTitle)
                            newFragment.arguments = bundle
                            newFragment.show(ft, "dialog")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Only hides the layout; pending auto-hide callbacks are left as they are.
     */
    private fun hideControls() {
        controlsLayout?.visibility = View.GONE
    }


    /**
     * The first back press only hides visible controls; the next one leaves, marks the player
     * closed and does a full release.
     */
    override fun onBackPressed() {
        if (controlsLayout != null && controlsLayout?.visibility == View.VISIBLE) {
            hideControls()
        } else {
            super.onBackPressed()
            AppFlags.isPlayerClosed = true
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
            releasePlayer(true)
        }
    }


    /**
     * Cancel first so showing controls restarts the 7-second timer instead of adding a second
     * pending hide.
     */
    private fun showControlsAndResetTimer() {
        cancelAutoHide()
        showControlsAndFocus()
        scheduleAutoHide()
    }

    /**
     * Focus goes to whichever of pause or play is visible, so the center key acts on the current
     * state; the clock text refreshes each time.
     */
    private fun showControlsAndFocus() {
        controlsLayout?.visibility = View.VISIBLE
        if ((findCachedView(R.id.exo_pause) != null)) {
            if (findCachedView(R.id.exo_pause)?.visibility == View.VISIBLE) {
                findCachedView(R.id.exo_pause)?.isFocusable = true
                findCachedView(R.id.exo_pause)?.requestFocus()
            } else {
                findCachedView(R.id.exo_play)?.isFocusable = true
                findCachedView(R.id.exo_play)?.requestFocus()
            }
        } else {
            findCachedView(R.id.exo_play)?.isFocusable = true
            findCachedView(R.id.exo_play)?.requestFocus()
        }
        (findCachedView(R.id.tvDateTime) as? TextView)?.text = AppUtils.currentTimeString()
    }

    private fun cancelAutoHide() {
        hideHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Shows pause while playing; showPlayButton is the opposite state.
     */
    private fun showPauseButton() {
        (findCachedView(R.id.exo_play) as? ImageView)?.visibility = View.GONE
        (findCachedView(R.id.exo_pause) as? ImageView)?.visibility = View.VISIBLE
    }

    fun showPlayButton() {
        (findCachedView(R.id.exo_pause) as? ImageView)?.visibility = View.GONE
        (findCachedView(R.id.exo_play) as? ImageView)?.visibility = View.VISIBLE
    }

    /**
     * Linear search for streamId in the list of the current mode; returns 0 when nothing matches,
     * so an unknown id starts playback at the first item.
     */
    fun getCurrentIndex(streamId: String?): Int {
        var index = 0
        if (contentType == "series") {
            val type =
                AppPreferences.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
            if (type == "xtream code m3u") {
                for (i in 0 until streamList!!.size) {
                    if (streamList!![i].streamId == streamId) {
                        index = i
                        break
                    }
                }
            } else {
                for (i in 0 until episodeList!!.size) {
                    // Episode ids are compared as strings, which is why callers pass
                    // episodeId.toString().
                    if (episodeList!![i].episodeId.toString() == streamId) {
                        index = i
                        break
                    }
                }
            }
        } else {
            for (i in 0 until streamList!!.size) {
                if (streamList!![i].streamId == streamId) {
                    index = i
                    break
                }
            }
        }

        return index
    }

    /**
     * Looks up the starting index and plays it, or backs out when the mode's list is null or
     * empty.
     */
    private fun playStreamById(streamId: String?) {
        if (contentType == "series") {
            val type =
                AppPreferences.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
            if (type == "xtream code m3u") {
                if (streamList.isNullOrEmpty()) {
                    hideControls()
                    onBackPressed()
                } else {
                    currentIndex = getCurrentIndex(streamId)
                    playSelectedItem()
                }
            } else {
                if (episodeList.isNullOrEmpty()) {
                    hideControls()
                    onBackPressed()
                } else {
                    currentIndex = getCurrentIndex(streamId)
                    playSelectedItem()
                }
            }
        } else {
            if (streamList.isNullOrEmpty()) {
                hideControls()
                onBackPressed()
            } else {
                currentIndex = getCurrentIndex(streamId)
                playSelectedItem()
            }
        }
    }


    /**
     * Handles keys on release and consumes every listed key so super never sees them; unlisted
     * keys fall through to super.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Only a first, non-repeated press may start playback; a repeated play/pause event always
        // takes the pause branch.
        val isSingleEvent = event.repeatCount == 0
        var handled = false

        when (keyCode) {
            // With controls hidden, left/right seek by 200 seconds; with controls shown they only
            // restart the auto-hide timer.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (controlsLayout?.visibility == View.GONE) {
                    seekBy(
                        forward = false,
                        large = true
                    )
                } else {
                    cancelAutoHide()
                    scheduleAutoHide()
                }
                handled = true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (controlsLayout?.visibility == View.GONE) {
                    seekBy(
                        forward = true,
                        large = true
                    )
                } else {
                    cancelAutoHide()
                    scheduleAutoHide()
                }
                handled = true
            }

            // Toggles: starts when paused, otherwise pauses; either way the controls are shown and
            // the timer restarted.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (isSingleEvent && !playerView!!.isPlaying) {
                    playerView?.start()
                    showPauseButton()
                    findCachedView(R.id.exo_pause)?.requestFocus()
                    showControlsAndResetTimer()
                } else {
                    playerView?.pause()
                    showPlayButton()
                    findCachedView(R.id.exo_play)?.requestFocus()
                    showControlsAndResetTimer()
                }
                handled = true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                if (isSingleEvent && !playerView!!.isPlaying) {
                    playerView?.start()
                    showPauseButton()
                    showControlsAndResetTimer()
                    findCachedView(R.id.exo_pause)?.requestFocus()
                }
                handled = true
            }

            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (isSingleEvent && playerView != null && playerView!!.isPlaying) {
                    playerView?.pause()
                    showPlayButton()
                    showControlsAndResetTimer()
                    findCachedView(R.id.exo_play)?.requestFocus()
                }
                handled = true
            }

            // On release the rewind button is clicked once more; together with the onKeyDown
            // repeats, a hold that sends 3 repeats steps 4 x 10 = 40 seconds.
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> {
                findCachedView(R.id.exo_rew)?.performClick()
                handled = true
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> {
                findCachedView(R.id.exo_ffwd)?.performClick()
                handled = true
            }
        }

        return if (handled) true else super.onKeyUp(keyCode, event)
    }

    /**
     * Back, center/enter and up/down are consumed here on press; rewind/forward only act on
     * auto-repeat while held, and onKeyUp adds the final step.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Routed through onBackPressed so the first press hides the controls instead of
            // leaving.
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return true
            }

            // Center/enter only brings the controls up when hidden; when they are visible the key
            // is still consumed.
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (controlsLayout?.visibility == View.GONE) {
                    showControlsAndResetTimer()
                    if (playerView != null && playerView!!.isPlaying) {
                        findCachedView(R.id.exo_pause)?.requestFocus()
                    } else {
                        findCachedView(R.id.exo_play)?.requestFocus()
                    }
                }
                return true
            }

            // Up/down and channel keys toggle the controls' visibility.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (controlsLayout?.visibility == View.GONE) {
                    showControlsAndResetTimer()
                } else {
                    hideControls()
                }
                return true
            }

            // Repeat count above 0 means the key is being held; the first press is left to
            // onKeyUp.
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> {
                if (event.repeatCount > 0) findCachedView(R.id.exo_rew)?.performClick()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> {
                if (event.repeatCount > 0) findCachedView(R.id.exo_ffwd)?.performClick()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * Reopens the controls with focus, restores the player, re-applies playWhenReady and restarts
     * the auto-hide timer. If the restored player is not playing, the play button is shown.
     */
    override fun onResume() {
        super.onResume()
        AppFlags.isPlayerClosed = false
        showControlsAndFocus()
        // restore is called here and again below before the isPlaying check.
        playerView?.restore()
        playerView?.let { player ->
            if (player.subtitleView != null) {
                player.subtitleView?.visibility = View.VISIBLE
            }
            playerView?.isPlayWhenReady = playWhenReady
        }
        cancelAutoHide()
        scheduleAutoHide()

        playerView?.let {
            it.restore()
            // Keeps the buttons matching a player that did not resume on its own.
            if (!it.isPlaying) {
                findCachedView(R.id.exo_pause)?.visibility = View.GONE
                findCachedView(R.id.exo_play)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Body is empty and does not call super, so this persistable-bundle overload stores nothing.
     */
    override fun onSaveInstanceState(
        outState: Bundle,
        outPersistentState: PersistableBundle
    ) {

    }

    /**
     * Blocks the auto-play dialog until onPostResume sets the flag back.
     */
    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onPostResume() {
        super.onPostResume()
        isResumed = true
    }

    /**
     * Only pauses; the player is released in onDestroy or on back.
     */
    override fun onStop() {
        playerView?.pause()
        super.onStop()
    }

    /**
     * Marks the player closed first so a completion arriving during teardown shows no dialog, then
     * does a full release.
     */
    override fun onDestroy() {
        AppFlags.isPlayerClosed = true
        releasePlayer(true)
        super.onDestroy()
    }

    /**
     * DEFAULT_INDEX is also used as position 0 when the resume dialog chooses to start over.
     */
    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Asks the user how to start an item with saved progress. Choice 1 starts from 0, 2 resumes at
     * progress, 3 leaves through onBackPressed, and any other value does nothing.
     */
    private fun showResumeDialog(title: String?, progress: Long, url: String) {
        DeletionHelper.show(this, title, object : ResumeChoiceCallback {
            override fun onChoice(index: Int) {
                when (index) {
                    1 -> startPlayback(url, DEFAULT_INDEX.toLong())
                    2 -> startPlayback(url, progress)
                    3 -> onBackPressed()
                }
            }
        })

    }
}
