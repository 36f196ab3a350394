/*
 * Live TV screen that plays the channel from its intent through IJKPlayerVOD, shows a control bar
 * that hides itself after five seconds, and zaps through the channels of one category. onCreate
 * reads the extras, starts with a one-item channel list and asks StreamCatViewModel for the
 * category's live streams. The observer replaces that list and starts playback only while no URI
 * is set. playStream configures the view, prepares and starts it, then fills the programme line
 * from EpgLoader or ShortEpgLoader. Zapping calls resetPlayer before playStream, and the lifecycle
 * methods pause, release and restore the view.
 */
package com.velbevel.devplayer.player.myplayer.activities

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.callbacks.EpgCallback
import app.core.AppUtils
import app.core.EpgLoader
import app.core.M3uUrlUtil
import app.core.PlayerLauncher
import app.core.ShortEpgLoader
import app.db.AppPreferences
import app.db.LoginPreferences
import app.download.showIjkTrackDialog
import app.factory.ViewModelFactory
import app.listeners.BaseActivity
import app.repository.StreamRepository
import app.ui2.CategoryDialogFragment
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.vultureplay.R
import listeners.HomeFragment
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import viewmodels.StreamCatViewModel

/**
 * Live TV player on the IJK engine (the "Default Player" of the player selection). Started with
 * the extras "model" (the channel), "category_id" (its category; the channel's own when absent)
 * and "type" ("live_category" plays the category's first channel instead of "model"). The
 * category's channels are the zapping list (channel up/down); the category dialog picks any other
 * channel (LivePlayerCallback). The video view opens a dropped stream again by itself.
 */
class IJKLivePlayerActivity : BaseActivity(), View.OnClickListener, HomeFragment {

