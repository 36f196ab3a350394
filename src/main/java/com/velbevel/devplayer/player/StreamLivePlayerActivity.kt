package com.velbevel.devplayer.player

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelClickListener
import app.core.AppUtils
import app.core.M3uUrlUtil
import app.core.PlayerLauncher
import app.core.PlaylistDialogs
import app.core.ShortEpgLoader
import app.db.AppPreferences
import app.db.LoginPreferences
import app.download.CategorySwitchObserver
import app.download.DownloadManagerProvider
import app.download.EpgListener
import app.download.ExternalEpgLoader
import app.download.LayoutHider
import app.download.LoadCategoriesTask
import app.download.PlayerControlClickListener
import app.download.StreamZapRunnable
import app.download.showPlayerSettingsDialog
import app.factory.ViewModelFactory
import app.listeners.BaseActivity
import app.listeners.CallbackAdapter
import app.listeners.DispatchTask
import app.repository.StreamRepository
import app.ui.ChannelListAdapter
import app.ui2.CategoryDialogFragment
import app.ui2.LivePlayerCallback
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import viewmodels.StreamCatViewModel

/**
 * Live TV player (ExoPlayer). Started with the extras "model" (the channel), "category_id" (its
 * category; the channel's own when absent) and "type" ("live_category" plays the category's first
 * channel instead of "model").
 *
 * On start the live categories are loaded (LoadCategoriesTask / CategorySwitchObserver), the
 * channel's category is selected and its channels become the zapping list, then the channel
 * plays. Channels change through the category dialog (CategoryDialogFragment), the side channel
 * list with its previous/next category arrows, channel up/down, or by typing a channel number.
 * Playback errors are retried up to [maxRetries] times; the current and next programme come from
 * the short EPG of the server or from the imported XMLTV guide.
 */
class StreamLivePlayerActivity : BaseActivity(), View.OnClickListener {

    // Playback
    var player: SimpleExoPlayer? = null
    /**
     * Used by the track dialog. It is null whenever player is null, because releasePlayer clears
     * both.
     */
    var trackSelector: DefaultTrackSelector? = null
    var contentUri: Uri? = null
    /** Set while the screen is stopped, so a pending retry does not start a player. */
    @JvmField var isStopped = false
    /**
     * Counts failures in a row. It is reset on STATE_READY and when a new channel starts.
     */
    @JvmField var retryCount = 0
    /**
     * With retries 3 s apart, a dead channel gives up after five retries, about 15 s of waiting
     * plus load time.
     */
    @JvmField val maxRetries = 5

    // What plays and what zapping steps through
    @JvmField var currentStream: StreamDataModel? = null
    @JvmField var currentCategory: CategoryModel? = null
    /** The channels of the current category: what channel up/down and the side list step through. */
    @JvmField var streamList: ArrayList<StreamDataModel> = ArrayList()
    /** The live categories of the side list, built by LoadCategoriesTask. */
    @JvmField var categoryList: ArrayList<CategoryModel>? = null
    /** Index of [currentCategory] in [categoryList]. */
    @JvmField var categoryIndex = 0
    /** True while a category or its channels are loading; the category arrows wait for it. */
    @JvmField var isCategoryLoading = false
    /** The launch "type" extra. */
    var intentAction: String? = null

    /**
     * Two names for one field each: the same list as categoryList and the same index as
     * categoryIndex.
     */
    var categoriesList: ArrayList<CategoryModel>?
        get() = categoryList
        set(value) { categoryList = value }
    var selectedIndex: Int
        get() = categoryIndex
        set(value) { categoryIndex = value }

    // Dialog channel switch (LivePlayerCallback)
    @JvmField var categoryDialog: CategoryDialogFragment? = null
    var channelHandler: Handler? = null
    var channelRunnable: Runnable? = null
    /** Set when the dialog's pick was the channel already playing: the list is refreshed only. */
    var refreshRequested = false

    // Zapping by number
    @JvmField val zappingChannelNumber = StringBuilder()
    @JvmField var channelNotFoundText = ""
    var channelLockedMessage = ""

    // Seeking inside the live window (DispatchTask applies it, StreamZapRunnable clears it)
    @JvmField var seekOffset = 0
    /**
     * In milliseconds. Three forward presses give 30000, shown as "+30s".
     */
    val seekOffsetMs: Int get() = seekOffset