    /**
     * loadEpg compares an EPG answer with this field by identity, so the field must be replaced
     * (not mutated) on every channel change.
     */
    var currentStream: StreamDataModel? = null
    var currentCategory: CategoryModel? = null
    /**
     * Holding the intent's channel from the start lets zapping work before the category arrives;
     * only a non-empty list from the view model replaces it.
     */
    var streamList: ArrayList<StreamDataModel> = ArrayList()
    var playerView: IJKPlayerVOD? = null
    private var intentAction: String? = null
    private var viewModel: StreamCatViewModel? = null
    private var hideHandler: Handler? = null
    /**
     * showControls removes this task before posting it again, so at most one hide is pending.
     */
    private val hideControlsTask = Runnable { showControls(false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // BaseActivity keeps FLAG_FULLSCREEN set when this is false.
        statusBarHidden = false
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_ijk_live_player)
        hideHandler = Handler(Looper.getMainLooper())

        try {
            // The engine's libraries load once per process; a failure only stops playback.
            IjkMediaPlayer.loadLibrariesOnce(null)
            // This call is paired with native_profileEnd in onDestroy; both sit in a try because
            // the native library may be missing.
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
        playerView = findCachedView(R.id.video_view)
        // No seek bar is passed for live playback; txtDisplay becomes the status line for
        // buffering and retry texts, and this activity hears onComplete.
        playerView?.let { it.setupControls(this, it, null, findCachedView(R.id.txtDisplay), this) }
        playerView?.setOnClickListener(this)
        for (id in intArrayOf(
            R.id.ivBack, R.id.exo_prev, R.id.exo_next, R.id.btn_channel_menu, R.id.btn_settings,
            R.id.btn_aspect_ratio, R.id.exo_info
        )) {
            findCachedView<View>(id)?.setOnClickListener(this)
        }

        val stream: StreamDataModel? = intent.getParcelableExtra("model")
        // Without a channel there is nothing to play, so the screen closes and the return skips
        // the rest of setup.
        if (stream == null) {
            finish()
            return
        }
        currentStream = stream
        streamList = arrayListOf(stream)
        intentAction = intent.getStringExtra("type")
        currentCategory = CategoryModel().apply {
            categoryId = intent.getStringExtra("category_id") ?: stream.categoryId
        }

        // The category's channels become the zapping list, then the channel plays.
        viewModel = ViewModelProvider(this, ViewModelFactory(StreamRepository()))[StreamCatViewModel::class.java]
        // The videoUri check lets only the first delivered list start playback. An empty list
        // keeps the intent's channel, which still plays. For example, with "live_category" and a
        // list [A, B], A plays.
        viewModel?.streams?.observe(this) { list: ArrayList<StreamDataModel>? ->
            if (!list.isNullOrEmpty()) streamList = list
            if (intentAction == "live_category" && !list.isNullOrEmpty()) currentStream = list[0]
            if (playerView?.videoUri == null) playStream(currentStream?.streamId ?: "0")
        }
        viewModel?.loadStreamData("live", currentCategory?.categoryId, "live")
    }

    /**
     * Plays [currentStream]. [streamId] is the stream's id (its URL for an M3U login); "0" marks
     * a channel that cannot be played.
     */
    fun playStream(streamId: String) {
        val stream = currentStream
        val view = playerView ?: return
        // Callers pass "0" when currentStream is null, so both cases show the error text instead
        // of playing.
        if (stream == null || streamId.isEmpty() || streamId == "0") {
            (findCachedView<TextView>(R.id.txtDisplay))?.apply {
                text = getString(R.string.playback_error_message)
                visibility = View.VISIBLE
            }
            return
        }
        // The URL is built from the whole stream model; streamId only decides whether playback is
        // attempted.
        view.videoUri = Uri.parse(PlayerLauncher.getStreamUrl(stream))
        view.streamType = "live"
        // A new channel starts at the live edge with a fresh budget of MAX_RETRIES reopen
        // attempts.
        view.seekWhenPrepared = 0
        view.retryCount = 0
        view.isPlayWhenReady = true
        view.prepare()
        // The source is still preparing here, so start() only records the playing target, and
        // onPrepared starts it.
        view.start()
        findCachedView<TextView>(R.id.tvChannelName)?.text = stream.name ?: ""
        showControls(true)
        loadEpg(stream)
    }

    /** Stops the channel that plays before another one starts. */
    fun resetPlayer() {
        playerView?.let {
            // release(true) also clears the pending start, so the old channel cannot begin once it
            // is prepared.
            it.reset()
            it.release(true)
        }
        findCachedView<TextView>(R.id.tvCurrentProgram)?.text = ""
    }

    /** A live stream that ends is opened again by the view; nothing to advance here. */
    override fun onComplete() {}

    private fun loadEpg(stream: StreamDataModel) {
        if (AppUtils.isEpgUrlEnabled()) {
            // The first listing returned is shown; an empty result shows the no-programme text.
            showProgramme(EpgLoader.getEpgListings(stream, 1).firstOrNull())
            return
        }
        // Only the "xtream code m3u" login type reformats the server URL and the stream id; a
        // missing preference counts as the API login.
        val isM3u = (AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u"
        val baseUrl = LoginPreferences.prefs?.getString("url", "") ?: ""
        val serverUrl = if (isM3u) M3uUrlUtil.formatServerUrl(baseUrl) else baseUrl
        val streamId = if (isM3u) M3uUrlUtil.formatStreamId(stream.streamId) else stream.streamId
        // Without a server or an id no request is made, and the programme line keeps whatever text
        // it has.
        if (serverUrl.isEmpty() || streamId.isNullOrEmpty()) return
        ShortEpgLoader.loadShortEpg(serverUrl, streamId, true, object : EpgCallback {
            override fun onEpgLoaded(model: SingleEPGModel?) {
                // An answer for a channel that is no longer playing is dropped.
                if (currentStream === stream) showProgramme(model?.epgListings?.firstOrNull())
            }

            override fun onError() {
                // A failed request shows the no-programme text.
                showProgramme(null)
            }
        })
    }

    private fun showProgramme(listing: EpgListing?) {
        // External EPG titles are shown as they come; other titles go through AppUtils.formatText.
        val title = listing?.title ?: getString(R.string.no_program_found)
        findCachedView<TextView>(R.id.tvCurrentProgram)?.text =
            if (listing == null || listing.isExternalEpg) title else AppUtils.formatText(title)
    }

    private fun showControls(show: Boolean) {
        findCachedView<View>(R.id.controls)?.visibility = if (show) View.VISIBLE else View.GONE
        // Any earlier hide is cancelled, so showing the bar restarts the five-second count and
        // hiding it leaves no task pending.
        hideHandler?.removeCallbacks(hideControlsTask)
        if (show) {
            findCachedView<TextView>(R.id.tvDateTime)?.text = AppUtils.getCurrentTime()
            hideHandler?.postDelayed(hideControlsTask, 5000L)
        }
    }

    private fun controlsVisible() = findCachedView<View>(R.id.controls)?.visibility == View.VISIBLE

    /** Steps through the category's channels, wrapping at both ends. */
    private fun stepChannel(forward: Boolean) {
        if (streamList.isEmpty()) return
        // Channels match by streamId, so a duplicate id resolves to its first entry. Example with
        // three channels: forward from index 2 gives (2+1)%3 = 0, and back from 0 gives (0-1+3)%3
        // = 2. A channel missing from a replaced list gives -1, which falls back to index 0.
        val index = streamList.indexOfFirst { it.streamId == currentStream?.streamId }
        val next = when {
            index < 0 -> 0
            forward -> (index + 1) % streamList.size
            else -> (index - 1 + streamList.size) % streamList.size
        }
        // The old player is stopped while currentStream still names the old channel, then the new
        // one plays.
        resetPlayer()
        currentStream = streamList[next]
        playStream(currentStream?.streamId ?: "0")
    }

    private fun openCategoryDialog() {
        val stream = currentStream ?: return
        // A fragment transaction on a finishing activity is skipped.
        if (isFinishing) return
        val transaction = supportFragmentManager.beginTransaction()
        // The dialog's transaction goes on the back stack, so popping the stack removes it.
        transaction.addToBackStack(null)
        CategoryDialogFragment.newInstance(stream, currentCategory).show(transaction, "dialog")
    }

    override fun onClick(v: View) {
        // Tapping the picture toggles the bar; every other button shows it and restarts the hide
        // timer.
        if (v.id == R.id.video_view) {
            showControls(!controlsVisible())
            return
        }
        showControls(true)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.exo_prev -> stepChannel(false)
            R.id.exo_next -> stepChannel(true)
            R.id.btn_channel_menu -> openCategoryDialog()
            R.id.btn_settings -> showIjkTrackDialog(this, playerView)
            R.id.btn_aspect_ratio -> playerView?.toggleAspectRatio()
            R.id.exo_info -> playerView?.showInfo()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP -> stepChannel(true)
            KeyEvent.KEYCODE_CHANNEL_DOWN -> stepChannel(false)
            // With the bar hidden, up and down zap channels; with it shown, the keys go to super
            // so focus can move between the buttons.
            KeyEvent.KEYCODE_DPAD_UP -> if (!controlsVisible()) stepChannel(true) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_DPAD_DOWN -> if (!controlsVisible()) stepChannel(false) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                if (!controlsVisible()) showControls(true) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_MENU -> openCategoryDialog()
            else -> return super.onKeyDown(keyCode, event)
        }
        // Every branch that reaches here has handled the key, so it is reported as consumed.
        return true
    }

    override fun onBackPressed() {
        // The first back hides the control bar; the next one leaves the player.
        if (controlsVisible()) showControls(false) else super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // restore reopens the source released in onStop, or resumes a paused one.
        playerView?.restore()
    }

    override fun onPause() {
        super.onPause()
        playerView?.pause()
    }

    override fun onStop() {
        super.onStop()
        // A live channel is not kept open in the background; restore() opens it again.
        playerView?.release(false)
    }

    override fun onDestroy() {
        // Pending hide tasks are dropped before the views go away.
        hideHandler?.removeCallbacksAndMessages(null)
        resetPlayer()
        try {
            IjkMediaPlayer.native_profileEnd()
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