    // Controls
    @JvmField var isControlsLocked = false

    // EPG
    var epgList: ArrayList<EpgListing> = ArrayList()
    var epgView: View? = null
    var currentProgramNameView: TextView? = null
    var currentProgramTimeView: TextView? = null
    var nextChannelNameView: TextView? = null
    var nextChannelTimeView: TextView? = null

    var uiHandler: Handler? = null
    private var seekHandler: Handler? = null
    private var retryHandler: Handler? = null
    private var zapHandler: Handler? = null
    private var hideHandler: Handler? = null
    private var aspectHandler: Handler? = null
    private val hideControlsTask = Runnable { showControls(false) }
    /**
     * Index into aspectRatioModes; 3 is RESIZE_MODE_FILL.
     */
    private var aspectRatioIndex = 3
    private var viewModel: StreamCatViewModel? = null
    private val loads = CompositeDisposable()
    /**
     * Uses the main dispatcher so the external loader can update views. SupervisorJob keeps one
     * failed load from cancelling the scope. Cancelled in onDestroy.
     */
    private val epgScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> findCachedViewById(R.id.progressBar)?.visibility = View.VISIBLE
                Player.STATE_READY -> {
                    // Only failures in a row count against the retry limit.
                    retryCount = 0
                    findCachedViewById(R.id.progressBar)?.visibility = View.GONE
                }
                // A live stream that ends has dropped, so it is retried like an error.
                Player.STATE_ENDED -> handlePlaybackError()
                else -> {}
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            if (isBehindLiveWindow(error)) {
                // The player fell out of the live window: start again at the live edge.
                player?.seekToDefaultPosition()
                // After an error the player is idle, so it must be prepared again. Seeking alone
                // would not restart playback.
                player?.prepare()
            } else {
                handlePlaybackError()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // BaseActivity keeps FLAG_FULLSCREEN set when this is false.
        statusBarHidden = false
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_live_player)

        channelNotFoundText = getString(R.string.channel_not_found)
        channelLockedMessage = getString(R.string.channel_locked)
        uiHandler = Handler(Looper.getMainLooper())
        seekHandler = Handler(Looper.getMainLooper())
        retryHandler = Handler(Looper.getMainLooper())
        zapHandler = Handler(Looper.getMainLooper())
        hideHandler = Handler(Looper.getMainLooper())
        aspectHandler = Handler(Looper.getMainLooper())

        epgView = findCachedViewById(R.id.ll_EPG)
        currentProgramNameView = findCachedViewById(R.id.tvCurrentProgram) as TextView?
        currentProgramTimeView = findCachedViewById(R.id.textViewStartTime) as TextView?
        nextChannelNameView = findCachedViewById(R.id.tv_next_program) as TextView?
        nextChannelTimeView = findCachedViewById(R.id.tv_next_program_time) as TextView?

        val playerView = findCachedViewById(R.id.playerView) as PlayerView?
        aspectRatioIndex = AppPreferences.prefs?.getInt("aspectratio", 3) ?: 3
        // coerceIn keeps an out-of-range stored index from throwing here. aspectRatioIndex itself
        // keeps the stored value.
        playerView?.resizeMode = aspectRatioModes[aspectRatioIndex.coerceIn(0, aspectRatioModes.size - 1)]
        playerView?.setOnClickListener(this)

        findCachedViewById(R.id.ivLock)?.setOnClickListener(PlayerControlClickListener(this, 0))
        findCachedViewById(R.id.btn_settings)?.setOnClickListener(PlayerControlClickListener(this, 1))
        findCachedViewById(R.id.ivPrev)?.setOnClickListener(PlayerControlClickListener(this, 2))
        findCachedViewById(R.id.ivNext)?.setOnClickListener(PlayerControlClickListener(this, 3))
        findCachedViewById(R.id.ivBack)?.setOnClickListener(PlayerControlClickListener(this, 4))
        // The bar's buttons share ids with the PlayerView's hidden controller, so they are looked
        // up inside the bar.
        val controls = findCachedViewById(R.id.controls)
        for (id in intArrayOf(
            R.id.iv_unlock, R.id.exo_prev, R.id.exo_next, R.id.exo_rew, R.id.exo_ffwd, R.id.btn_list,
            R.id.btn_channel_menu, R.id.exo_info, R.id.btn_player_tracker, R.id.btn_aspect_ratio
        )) {
            (controls?.findViewById<View>(id) ?: findCachedViewById(id))?.setOnClickListener(this)
        }

        // Without a channel there is nothing to play, so the screen closes at once.
        val stream: StreamDataModel? = intent.getParcelableExtra("model")
        if (stream == null) {
            finish()
            return
        }
        currentStream = stream
        // Until the category loads, the zapping list is just this channel, so channel up/down
        // restarts it.
        streamList = arrayListOf(stream)
        intentAction = intent.getStringExtra("type")
        currentCategory = CategoryModel().apply {
            // The category_id extra wins over the channel's own. categoryName stays null until the
            // categories load.
            categoryId = intent.getStringExtra("category_id") ?: stream.categoryId
        }
        showChannelInfo()

        // A refresh asked for by the category dialog reloads the current category's channels.
        viewModel = ViewModelProvider(this, ViewModelFactory(StreamRepository()))[StreamCatViewModel::class.java]
        viewModel?.streams?.observe(this, CallbackAdapter(this))

        // loadAll loads the categories first, then this category's channels and playback.
        loadChannelsAsync(true, false)
    }

    /**
     * Loads in the background, then: with [loadAll] the category list (and from there the current
     * category's channels and playback); with [playAfterLoad] the current category's channels and
     * then the current stream; with neither, the current category's channels into the side list.
     */
    fun loadChannelsAsync(loadAll: Boolean, playAfterLoad: Boolean) {
        // LoadCategoriesTask runs on the io scheduler. The observers touch views, so results are
        // delivered on the main thread.
        val source = Observable.fromCallable<Any>(LoadCategoriesTask(loadAll, this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        if (loadAll || playAfterLoad) {
            source.subscribe(Tracked(CategorySwitchObserver(this, loadAll, playAfterLoad)))
        } else {
            source.subscribe(Tracked(ChannelListObserver()))
        }
    }

    fun loadCategoryChannels(loadAll: Boolean, playAfterLoad: Boolean) = loadChannelsAsync(loadAll, playAfterLoad)

    /** Keeps each load's subscription so leaving the screen disposes it. */
    private inner class Tracked(private val observer: Observer<Any>) : Observer<Any> by observer {
        // The subscription is added to loads before the wrapped observer sees it, so onDestroy's
        // dispose also cuts a load still running.
        override fun onSubscribe(d: Disposable) {
            loads.add(d)
            observer.onSubscribe(d)
        }
    }

    /** Shows the loaded channels of the current category in the side list. */
    private inner class ChannelListObserver : Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            isCategoryLoading = true
            findCachedViewById(R.id.recyclerView)?.visibility = View.GONE
            findCachedViewById(R.id.include_progress_bar)?.visibility = View.VISIBLE
        }

        /**
         * Only a Boolean true shows the list. false or any other result leaves it hidden, with the
         * spinner gone.
         */
        override fun onNext(found: Any) {
            if (found == true) showChannelList()
        }

        /**
         * An error ends like completion, so isCategoryLoading is cleared and the category arrows
         * work again.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
            onComplete()
        }

        override fun onComplete() {
            isCategoryLoading = false
            findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
        }
    }

    fun showChannelList() {
        val recyclerView = findCachedViewById(R.id.recyclerView) as RecyclerView? ?: return
        recyclerView.adapter = ChannelListAdapter(this, streamList, currentStream, currentCategory, true,
            object : ChannelClickListener {
                override fun onAddToPlaylist(model: StreamDataModel) {
                    PlaylistDialogs.showAddToPlaylistDialog(this@StreamLivePlayerActivity, model, LivePlayerCallback.NoOpCallback())
                }

                override fun onChannelSelected(
                    model: StreamDataModel?, category: CategoryModel?, channels: ArrayList<StreamDataModel>, notify: Boolean
                ) {
                    // A tap on the channel already playing changes nothing.
                    if (model != null && !notify) playChannel(model)
                }
            })
        recyclerView.visibility = View.VISIBLE
        // Matched by streamId because currentStream may be a different object from the list entry,
        // for example the intent's copy.
        val index = streamList.indexOfFirst { it.streamId == currentStream?.streamId }
        if (index >= 0) recyclerView.scrollToPosition(index)
    }

    /**
     * Plays the current stream. [streamUrl] is the stream's id (its URL for an M3U login), as the
     * callers pass it; "0" or nothing marks a channel that cannot be played.
     */
    fun playStreamByUrl(streamUrl: String?) {
        val stream = currentStream
        // A stream id of "0" counts as missing.
        if (stream == null || streamUrl.isNullOrEmpty() || streamUrl == "0") {
            showStatus(getString(R.string.playback_error_message))
            return
        }
        // The URL is built from currentStream. streamUrl is only checked, never used to play.
        val uri = Uri.parse(PlayerLauncher.getStreamUrl(stream))
        // After a list refresh the channel already playing keeps playing.
        if (refreshRequested) {
            refreshRequested = false
            // Compared by the built URL, so the same channel in a reloaded list is not restarted.
            // The flag is cleared either way.
            if (player != null && uri == contentUri) return
        }
        // Release first, because initializePlayer does nothing while a player exists.
        releasePlayer()
        contentUri = uri
        // Each new channel gets its own full set of retries.
        retryCount = 0
        showChannelInfo()
        initializePlayer()
        // Loads the new channel's EPG; loadEpg hides the old rows first.
        loadEpg()
    }

    fun playStream(streamUrl: String?) = playStreamByUrl(streamUrl)

    /** Plays a channel picked from the side list or by its number. */
    fun playChannel(model: StreamDataModel) {
        currentStream = model
        // currentStream must be set first, because playStreamByUrl builds the URL from it, not
        // from its argument.
        playStreamByUrl(model.streamUrl)
    }

    fun playChannelByNumber(model: StreamDataModel) = playChannel(model)

    /** Stops the current channel while a picked one waits to start. */
    fun prepareChannelSwitch() {
        releasePlayer()
        findCachedViewById(R.id.app_video_status)?.visibility = View.GONE
        findCachedViewById(R.id.progressBar)?.visibility = View.VISIBLE
    }

    /** Reloads the current category's channels; the playing channel goes on (see [refreshRequested]). */
    fun applyChannelUpdate() {
        // The result arrives through the streams observer (CallbackAdapter) set in onCreate.
        viewModel?.loadStreamData("live", currentCategory?.categoryId, "live")
    }

    /** Builds a player for [contentUri] unless one exists. */
    fun initializePlayer() {
        val uri = contentUri ?: return
        // Nothing is built while stopped. onStart calls this again with the kept contentUri.
        if (player != null || isStopped) return
        findCachedViewById(R.id.app_video_status)?.visibility = View.GONE
        val selector = DefaultTrackSelector(this)
        trackSelector = selector
        val exoPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(selector).build()
        player = exoPlayer
        exoPlayer.addListener(playerListener)
        (findCachedViewById(R.id.playerView) as PlayerView?)?.player = exoPlayer
        val mediaSource = DefaultMediaSourceFactory(DownloadManagerProvider.getInstance(this).buildDataSourceFactory())
            .createMediaSource(MediaItem.fromUri(uri))
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
    }

    fun releasePlayer() {
        // Pending retries are cancelled first, so none fires after the player is released or
        // replaced.
        retryHandler?.removeCallbacksAndMessages(null)
        player?.let {
            // The listener is removed first, so nothing from this player reaches
            // handlePlaybackError after release.
            it.removeListener(playerListener)
            it.release()
        }
        player = null
        trackSelector = null
    }

    /** Retries in 3 s (StreamZapRunnable counts and toasts) until [maxRetries], then gives up. */
    private fun handlePlaybackError() {
        // Errors while stopped are ignored; onStart rebuilds the player instead.
        if (isStopped) return
        if (retryCount >= maxRetries) {
            releasePlayer()
            findCachedViewById(R.id.progressBar)?.visibility = View.GONE
            showStatus(getString(R.string.playback_error_message))
        } else {
            retryHandler?.removeCallbacksAndMessages(null)
            // Only one retry is pending at a time; a new error replaces the queued one.
            retryHandler?.postDelayed(StreamZapRunnable(this, 1), 3000L)
        }
    }

    private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
        // sourceException throws for any other error type, so the type is checked first. The cause
        // chain is walked because the exception may be wrapped.
        if (error.type != ExoPlaybackException.TYPE_SOURCE) return false
        var cause: Throwable? = error.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) return true
            cause = cause.cause
        }
        return false
    }

    private fun showStatus(message: String) {
        (findCachedViewById(R.id.app_video_status_text) as TextView?)?.text = message
        findCachedViewById(R.id.app_video_status)?.visibility = View.VISIBLE
    }

    private fun showChannelInfo() {
        val stream = currentStream ?: return
        (findCachedViewById(R.id.tvChannelName) as TextView?)?.text = stream.name ?: ""
        (findCachedViewById(R.id.tvChannelNumber) as TextView?)?.text = stream.num?.toString() ?: ""
        (findCachedViewById(R.id.tvDateTime) as TextView?)?.text = AppUtils.getCurrentTime()
        showControls(true)
    }

    // ---- EPG

    /** The imported XMLTV guide when "external_epg" is set, otherwise the server's short EPG. */
    private fun loadEpg() {
        // Cleared before any load, so the previous channel's programmes never show under the new
        // one.
        epgList = ArrayList()
        setEpgVisible(false)
        val stream = currentStream ?: return
        if (AppUtils.isEpgUrlEnabled()) {
            getExternalEPG()
            return
        }
        // For an M3U login streamId holds the stream URL, so M3uUrlUtil derives the server and the
        // id from the URLs.
        val isM3u = (AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u"
        val baseUrl = LoginPreferences.prefs?.getString("url", "") ?: ""
        val serverUrl = if (isM3u) M3uUrlUtil.formatServerUrl(baseUrl) else baseUrl
        val streamId = if (isM3u) M3uUrlUtil.formatStreamId(stream.streamId) else stream.streamId
        // Without a server URL or stream id no EPG is requested, and the "no TV guide" note set
        // above stays.
        if (serverUrl.isNotEmpty() && !streamId.isNullOrEmpty()) {
            ShortEpgLoader.loadShortEpg(serverUrl, streamId, false, EpgListener(this))
        }
    }

    fun getExternalEPG() {
        // Runs in epgScope on the main thread, so it is cancelled with the screen.
        epgScope.launch { ExternalEpgLoader(this@StreamLivePlayerActivity).invokeSuspend() }
    }

    /** Shows the programme rows and the programme list, or the "no TV guide" note. */
    fun setEpgVisible(visible: Boolean) {
        epgView?.visibility = if (visible) View.VISIBLE else View.GONE
        findCachedViewById(R.id.epgRecyclerView)?.visibility = if (visible) View.VISIBLE else View.GONE
        findCachedViewById(R.id.tvNoTvGuide)?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /** Fills the current programme row, or with [next] the next one. */
    fun updateProgram(next: Boolean, listing: EpgListing) {
        val start: Long
        val end: Long
        // External rows already carry millis. Server rows are parsed from their start and end
        // text.
        if (listing.isExternalEpg) {
            start = listing.externalStartTimeStamp
            end = listing.externalStopTimeStamp
        } else {
            start = AppUtils.parseTime(listing.start)
            end = AppUtils.parseTime(listing.end)
        }
        val time = AppUtils.formatTime(start) + " - " + AppUtils.formatTime(end)
        // Only server titles go through formatText; XMLTV titles are shown as read.
        val title = if (listing.isExternalEpg) listing.title ?: "" else AppUtils.formatText(listing.title ?: "")
        if (next) {
            nextChannelNameView?.text = title
            nextChannelTimeView?.text = time
        } else {
            currentProgramNameView?.text = title
            currentProgramTimeView?.text = time
            (findCachedViewById(R.id.progress_time_line) as ProgressBar?)?.progress = AppUtils.progressOf(start, end)
        }
    }

    fun updateCurrentProgram(listing: EpgListing) = updateProgram(false, listing)

    fun updateNextProgram(listing: EpgListing) = updateProgram(true, listing)

    // ---- Controls

    private fun showControls(show: Boolean) {
        // Locked controls stay hidden even when asked to show.
        findCachedViewById(R.id.controls)?.visibility = if (show && !isControlsLocked) View.VISIBLE else View.GONE
        // Each show restarts the 5 s hide timer, and hiding cancels it.
        hideHandler?.removeCallbacks(hideControlsTask)
        if (show) {
            (findCachedViewById(R.id.tvDateTime) as TextView?)?.text = AppUtils.getCurrentTime()
            hideHandler?.postDelayed(hideControlsTask, 5000L)
        }
    }

    private fun controlsVisible() = findCachedViewById(R.id.controls)?.visibility == View.VISIBLE

    /** Hides every control and panel; only the unlock button stays. */
    fun lockControls() {
        showControls(false)
        findCachedViewById(R.id.sideCategories)?.visibility = View.GONE
        findCachedViewById(R.id.ll_info)?.visibility = View.GONE
        findCachedViewById(R.id.iv_unlock)?.let {
            it.visibility = View.VISIBLE
            it.requestFocus()
        }
    }

    private fun togglePanel(id: Int) {
        val panel = findCachedViewById(id) ?: return
        panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** Steps through the zapping list, wrapping at both ends. */
    private fun stepChannel(forward: Boolean) {
        if (streamList.isEmpty()) return
        // A channel not in the list, for example before the category loads, jumps to the first
        // entry.
        val index = streamList.indexOfFirst { it.streamId == currentStream?.streamId }
        val next = when {
            index < 0 -> 0
            // Example with 10 channels: forward from 9 gives 0, and back from 0 gives (0 - 1 + 10)
            // % 10 = 9.
            forward -> (index + 1) % streamList.size
            else -> (index - 1 + streamList.size) % streamList.size
        }
        playChannel(streamList[next])
    }

    /** Each press adds 10 s; one second after the last press DispatchTask seeks by the sum. */
    private fun seekRelative(forward: Boolean) {
        val exoPlayer = player ?: return
        seekHandler?.removeCallbacksAndMessages(null)
        // Example: two rewinds and one forward give -10000, shown as "-10s"; a sum of zero shows
        // "0s".
        seekOffset += if (forward) 10000 else -10000
        val label = if (seekOffset > 0) "+${seekOffset / 1000}s" else "${seekOffset / 1000}s"
        (findCachedViewById(R.id.tv_seek_overlay) as TextView?)?.text = label
        findCachedViewById(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
        seekHandler?.postDelayed(DispatchTask(exoPlayer, this), 1000L)
    }

    private fun cycleAspectRatio() {
        // Example: index 4 (zoom) wraps to 0 (fit).
        aspectRatioIndex = (aspectRatioIndex + 1) % aspectRatioModes.size
        (findCachedViewById(R.id.playerView) as PlayerView?)?.resizeMode = aspectRatioModes[aspectRatioIndex]
        // Saved so the next start of this screen opens with the same mode.
        AppPreferences.editor?.putInt("aspectratio", aspectRatioIndex)
        AppPreferences.editor?.apply()
        val label = findCachedViewById(R.id.app_aspect_ratio_text) as TextView?
        label?.text = getString(aspectRatioLabels[aspectRatioIndex])
        val layout = findCachedViewById(R.id.ll_aspect_ratio) as LinearLayout? ?: return
        layout.visibility = View.VISIBLE
        aspectHandler?.removeCallbacksAndMessages(null)
        aspectHandler?.postDelayed(LayoutHider(layout, 1), 3000L)
    }

    /** Opens the category and channel dialog over the player. */
    private fun openCategoryDialog() = StreamZapRunnable(this, 0).run()

    override fun onClick(v: View) {
        // While locked, only the unlock button answers.
        if (v.id != R.id.iv_unlock && isControlsLocked) return
        // A tap on the picture toggles the control bar; any button keeps it up a while longer.
        if (v.id == R.id.playerView) {
            showControls(!controlsVisible())
            return
        }
        showControls(true)
        when (v.id) {
            R.id.iv_unlock -> {
                isControlsLocked = false
                v.visibility = View.GONE
                // Shown again here, because the call above ran while still locked and kept the bar
                // hidden.
                showControls(true)
            }
            R.id.exo_prev -> stepChannel(false)
            R.id.exo_next -> stepChannel(true)
            R.id.exo_rew -> seekRelative(false)
            R.id.exo_ffwd -> seekRelative(true)
            R.id.btn_list -> {
                // The panel opens on the current category (heading and ◀ ▶ index), list and channel.
                categoryList?.indexOfFirst { it.categoryId == currentCategory?.categoryId }
                    ?.let { if (it >= 0) categoryIndex = it }
                (findCachedViewById(R.id.tvTitle) as TextView?)?.text = currentCategory?.categoryName ?: ""
                showChannelList()
                togglePanel(R.id.sideCategories)
            }
            R.id.btn_channel_menu -> openCategoryDialog()
            R.id.exo_info -> togglePanel(R.id.ll_info)
            R.id.btn_player_tracker -> showPlayerSettingsDialog(this, trackSelector, player)
            R.id.btn_aspect_ratio -> cycleAspectRatio()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While locked, every key but back gets the default handling.
        if (isControlsLocked && keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            // Typed digits collect into a channel number; two seconds after the last one the
            // channel is looked up (StreamZapRunnable 2).
            zappingChannelNumber.append(keyCode - KeyEvent.KEYCODE_0)
            (findCachedViewById(R.id.tv_channel_zapping) as TextView?)?.text = zappingChannelNumber
            findCachedViewById(R.id.ll_channel_zapping)?.visibility = View.VISIBLE
            zapHandler?.removeCallbacksAndMessages(null)
            zapHandler?.postDelayed(StreamZapRunnable(this, 2), 2000L)
            return true
        }
        // Up, down and center zap or show the bar only when nothing is on screen; otherwise they
        // move focus as usual.
        val panelsHidden = !controlsVisible() && findCachedViewById(R.id.sideCategories)?.visibility != View.VISIBLE
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP -> stepChannel(true)
            KeyEvent.KEYCODE_CHANNEL_DOWN -> stepChannel(false)
            KeyEvent.KEYCODE_DPAD_UP -> if (panelsHidden) stepChannel(true) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_DPAD_DOWN -> if (panelsHidden) stepChannel(false) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                if (panelsHidden) showControls(true) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_MENU -> openCategoryDialog()
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> seekRelative(true)
            KeyEvent.KEYCODE_MEDIA_REWIND -> seekRelative(false)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onBackPressed() {
        // Open panels and the control bar close first; the next back leaves the player.
        when {
            findCachedViewById(R.id.sideCategories)?.visibility == View.VISIBLE ->
                findCachedViewById(R.id.sideCategories)?.visibility = View.GONE
            findCachedViewById(R.id.ll_info)?.visibility == View.VISIBLE ->
                findCachedViewById(R.id.ll_info)?.visibility = View.GONE
            controlsVisible() -> showControls(false)
            else -> super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Cleared before initializePlayer, which does nothing while isStopped is set.
        isStopped = false
        (findCachedViewById(R.id.playerView) as PlayerView?)?.onResume()
        initializePlayer()
    }

    override fun onStop() {
        // Set first, so an error raised while releasing does not queue a retry.
        isStopped = true
        super.onStop()
        (findCachedViewById(R.id.playerView) as PlayerView?)?.onPause()
        releasePlayer()
    }

    override fun onDestroy() {
        isStopped = true
        // Disposing the loads keeps late results from touching views of a destroyed screen.
        loads.dispose()
        epgScope.cancel()
        // channelHandler is included because the category dialog may have posted a pending switch.
        for (handler in listOf(uiHandler, seekHandler, retryHandler, zapHandler, hideHandler, aspectHandler, channelHandler)) {
            handler?.removeCallbacksAndMessages(null)
        }
        releasePlayer()
        super.onDestroy()
    }

    companion object {
        /** The stored "aspectratio" index picks one of these; 3 (fill) is the default. */
        val aspectRatioModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
        )
        /**
         * Same order as aspectRatioModes: entry i labels mode i.
         */
        private val aspectRatioLabels = intArrayOf(
            R.string.exo_fit, R.string.exo_fixed_width, R.string.exo_fixed_height, R.string.exo_fill, R.string.exo_zoom
        )
    }
}
