/*
 * Plays one media item at a time in a full-screen ExoPlayer view, with the item coming from a
 * shared or viewed URI, a timeshift URL, or a category or episode list passed in the intent.
 * onCreate picks the list and starting index, loadCurrentMedia turns the item at currentIndex into
 * contentUri and a pending resume seek, and preparePlayback builds the player and a media source
 * for the inferred stream type. playerListener then handles buffering, the end of an item, errors
 * and track changes. savePositionAndRelease writes the playback position to DatabaseHelper and
 * frees the player before every item switch and on destroy, and loadCurrentMedia reads it back
 * through the resume dialog. Failed playback is retried on retryHandler up to maxErrorRetries
 * times, and the prev and next buttons wrap around the current list.
 */
package com.velbevel.devplayer.player

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui2.AutoPlayDialogFragment
import app.cache.AllMovieCategoryCache as MovieCache
import app.cache.AllSeriesCategoryCache as SeriesCache
import callbacks.ResumeChoiceCallback
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import app.core.AppFlags
import app.core.AppUtils
import app.core.PlayerLauncher
import app.core.ToastHelper
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import dialogs.DeletionHelper
import app.download.DownloadManagerProvider
import app.download.indexFromEnd
import app.download.showPlayerSettingsDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.ArrayList
import java.util.UUID
import app.listeners.DispatchTask
import app.listeners.ToastUtils
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import state.PlayerState
import com.google.android.exoplayer2.upstream.DataSource

/**
 * The activity is its own click handler for the overlay buttons, its own PlaybackPreparer for the
 * PlayerView retry path, its own controller visibility listener and the listener for the auto-play
 * dialog's answer.
 */
@Suppress("DEPRECATION")
class StreamPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener, AutoPlayDialogFragment.AutoPlayListener {

    /**
     * Despite the name, this holds the FrameworkMediaDrm created in createDrmSessionManager, not
     * the session manager. It is released and nulled both before a new one is made and in
     * savePositionAndRelease.
     */
    var drmSessionManager: FrameworkMediaDrm? = null
    /**
     * Built fresh by each preparePlayback and nulled in savePositionAndRelease, so it only exists
     * while a player exists.
     */
    var trackSelector: DefaultTrackSelector? = null
    /**
     * Built empty in onCreate and copied back from trackSelector before each release, so track
     * choices made in the settings dialog carry over to the next player. preparePlayback
     * dereferences it with !!, so it must be set before the first prepare.
     */
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Reset to null on every preparePlayback, so onTracksChanged treats the first track set of
     * each new player as changed and can show its unsupported-format toasts again.
     */
    var lastTrackGroups: TrackGroupArray? = null

    /**
     * A null player means none is active. preparePlayback does nothing while this is non-null, so
     * every path that rebuilds playback releases the player and nulls this first.
     */
    var player: SimpleExoPlayer? = null
    var mediaSource: MediaSource? = null

    /**
     * Resume point fed to player.seekTo(window, position) in preparePlayback. C.INDEX_UNSET in
     * resumeWindow means there is no resume point. savePlaybackState fills both fields, and the
     * behind-live-window path clears them.
     */
    var resumeWindow = 0
    var resumePosition: Long = 0

    /**
     * The URI preparePlayback actually plays. It replaces the intent's data, so each item switch
     * only needs to update this field.
     */
    var contentUri: Uri? = null
    /**
     * Second resume mechanism, separate from resumeWindow: when the player first reaches
     * STATE_READY with this flag set, it seeks to savedPosition in milliseconds and clears the
     * flag, so the seek happens at most once per prepare.
     */
    var pendingSeek = true
    var savedPosition: Long = 0

    var titleView: TextView? = null
    var clockView: TextView? = null

    var playButton: ImageButton? = null
    var pauseButton: ImageButton? = null
    var prevButton: ImageButton? = null
    var nextButton: ImageButton? = null
    var rewindButton: ImageButton? = null
    var forwardButton: ImageButton? = null
    var trackButton: ImageButton? = null
    var aspectButton: ImageButton? = null

    /**
     * episodeSeasons is used only for series under a login type other than m3u; every other case
     * uses episodeList. currentIndex points into whichever of the two applies.
     */
    var episodeSeasons: MutableList<EpisodeSeasonModel>? = null
    var episodeList: ArrayList<StreamDataModel>? = null

    var currentIndex = 0
    var currentEpisode: EpisodeSeasonModel? = null

    var uiHandler: Handler? = null
    var retryHandler: Handler? = null
    /**
     * False from onPause until onPostResume. The auto-play dialog is only committed while this is
     * true, so no fragment transaction is started while the activity is in the background.
     */
    var resumed = true
    /**
     * Set by back, stop and destroy, and cleared again in onResume unless the activity is
     * finishing. While it is true, onPlayerError ignores errors and handlePlaybackError schedules
     * no retries.
     */
    var exiting = false
    var currentStream: StreamDataModel? = null
    /**
     * Memoizes findViewById. Only non-null results are stored, so an id missing from the layout is
     * looked up again on every call. The cache is never cleared because the content view is only
     * set once, in onCreate.
     */
    val viewCache = mutableMapOf<Int, View>()
    fun getViewById(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * Built in onCreate from DownloadManagerProvider. Every media source factory in
     * preparePlayback uses it with !!, so it must exist before the first prepare.
     */
    var dataSourceFactory: DataSource.Factory? = null
    var contentType: String = "movie"
    /**
     * handlePlaybackError retries while errorCount is below this value. Example: failures with
     * counts 0 through 4 each schedule a retry and raise the count to 5, so the sixth failure in a
     * row shows the error panel. STATE_READY and loadCurrentMedia reset the count to 0.
     */
    val maxErrorRetries = 5
    var errorCount: Int = 0

    /**
     * Added to each new player in preparePlayback and again in onResume, and removed in onPause
     * and onDestroy, so callbacks only arrive while the activity is in the foreground.
     */
    var playerListener: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // Buffering shows the spinner until the player is ready.
                Player.STATE_BUFFERING -> {
                    getViewById(R.id.progressBar)?.visibility = View.VISIBLE
                }
                // At ready the error count is reset, so the retry limit only counts failures in a
                // row.
                Player.STATE_READY -> {
                    errorCount = 0
                    getViewById(R.id.progressBar)?.visibility = View.GONE
                    try {
                        if (player != null) {
                            // Example: resume dialog mode 1 sets savedPosition to 0 with
                            // pendingSeek true, so the first ready state seeks to 0. Mode 2 keeps
                            // the stored position, so playback jumps there once it is ready.
                            if (pendingSeek) { pendingSeek = false; player?.seekTo(savedPosition) }
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
                // A live stream that ends is handled like an error and retried, not treated as
                // finished.
                Player.STATE_ENDED -> {
                    // Only streamType "live" counts as live here. Any other value, including null,
                    // takes the finished-item branch.
                    val isLiveStream: Boolean = currentStream?.streamType == "live"
                    if (isLiveStream) {
                        savePlaybackState()
                        handlePlaybackError(this@StreamPlayerActivity)
                    } else {
                        // Setting ended makes savePositionAndRelease skip writing a position for
                        // this finished item. The database rows are cleared or zeroed just below
                        // instead, so the item is not offered for resume later.
                        ended = true
                        savePlaybackState()
                        if (!isDestroyed) {
                            // For series, the m3u login type removes the stream from recent
                            // watches, while other login types keep the episode row with its
                            // position reset to 0. Every other content type removes the
                            // recent-watch entry by streamId.
                            if (contentType == "recent_watch_series" || contentType == "series") {
                                val loginType: String = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                                if (loginType == "xtream code m3u") {
                                    if (currentStream != null) {
                                        DatabaseHelper(this@StreamPlayerActivity).removeRecentWatch(currentStream!!.streamId, contentType)
                                    }
                                } else {
                                    if (currentEpisode != null) {
                                        DatabaseHelper(this@StreamPlayerActivity).updateEpisodePosition(currentEpisode!!.id, 0L)
                                    }
                                }
                            } else {
                                if (currentStream != null) {
                                    DatabaseHelper(this@StreamPlayerActivity).removeRecentWatch(currentStream!!.streamId, contentType)
                                }
                            }
                            // Auto-play defaults to on when the preference is missing or
                            // AppPreferences.prefs is null.
                            val autoPlay: Boolean = AppPreferences.prefs?.getBoolean("auto_play", true) ?: true
                            if (autoPlay) {
                                if (!isDestroyed || !isFinishing) {
                                    // AppFlags.isPlayerClosed is a shared flag that back, destroy
                                    // and auto-play set. Once it is set, no dialog is offered for
                                    // the next item.
                                    if (AppFlags.isPlayerClosed) { return }
                                    // Title of the item that will play next, wrapping to the first one
                                    var title = ""
                                    // Example: with episodeSeasons of size 3, index 2 equals size
                                    // - 1, so the title comes from item 0; index 1 takes item 2's
                                    // title. The list branches make the same wrap through
                                    // indexFromEnd(1). An empty or null list leaves the title
                                    // empty.
                                    val index: Int = currentIndex
                                    if (contentType == "series") {
                                        val loginType: String = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                                        if (loginType == "xtream code m3u") {
                                            if (episodeList != null && episodeList!!.isNotEmpty()) {
                                                title = if (index == episodeList?.indexFromEnd(1)) {
                                                    episodeList!![0].name ?: ""
                                                } else {
                                                    episodeList!![index + 1].name ?: ""
                                                }
                                            }
                                        } else {
                                            if (!episodeSeasons.isNullOrEmpty()) {
                                                title = if (index == episodeSeasons!!.size - 1) {
                                                    episodeSeasons!![0].title ?: ""
                                                } else {
                                                    episodeSeasons!![index + 1].title ?: ""
                                                }
                                            }
                                        }
                                    } else {
                                        if (episodeList != null && episodeList!!.isNotEmpty()) {
                                            title = if (index == episodeList?.indexFromEnd(1)) {
                                                episodeList!![0].name ?: ""
                                            } else {
                                                episodeList!![index + 1].name ?: ""
                                            }
                                        }
                                    }
                                    // The title is only display text for the dialog. The dialog's
                                    // answer comes back through onAutoPlay or onCancel below, and
                                    // onCancel performs the next-button click that actually
                                    // advances currentIndex.
                                    try {
                                        if (resumed) {
                                            val fm = supportFragmentManager
                                            val ft = fm.beginTransaction()
                                            ft.addToBackStack(null)
                                            val dialogFragment = AutoPlayDialogFragment()
                                            val bundle = Bundle()
                                            bundle.putString("title", title)
                                            dialogFragment.arguments = bundle
                                            dialogFragment.show(ft, "dialog")
                                        }
                                    } catch (ex: Exception) { ex.printStackTrace() }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        // Errors are ignored entirely while exiting, so a player torn down during back or stop
        // does not start retries or show toasts.
        override fun onPlayerError(e: ExoPlaybackException) {
            if (!exiting) {
                var isBehindLiveWindow = false
                // A source error's cause chain is walked to find a BehindLiveWindowException,
                // which may be wrapped several levels deep.
                if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                    var cause: Throwable? = e.getSourceException()
                    while (cause != null) {
                        if (cause is BehindLiveWindowException) {
                            isBehindLiveWindow = true
                            break
                        }
                        cause = cause.cause
                    }
                }

                // This case rebuilds the player at once and does not touch errorCount, so falling
                // behind a live window never counts toward the retry limit.
                if (isBehindLiveWindow) {
                    player?.release()
                    player = null
                    // The resume point is cleared, with window and time unset, so the live
                    // stream restarts at its default position instead of the stale one.
                    resumeWindow = C.INDEX_UNSET
                    resumePosition = C.TIME_UNSET
                    preparePlayback()
                } else if (e.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                    ToastUtils.show("Audio track issue found. Please change the audio track to none.", 3000, 3)
                    savePlaybackState()
                    player?.release()
                    player = null
                    preparePlayback()
                } else {
                    // Every other error saves the resume point first, so the retry that
                    // handlePlaybackError schedules continues from where playback failed.
                    savePlaybackState()
                    handlePlaybackError(this@StreamPlayerActivity)
                }
            }
        }

        // The resume point is only refreshed on a discontinuity while the player holds an error,
        // which keeps the position captured at the failure.
        override fun onPositionDiscontinuity(reason: Int) {
            if (player != null && player?.playerError != null) { savePlaybackState() }
        }

        // Comparing against lastTrackGroups means the toasts fire once per new track set, not on
        // every selection change. Support levels are checked for two renderer types, each with its
        // own unsupported-format message.
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            if (trackGroups != lastTrackGroups) {
                val trackInfo = trackSelector?.currentMappedTrackInfo
                if (trackInfo != null) {
                    if (trackInfo.getTypeSupport(2) == 1) { ToastUtils.show(getString(R.string.error_unsupported_video), 3000, 3) }
                    if (trackInfo.getTypeSupport(1) == 1) { ToastUtils.show(getString(R.string.error_unsupported_audio), 3000, 3) }
                }
                lastTrackGroups = trackGroups
            }
        }
    }

    /**
     * Creates the FrameworkMediaDrm for the scheme UUID and wraps it in a DefaultDrmSessionManager
     * that fetches licenses over HTTP from licenseUrl. FrameworkMediaDrm.newInstance can throw
     * UnsupportedDrmException, which preparePlayback catches.
     */
    fun createDrmSessionManager(
        uuid: UUID, licenseUrl: String, keyRequestPropertiesArray: Array<String>?, multiSession: Boolean,
    ): DefaultDrmSessionManager {
        val httpDataSourceFactory = DownloadManagerProvider.getInstance(this).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        if (keyRequestPropertiesArray != null) {
            var i = 0
            // keyRequestPropertiesArray is read as flat name and value pairs. Example: an array of
            // 5 entries applies pairs (0,1) and (2,3), then stops at i = 4 because 4 is not below
            // 4, so an odd trailing entry is ignored.
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }
        // Any FrameworkMediaDrm from an earlier prepare is released before the field is replaced,
        // so only one instance is held at a time.
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        // 2.14 builds the session manager with its Builder; the app-managed provider keeps the
        // FrameworkMediaDrm instance above as the one it uses, so release() still frees it.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.AppManagedProvider(drmSessionManager!!))
            .setMultiSession(multiSession).build(drmCallback)
    }

    // The last matching position wins; 0 when nothing matches
    fun findIndexById(targetId: String?): Int {
        // Non-m3u series compare the episode id converted to a string, while the other cases
        // compare streamId directly, so targetId must be in the matching form.
        var matchIndex = 0
        if (contentType == "series") {
            val loginType: String = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u") {
                episodeList?.forEachIndexed { index, stream ->
                    if (stream.streamId == targetId) matchIndex = index
                }
            } else {
                episodeSeasons?.forEachIndexed { index, ep ->
                    if (ep.id.toString() == targetId) matchIndex = index
                }
            }
        } else {
            episodeList?.forEachIndexed { index, ep ->
                if (ep.streamId == targetId) matchIndex = index
            }
        }
        return matchIndex
    }

    /**
     * The stream keys come from the download tracker. The DASH, SmoothStreaming and HLS parsers
     * below use them to filter manifests, so downloaded content plays only the downloaded
     * renditions.
     */
    fun getOfflineStreamKeys(uri: Uri?): List<StreamKey> {
        return DownloadManagerProvider.getInstance(this).getDownloadTracker().getOfflineStreamKeys(uri)
    }

    /**
     * Builds a player for contentUri and starts it. It does nothing while a player exists or the
     * shared closed flag is set, and it finishes the activity on a DRM or ABR configuration it
     * cannot use. It is also called by PlayerView's retry, by onRetry and by the resume dialog.
     */
    override fun preparePlayback() {
        if (player == null && !AppFlags.isPlayerClosed) {
            val intent = intent
            // The intent's data is only a placeholder in this array and is overwritten by
            // contentUri. The MediaItem mapping below uses !!, so contentUri must be non-null
            // here.
            val uris = arrayOf(intent.data)
            uris[0] = contentUri

            if (!Util.checkCleartextTrafficPermitted(*uris.map { MediaItem.fromUri(it!!) }.toTypedArray())) {
                ToastUtils.show(getString(R.string.error_cleartext_not_permitted), 3000, 3)
                return
            }
            // When a read permission request was started, this returns without building a player.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uris)) { return }

            // This local variable shadows the drmSessionManager field and has a different type. It
            // stays null for intents without DRM extras, and null is then passed to every media
            // source factory.
            var drmSessionManager: DefaultDrmSessionManager? = null
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)

                // The message starts as unsupported scheme. SDK levels below 18 switch it to not
                // supported, and a resolved UUID switches it to unknown. An
                // UnsupportedDrmException whose reason is not 1 also gives unknown. The message is
                // only shown when no session manager was built.
                var drmErrorStringId = R.string.error_drm_unsupported_scheme
                if (Build.VERSION.SDK_INT < 18) {
                    drmErrorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra = if (intent.hasExtra("drm_scheme")) {
                            "drm_scheme"
                        } else {
                            "drm_scheme_uuid"
                        }
                        val uuid: UUID? = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                        if (uuid != null) {
                            drmSessionManager = createDrmSessionManager(uuid, drmLicenseUrl ?: "", keyRequestPropertiesArray, multiSession)
                            drmErrorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: UnsupportedDrmException) {
                        if (e.reason != 1) {
                            drmErrorStringId = R.string.error_drm_unknown
                        }
                    }
                }
                // A DRM intent that produced no session manager ends the activity, so protected
                // content never reaches a player without DRM.
                if (drmSessionManager == null) {
                    ToastHelper.makeToast(AppActivity.appContext, getString(drmErrorStringId), 3000, 3).show()
                    finish()
                    return
                }
            }

            val trackSelectionFactory: ExoTrackSelection.Factory
            // A missing extra or "default" picks adaptive selection and "random" picks random
            // selection. Any other value shows an error and finishes.
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                ToastHelper.makeToast(AppActivity.appContext, getString(R.string.error_unrecognized_abr_algorithm), 3000, 3).show()
                finish()
                return
            }

            val renderersFactory = DefaultRenderersFactory(this, 2)
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            // Applying the saved parameters here restores track choices from the previous player,
            // which savePositionAndRelease copied back before releasing it.
            trackSelector!!.setParameters(trackSelectorParameters!!)
            lastTrackGroups = null
            // In 2.14 the DRM session manager goes to the media source factories below.
            player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()
            // playWhenReady is set before prepare, so playback starts on its own as soon as the
            // source is ready.
            player!!.addListener(playerListener)
            player?.playWhenReady = true
            player?.addAnalyticsListener(EventLogger(trackSelector))

            // Attaching this activity as the view's PlaybackPreparer routes the view's retry
            // action back into preparePlayback.
            val playerView = getViewById(R.id.playerView) as PlayerView?
            playerView?.player = player
            (getViewById(R.id.playerView) as PlayerView?)?.setPlaybackPreparer(this)

            // The loop and the array are sized for exactly one source; only index 0 is built and
            // used.
            val mediaSources = arrayOfNulls<MediaSource>(1)
            var i = 0
            while (i < 1) {
                val uri = uris[i]
                // The library's C constants name the types (their numbers differ between versions):
                // DASH, SmoothStreaming, HLS and progressive (OTHER). Any other value throws.
                val type = Util.inferContentType(uri, "")

                // Every branch uses the same dataSourceFactory and the optional DRM manager. The
                // three adaptive formats also filter their manifests or playlists with the offline
                // stream keys, while progressive sources use the default extractors.
                mediaSources[i] =
                    when (type) {
                        C.TYPE_DASH ->
                            DashMediaSource.Factory(dataSourceFactory!!).setDrmSessionManager(drmSessionManager)
                                .setManifestParser(FilteringManifestParser(DashManifestParser(), getOfflineStreamKeys(uri)))
                                .createMediaSource(uri)
                        C.TYPE_SS ->
                            SsMediaSource.Factory(dataSourceFactory!!).setDrmSessionManager(drmSessionManager)
                                .setManifestParser(FilteringManifestParser(SsManifestParser(), getOfflineStreamKeys(uri)))
                                .createMediaSource(uri)
                        C.TYPE_HLS ->
                            HlsMediaSource.Factory(dataSourceFactory!!).setDrmSessionManager(drmSessionManager)
                                .setPlaylistParserFactory(FilteringHlsPlaylistParserFactory(DefaultHlsPlaylistParserFactory(), getOfflineStreamKeys(uri)))
                                .createMediaSource(uri)
                        C.TYPE_OTHER ->
                            ProgressiveMediaSource.Factory(dataSourceFactory!!, DefaultExtractorsFactory()).setDrmSessionManager(drmSessionManager)
                                .createMediaSource(uri)
                        else -> { throw IllegalStateException("Unsupported type: $type") }
                    }
                i++
            }

            // C.INDEX_UNSET is -1, so this tests whether a resume point exists. Example: after
            // onCreate there is none, so prepare resets the position. After savePlaybackState
            // stores window 0 and position 42000, the player seeks to (0, 42000) and prepare keeps
            // that position.
            mediaSource = mediaSources[0]
            val haveResumePosition = resumeWindow != -1
            if (haveResumePosition) { player?.seekTo(resumeWindow, resumePosition) }
            player?.prepare(mediaSource!!, !haveResumePosition, false)
        }
    }

    /**
     * When the controller appears, the clock is refreshed and focus moves to whichever of pause or
     * play is visible, so a D-pad user always has a focused control. When it hides, the immersive
     * full-screen flags are applied again.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            clockView?.text = AppUtils.getCurrentTime()
            if (pauseButton != null && pauseButton?.visibility == View.VISIBLE) {
                pauseButton?.isFocusable = true; pauseButton?.requestFocus(); pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true; playButton?.requestFocus(); playButton?.requestFocusFromTouch()
            }
        } else {
            // The system UI flags are set on the player view itself. Failures are only printed.
            try {
                (getViewById(R.id.playerView) as FrameLayout?)?.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * DPAD_UP only shows and focuses the controller when it is hidden, then falls through to
     * super, so the key still moves focus normally.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        when (event?.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                val playerView = getViewById(R.id.playerView) as PlayerView?
                if (playerView != null && !playerView.isControllerVisible) {
                    (getViewById(R.id.playerView) as PlayerView?)?.showController()
                    requestPlayerFocus()
                }
            }
            // These keys are consumed here and click once on key down, so onKeyDown and onKeyUp
            // do not see them.
            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD, KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { if (event?.action == KeyEvent.ACTION_DOWN) forwardButton?.performClick(); return true }
            KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> { if (event?.action == KeyEvent.ACTION_DOWN) rewindButton?.performClick(); return true }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Focus goes to pause while it is visible, otherwise to play. These two buttons take turns
     * being visible, so exactly one of them is focusable here.
     */
    fun requestPlayerFocus() {
        if (pauseButton != null && pauseButton?.visibility == View.VISIBLE) {
            pauseButton?.isFocusable = true; pauseButton?.requestFocus()
        } else {
            playButton?.isFocusable = true; playButton?.requestFocus()
        }
    }

    /**
     * Captures the current window and content position, clamped at 0, into the resume fields read
     * by preparePlayback. It does nothing when no player exists, so it must run before release.
     */
    fun savePlaybackState() {
        if (player != null) {
            player!!.playWhenReady
            resumeWindow = player!!.currentWindowIndex
            resumePosition = Math.max(0L, player!!.contentPosition)
        }
    }

    /**
     * When the controller is visible, back only hides it. Otherwise the activity closes, and the
     * shared closed flag plus exiting stop any later preparePlayback call and any error handling.
     */
    override fun onBackPressed() {
        if (getViewById(R.id.playerView) != null && (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
            (getViewById(R.id.playerView) as PlayerView?)?.hideController()
            return
        }
        super.onBackPressed()
        AppFlags.isPlayerClosed = true
        exiting = true
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
    }

    /**
     * Filled in onCreate from the "category_id" extra or the stream's own category. "-3" is kept
     * as is.
     */
    var categoryId: String? = null
    /**
     * True only after a non-live item has reached its end. loadCurrentMedia and the prev button
     * reset it so the next item's position is saved again.
     */
    var ended = false

    /**
     * Loads the item at currentIndex from the list that matches contentType and login type, sets
     * the title and contentUri, and resets the error and seek state. If history exists, it arms
     * pendingSeek with the stored position and asks through the resume dialog, or prepares
     * directly when resume is disabled. An index out of range throws and is only printed.
     */
    fun loadCurrentMedia() {
        try {
            ended = false
            if (contentType == "series") {
                val loginType: String = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                val isXtream = loginType == "xtream code m3u"
                if (isXtream) {
                    if (!episodeList.isNullOrEmpty()) {
                        currentStream = episodeList!![currentIndex]
                        if (currentStream != null) {
                            setTitle(currentStream!!.name)
                            // For m3u series, the streamId itself is the playable URI, while the
                            // other branches build their URLs through PlayerLauncher.
                            contentUri = Uri.parse(currentStream!!.streamId ?: "")
                            errorCount = 0
                            pendingSeek = false
                            if (DatabaseHelper(this@StreamPlayerActivity).containsRecentWatch(currentStream?.streamId, currentStream?.streamType)) {
                                pendingSeek = true
                                savedPosition = DatabaseHelper(this@StreamPlayerActivity).getStreamPosition(currentStream!!.streamId)
                                // With history present, a stream that is not playable is neither
                                // offered for resume nor prepared; only the controller is hidden.
                                if (currentStream!!.isPlayable()) {
                                    val canResume: Boolean = AppPreferences.prefs?.getBoolean("resumeEnable", true) ?: true
                                    if (canResume) showResumeDialog(currentStream!!.name ?: "") else preparePlayback()
                                }
                                (getViewById(R.id.playerView) as PlayerView?)?.hideController()
                            } else {
                                preparePlayback()
                            }
                        }
                    }
                } else {
                    if (!episodeSeasons.isNullOrEmpty()) {
                        currentEpisode = episodeSeasons!![currentIndex]
                        setTitle(currentEpisode!!.title)
                        // Episodes get their URL from PlayerLauncher.getEpisodeUrl. The episode
                        // branch has no playable check, so every episode with or without history
                        // is prepared or offered for resume.
                        contentUri = Uri.parse(PlayerLauncher.getEpisodeUrl(currentEpisode))
                        errorCount = 0
                        pendingSeek = false
                        if (DatabaseHelper(this@StreamPlayerActivity).containsEpisode(currentEpisode?.id)) {
                            pendingSeek = true
                            savedPosition = DatabaseHelper(this@StreamPlayerActivity).getEpisodePosition(currentEpisode?.id)
                            val canResume: Boolean = AppPreferences.prefs?.getBoolean("resumeEnable", true) ?: true
                            if (canResume) {
                                val resumeText: String = currentEpisode?.title ?: ""
                                showResumeDialog(resumeText)
                            } else {
                                preparePlayback()
                            }
                            (getViewById(R.id.playerView) as PlayerView?)?.hideController()
                        } else {
                            preparePlayback()
                        }
                    }
                }
            } else {
                if (episodeList != null && episodeList!!.isNotEmpty()) {
                    currentStream = episodeList!![currentIndex]
                    if (currentStream != null) {
                        setTitle(currentStream!!.name)
                        contentUri = Uri.parse(PlayerLauncher.getStreamUrl(currentStream))
                        errorCount = 0
                        // Only this branch zeroes savedPosition. In the series branches
                        // pendingSeek is false without history, so any old savedPosition is never
                        // used.
                        savedPosition = 0
                        pendingSeek = false
                        if (DatabaseHelper(this@StreamPlayerActivity).containsRecentWatch(currentStream!!.streamId, currentStream!!.streamType)) {
                            pendingSeek = true
                            savedPosition = DatabaseHelper(this@StreamPlayerActivity).getStreamPosition(currentStream!!.streamId)
                            if (currentStream!!.isPlayable()) {
                                val canResume: Boolean = AppPreferences.prefs?.getBoolean("resumeEnable", true) ?: true
                                if (canResume) showResumeDialog(currentStream!!.name ?: "") else preparePlayback()
                            }
                            (getViewById(R.id.playerView) as PlayerView?)?.hideController()
                        } else {
                            // Without history, only playable streams are prepared; any other item
                            // leaves the player unbuilt.
                            if (currentStream!!.isPlayable()) preparePlayback()
                        }
                    }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Running total of the requested seek in milliseconds, shown in the overlay. DispatchTask gets
     * the player and this activity and is posted one second after the last press.
     */
    var seekAccumulatorMs = 0
    var seekHandler: Handler? = null
    var overlayHandler: Handler? = null

    fun seekRelative(forward: Boolean) {
        try {
            val exoPlayer = player
            if (exoPlayer != null) {
                // Clearing pending callbacks on each press means only the task posted after the
                // final press of a burst runs.
                seekHandler!!.removeCallbacksAndMessages(null)
                // Each press adds or removes 10000 ms. Example: three forward presses and one back
                // press give 20000, labeled "+20s". One back press alone gives -10000, labeled
                // "-10s", and a total of 0 is labeled "0s" because only positive totals get a plus
                // sign.
                seekAccumulatorMs += if (forward) 10000 else -10000
                val label: String = if (seekAccumulatorMs > 0) "+${seekAccumulatorMs / 1000}s" else "${seekAccumulatorMs / 1000}s"
                getViewById(R.id.tv_seek_overlay)?.let { (it as TextView).text = label }
                getViewById(R.id.ll_seek_overlay)?.let { it.visibility = View.VISIBLE }
                // Without a player nothing is accumulated or shown. seekHandler is dereferenced
                // with !!, so it must be created in onCreate before any seek.
                seekHandler!!.postDelayed(DispatchTask(exoPlayer, this), 1000)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Handles BACK and the play and pause keys on key down and consumes them. Unlisted keys go to
     * super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> onBackPressed()
            // These keys toggle on key down only; onKeyUp consumes them with an empty branch, so
            // one press toggles once.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayback()
            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> { forwardButton?.performClick() }
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> { rewindButton?.performClick() }
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> pausePlayback()
            KeyEvent.KEYCODE_MEDIA_PLAY -> resumePlayback()
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * Center and Enter only reveal a hidden controller on release. The play and pause keys are
     * swallowed here, and the stop, pause and play keys are handled on release as well as on
     * press.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                val playerView = getViewById(R.id.playerView) as PlayerView?
                if (playerView != null && !playerView.isControllerVisible) {
                    (getViewById(R.id.playerView) as PlayerView?)?.showController()
                }
            }
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {}
            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> { forwardButton?.performClick() }
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> { rewindButton?.performClick() }
            // Stop and pause share pausePlayback, which either hides a visible controller or shows
            // it and clicks pause.
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> pausePlayback()
            KeyEvent.KEYCODE_MEDIA_PLAY -> resumePlayback()
            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    /**
     * Listener removal comes before the pause click, so pausing here does not reach
     * playerListener. The view's own onPause only runs on SDK levels above 23, and resumed is
     * cleared so the auto-play dialog is not shown.
     */
    override fun onPause() {
        super.onPause()
        player?.removeListener(playerListener)
        // Pausing by clicking the control view's pause button lets the view run its own pause
        // logic. The button must be present in the layout, because the result is not null-checked.
        findViewById<ImageButton>(R.id.exo_pause).performClick()
        if (Build.VERSION.SDK_INT > 23) (getViewById(R.id.playerView) as PlayerView?)?.onPause()
        resumed = false
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistableBundle: PersistableBundle) {}

    /**
     * resumed is only set true here, after the resume finishes, which re-enables the auto-play
     * dialog.
     */
    override fun onPostResume() {
        super.onPostResume()
        resumed = true
    }

    /**
     * Returning to the foreground shows the controller, focuses play or pause and re-adds the
     * listener removed in onPause. The view's onResume is limited to SDK levels above 23.
     */
    override fun onResume() {
        super.onResume()
        if (!isFinishing) exiting = false
        if (getViewById(R.id.playerView) != null) (getViewById(R.id.playerView) as PlayerView?)?.showController()
        requestPlayerFocus()
        player?.addListener(playerListener)
        if (Build.VERSION.SDK_INT > 23) (getViewById(R.id.playerView) as PlayerView?)?.onResume()
    }

    /**
     * exiting is set before the view pauses, so errors raised while stopped are ignored; onResume
     * clears it again.
     */
    override fun onStop() {
        exiting = true
        super.onStop()
        if (Build.VERSION.SDK_INT > 23) (getViewById(R.id.playerView) as PlayerView?)?.onPause()
    }

    /**
     * The shared closed flag and exiting block any later prepare. savePositionAndRelease then
     * stores the current position from the player and frees the player and DRM, so the earlier
     * reset of savedPosition does not change what is written.
     */
    override fun onDestroy() {
        AppFlags.isPlayerClosed = true
        exiting = true
        super.onDestroy()
        savedPosition = 0L
        savePositionAndRelease()
        player?.removeListener(playerListener)
        // Removing pending callbacks drops any scheduled retry, so it cannot run after destroy.
        retryHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * When the controller is already visible, the first press only hides it. Otherwise it shows
     * the controller and clicks the control view's pause button, so pausing goes through the
     * view's own logic.
     */
    fun pausePlayback() {
        try {
            if (player != null) {
                if (getViewById(R.id.playerView) != null) {
                    val playerView = getViewById(R.id.playerView) as PlayerView
                    if (playerView.isControllerVisible) {
                        (getViewById(R.id.playerView) as PlayerView?)?.hideController(); return
                    }
                }
                (getViewById(R.id.playerView) as PlayerView?)?.showController()
                findViewById<View>(R.id.exo_pause).requestFocus()
                findViewById<View>(R.id.exo_pause).performClick()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Only runs when AppUtils.isPlaybackAllowed() returns true. The controller is shown before the
     * click, so the play button is on screen when it is focused and clicked.
     */
    fun resumePlayback() {
        try {
            if (AppUtils.isPlaybackAllowed()) {
                (getViewById(R.id.playerView) as PlayerView).showController()
                findViewById<ImageButton>(R.id.exo_play).requestFocus()
                findViewById<ImageButton>(R.id.exo_play).performClick()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * playWhenReady decides the direction: when it is true the pause button is clicked, otherwise
     * play. A missing player counts as paused and clicks play.
     */
    fun togglePlayback() {
        try {
            (getViewById(R.id.playerView) as PlayerView).showController()
            if (player != null && player!!.playWhenReady) {
                findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                findViewById<ImageButton>(R.id.exo_pause).performClick()
            } else {
                findViewById<ImageButton>(R.id.exo_play).requestFocus()
                findViewById<ImageButton>(R.id.exo_play).performClick()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The index points into aspectRatioModes; 3 is RESIZE_MODE_FILL in that array. onCreate
     * replaces it with the stored "aspectratio" preference.
     */
    var aspectRatioIndex = 3
    var resizeMode = aspectRatioModes[aspectRatioIndex]

    /**
     * Each handled button acts only while the controller is visible, or when the player view is
     * missing. With the controller hidden, the first click just shows it and returns, so a remote
     * press that wakes the overlay does not also trigger the action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_player_tracker -> {
                if (getViewById(R.id.playerView) == null || (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
                    trackButton?.requestFocus()
                    showPlayerSettingsDialog(this, trackSelector, player)
                } else { (getViewById(R.id.playerView) as PlayerView?)?.showController(); return }
            }
            // Rewind and forward go through seekRelative, which adds up presses instead of seeking
            // on each one.
            R.id.exo_reww -> {
                if (getViewById(R.id.playerView) == null || (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
                    rewindButton?.isFocusable = true; rewindButton?.requestFocus(); seekRelative(false)
                } else { (getViewById(R.id.playerView) as PlayerView?)?.showController(); return }
            }
            R.id.exo_ffwdd -> {
                if (getViewById(R.id.playerView) == null || (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
                    forwardButton?.requestFocus(); seekRelative(true)
                } else { (getViewById(R.id.playerView) as PlayerView?)?.showController(); return }
            }
            R.id.exo_prevv -> {
                if (getViewById(R.id.playerView) == null || (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
                    // ended is cleared and the current item is saved and released before the index
                    // changes, so the position is stored under the item being left. Example: with
                    // 4 items, index 0 wraps to 3 and index 2 moves to 1.
                    prevButton?.isFocusable = true; prevButton?.requestFocus(); ended = false; savePositionAndRelease()
                    if (contentType == "series") {
                        val isXtream: Boolean =
                            (AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u"
                        if (isXtream) {
                            // This wraps backwards: from index 0 it goes to the last item. A
                            // missing or empty list leaves the index as it is.
                            if (!episodeList.isNullOrEmpty()) { if (currentIndex == 0) currentIndex = episodeList!!.size - 1 else currentIndex-- }
                        } else {
                            if (!episodeSeasons.isNullOrEmpty()) { if (currentIndex == 0) currentIndex = episodeSeasons!!.size - 1 else currentIndex-- }
                        }
                    } else {
                        // A null or empty list leaves currentIndex as it is, and the same item is
                        // reloaded.
                        if (!episodeList.isNullOrEmpty()) { if (currentIndex == 0) currentIndex = episodeList!!.size - 1 else currentIndex-- }
                    }
                    // savedPosition is zeroed before loading, so the new item starts at 0 unless
                    // its own history sets a position and pendingSeek.
                    savedPosition = 0; loadCurrentMedia()
                } else { (getViewById(R.id.playerView) as PlayerView?)?.showController(); return }
            }
            R.id.exo_nextt -> {
                if (getViewById(R.id.playerView) == null || (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
                    // Unlike prev, ended is not cleared before saving, so after a finished item
                    // the release stores no position for it.
                    nextButton?.requestFocus(); savePositionAndRelease()
                    val isXtream: Boolean = contentType == "series" &&
                        (AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u"
                    if (isXtream) {
                        if (!episodeList.isNullOrEmpty()) {
                            // The m3u series and non-series branches wrap with the list extension
                            // indexFromEnd(1).
                            if (currentIndex == episodeList?.indexFromEnd(1)) currentIndex = 0 else currentIndex++
                        }
                    } else if (contentType == "series") {
                        if (!episodeSeasons.isNullOrEmpty()) {
                            // Example: with 4 seasons' episodes in episodeSeasons, index 3 equals
                            // size - 1 and wraps to 0; index 1 moves to 2.
                            if (currentIndex == episodeSeasons!!.size - 1) currentIndex = 0 else currentIndex++
                        }
                    } else {
                        if (!episodeList.isNullOrEmpty()) {
                            if (currentIndex == episodeList?.indexFromEnd(1)) currentIndex = 0 else currentIndex++
                        }
                    }
                    savedPosition = 0; loadCurrentMedia()
                } else { (getViewById(R.id.playerView) as PlayerView?)?.showController(); return }
            }
            // Cycles through the resize modes, applies the new one to the view, stores the index
            // and shows a label that hides after three seconds.
            R.id.btn_aspect_ratio -> {
                if (getViewById(R.id.playerView) == null || (getViewById(R.id.playerView) as PlayerView).isControllerVisible) {
                    aspectButton?.requestFocus()
                    // Example: with five modes, index 3 becomes 4 (zoom), and index 4 becomes 5,
                    // which the modulo turns into 0 (fit).
                    aspectRatioIndex++
                    aspectRatioIndex %= aspectRatioModes.size
                    resizeMode = aspectRatioModes[aspectRatioIndex]
                    getViewById(R.id.playerView)?.let {
                        val aspectLayout = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
                        val mTvAspectRatio = findViewById<View>(R.id.app_aspect_ratio_text) as TextView
                        (getViewById(R.id.playerView) as PlayerView?)?.resizeMode = resizeMode
                        // The label order matches aspectRatioModes, so the text always names the
                        // mode just applied.
                        when (aspectRatioIndex) {
                            0 -> mTvAspectRatio.text = getString(R.string.exo_fit)
                            1 -> mTvAspectRatio.text = getString(R.string.exo_fixed_width)
                            2 -> mTvAspectRatio.text = getString(R.string.exo_fixed_height)
                            3 -> mTvAspectRatio.text = getString(R.string.exo_fill)
                            4 -> mTvAspectRatio.text = getString(R.string.exo_zoom)
                        }
                        AppPreferences.editor?.putInt("aspectratio", aspectRatioIndex)
                        AppPreferences.editor?.apply()
                        aspectLayout.visibility = View.VISIBLE
                        // The overlay hides 3000 ms after the click. The preference written above
                        // is the one onCreate reads back.
                        val uiHideHandler = Handler(Looper.getMainLooper())
                        uiHideHandler.removeCallbacksAndMessages(null)
                        uiHideHandler.postDelayed({ aspectLayout.visibility = View.GONE }, 3000L)
                    }
                } else { (getViewById(R.id.playerView) as PlayerView?)?.showController(); return }
            }
        }
    }

    /**
     * Writes the overlay's title TextView; it takes a String? and does not change the window
     * title.
     */
    fun setTitle(title: String?) { titleView?.text = title }

    /**
     * Shows a toast and then runs the normal back path, so the shared closed flag is set and no
     * player is prepared afterwards.
     */
    fun showUnsupportedFile() {
        ToastHelper.makeToast(AppActivity.appContext, "file not supported", 3000, 3).show()
        onBackPressed()
    }

    /**
     * Sets up the window, cookies, view references and handlers, then reads the intent to start
     * playback. Share and view intents play a single URI, "timeshift" plays the url extra, and
     * every other type builds a list and jumps to the requested item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen flag is set before super.onCreate and setContentView, so the window
        // starts full screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        FavouriteStore(this)
        // Clearing the shared closed flag is required, because preparePlayback refuses to run
        // while it is still set from an earlier player.
        AppFlags.isPlayerClosed = false
        dataSourceFactory = DownloadManagerProvider.getInstance(this).buildDataSourceFactory()
        // The companion's CookieManager becomes the process-wide default CookieHandler, and it is
        // only set when a different one is installed.
        if (CookieHandler.getDefault() !== cookieManager) CookieHandler.setDefault(cookieManager)

        // The stored index is mapped directly to a resize mode; any value outside 0 to 4 falls
        // back to fill.
        aspectRatioIndex = AppPreferences.prefs?.getInt("aspectratio", 3) ?: 3
        (getViewById(R.id.playerView) as PlayerView?)?.resizeMode = when (aspectRatioIndex) {
            0 -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            1 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            2 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            3 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            4 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
        (getViewById(R.id.playerView) as PlayerView?)?.setControllerVisibilityListener(this)
        (getViewById(R.id.playerView) as FrameLayout?)?.requestFocus()
        // The track selector parameters and the unset resume point must exist before any
        // preparePlayback call below, since preparePlayback uses the parameters with !! and checks
        // resumeWindow.
        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
        resumeWindow = C.INDEX_UNSET
        resumePosition = C.TIME_UNSET
        clockView = findViewById(R.id.tvDateTime)
        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        forwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)
        // All handlers run on the main looper. seekHandler and retryHandler have to exist before
        // any seek or error, because seekRelative uses seekHandler with !!.
        overlayHandler = Handler(Looper.getMainLooper())
        trackButton = findViewById(R.id.btn_player_tracker)
        trackButton?.setOnClickListener(this)
        aspectButton = findViewById(R.id.btn_aspect_ratio)
        aspectButton?.setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        forwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        seekHandler = Handler(Looper.getMainLooper())
        uiHandler = Handler(Looper.getMainLooper())
        retryHandler = Handler(Looper.getMainLooper())

        val intentExtras = intent
        contentType = intentExtras?.getStringExtra("type") ?: "movie"
        val action: String? = getIntent().action
        // Only SEND and VIEW reach this branch. Other actions fall through to the timeshift and
        // list handling below, which depends on contentType.
        if (action == Intent.ACTION_SEND || action == Intent.ACTION_VIEW) {
            when (action) {
                Intent.ACTION_SEND -> {
                    if (contentType == "audio/*" || contentType == "video/*") {
                        val extrasUri: Uri? = getIntent().getParcelableExtra(Intent.EXTRA_STREAM)
                        if (extrasUri != null) {
                            contentUri = extrasUri
                            errorCount = 0
                            preparePlayback()
                        } else { showUnsupportedFile() }
                    } else { showUnsupportedFile() }
                }
                Intent.ACTION_VIEW -> {
                    // VIEW plays the intent's data string directly, and a null or empty string is
                    // rejected.
                    val dataString = getIntent().dataString
                    if (dataString == null || dataString.isEmpty()) { showUnsupportedFile() } else {
                        // Example: "a/b/clip.mp4" gives the title "clip.mp4". A string without a
                        // slash gives lastIndexOf of -1, so the substring starts at 0 and the
                        // whole string becomes the title.
                        setTitle(dataString.substring(dataString.lastIndexOf("/") + 1))
                        contentUri = Uri.parse(dataString)
                        errorCount = 0
                        preparePlayback()
                    }
                }
                Intent.ACTION_SEND_MULTIPLE -> {}
                else -> showUnsupportedFile()
            }
            Handler(Looper.getMainLooper())
        } else if (contentType == "timeshift") {
            val url = getIntent()?.getStringExtra("url")
            var title = getIntent().getStringExtra("title")
            if (title == null) title = ""
            setTitle(title)
            // Hiding these buttons removes the only way to change currentIndex, which is never set
            // for timeshift.
            nextButton?.visibility = View.GONE
            prevButton?.visibility = View.GONE
            rewindButton?.visibility = View.VISIBLE
            forwardButton?.visibility = View.VISIBLE
            if (url != null && url.isNotEmpty()) {
                contentUri = Uri.parse(url)
                errorCount = 0
                preparePlayback()
            } else { showUnsupportedFile() }
        } else {
            // Series under the m3u login type use StreamDataModel lists like movies. Other login
            // types use the episode list passed in the intent.
            if (contentType == "series") {
                val loginType: String = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                if (loginType == "xtream code m3u") {
                    currentStream = getIntent().getParcelableExtra("model")
                    if (currentStream == null) { onBackPressed(); finish(); return }
                    // When the "category_id" extra is missing, "-1" is used, and the list query
                    // below uses this raw extra rather than categoryId.
                    val categoryExtra = getIntent()?.getStringExtra("category_id") ?: "-1"
                    categoryId = if (categoryExtra == "-3") {
                        categoryExtra
                    } else if (contentType == "playlist") {
                        currentStream?.playlistCategoryId ?: "-1"
                    } else {
                        currentStream?.categoryId
                    }
                    episodeList = ArrayList()
                    episodeList = FavouriteStore(this).getStreamList(categoryExtra, contentType, currentStream?.streamType)
                    // If the store returns nothing, the list becomes just the launched stream, so
                    // currentIndex 0 is always valid.
                    if (episodeList!!.isEmpty()) episodeList = ArrayList<StreamDataModel>().apply { add(currentStream!!) }
                    currentStream?.let {
                        PlayerState.getInstance().streamType = it.streamType
                        selectItemById(it.streamId)
                    }
                } else {
                    // The episode list and current episode come straight from the intent. A
                    // missing or empty list, or a missing episode, triggers onBackPressed.
                    currentStream = getIntent().getParcelableExtra("model")
                    currentEpisode = getIntent().getParcelableExtra("episode_model")
                    episodeSeasons = getIntent().getParcelableArrayListExtra("episode_list")
                    PlayerState.getInstance().streamType = "movie"
                    if (episodeSeasons.isNullOrEmpty()) { onBackPressed() }
                    if (currentEpisode == null) { onBackPressed(); return }
                    selectItemById(currentEpisode!!.id.toString())
                }
            } else {
                // Non-series content needs a "model" extra and closes without it. categoryId
                // becomes "-3" when passed, the playlist category for "playlist", and otherwise
                // the stream's category.
                currentStream = getIntent().getParcelableExtra("model")
                if (currentStream == null) { onBackPressed(); finish(); return }
                val categoryExtra = getIntent()?.getStringExtra("category_id") ?: "-1"
                categoryId = if (categoryExtra == "-3") categoryExtra else if (contentType != "playlist") { currentStream?.categoryId } else { currentStream?.playlistCategoryId ?: "-1" }
                episodeList = ArrayList()
                // Both recent-watch types are turned into "movie" before the list query, and
                // contentType keeps that value for the rest of the activity.
                if (contentType == "recent_watch_series" || contentType == "recent_watch_movie") { contentType = "movie" }
                episodeList = FavouriteStore(this).getStreamList(categoryId, contentType, currentStream?.streamType)
                if (episodeList!!.isEmpty()) episodeList = ArrayList<StreamDataModel>().apply { add(currentStream!!) }
                currentStream?.let {
                    PlayerState.getInstance().streamType = it.streamType
                    // Only playable streams are selected and loaded; any other model leaves the
                    // player unbuilt.
                    if (it.isPlayable()) selectItemById(it.streamId)
                }
            }
        }
        Handler(Looper.getMainLooper())
    }

    /**
     * Chooses the list that matches contentType and login type, backs out when it is null or
     * empty, and otherwise sets currentIndex from findIndexById and loads that item. An id that is
     * not found loads index 0.
     */
    fun selectItemById(targetId: String?) {
        if (contentType == "series") {
            val loginType: String = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u") {
                if (episodeList.isNullOrEmpty()) onBackPressed() else { currentIndex = findIndexById(targetId); loadCurrentMedia() }
            } else {
                if (episodeSeasons.isNullOrEmpty()) onBackPressed() else { currentIndex = findIndexById(targetId); loadCurrentMedia() }
            }
        } else {
            if (episodeList.isNullOrEmpty()) onBackPressed() else { currentIndex = findIndexById(targetId); loadCurrentMedia() }
        }
    }

    /**
     * Mode 1 starts from 0 and mode 2 resumes at savedPosition; both arm pendingSeek so the seek
     * happens once the player is ready. Mode 3 backs out, and any other mode leaves the player
     * unprepared.
     */
    fun showResumeDialog(name: String) {
        DeletionHelper.showResumeDialog(this, name, object : ResumeChoiceCallback {
            override fun onChoice(mode: Int) {
                when (mode) {
                    1 -> { savedPosition = 0; pendingSeek = true; preparePlayback() }
                    2 -> { pendingSeek = true; preparePlayback() }
                    3 -> onBackPressed()
                }
            }
        })
    }

    /**
     * Stores the current position for the item in the database, then releases the player, track
     * selector and DRM and keeps the track parameters and resume point for the next prepare. It is
     * called before every item switch, at the retry limit and on destroy.
     */
    fun savePositionAndRelease() {
        val p = player
        if (p != null) {
            val currentPosition = p.currentPosition
            savedPosition = currentPosition
            // Nothing is written for an item that has ended or whose position is 100 ms or less.
            // Example: a position of 50 ms only releases the player, and so does a finished item
            // at any position.
            if (!ended && currentPosition > 100L) {
                // Movies, and every stream under the m3u login type, are stored as recent watches
                // keyed by streamId. MovieCache is cleared and a flag raised so movie history is
                // reloaded. Existing rows get their position updated; new ones are inserted with
                // lastPosition set.
                if (currentStream != null && (currentStream!!.streamType == "movie" ||
                        (AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u")
                ) {
                    AppFlags.recentMoviesChanged = true
                    MovieCache.items = null
                    if (DatabaseHelper(this).containsRecentWatch(currentStream?.streamId, currentStream?.streamType)) {
                        DatabaseHelper(this).updateStreamPosition(currentStream?.streamId, currentPosition)
                    } else {
                        currentStream?.lastPosition = currentPosition.toString()
                        currentStream?.let { DatabaseHelper(this).addRecentWatch(it, "movie") }
                    }
                } else {
                    // Any other case stores the episode's position, inserting the row if needed,
                    // and records on the series entry, keyed by seriesId, which episode and season
                    // were last watched. SeriesCache is cleared so the change is seen. Without
                    // currentEpisode nothing is written.
                    AppFlags.recentSeriesChanged = true
                    val episode = currentEpisode
                    if (episode != null) {
                        if (DatabaseHelper(this).containsEpisode(episode.id)) {
                            DatabaseHelper(this).updateEpisodePosition(episode.id, currentPosition)
                        } else {
                            episode.watchedPosition = currentPosition
                            DatabaseHelper(this).addEpisode(episode)
                        }
                        val stream = currentStream
                        if (stream != null) {
                            stream.episodeId = episode.id ?: 0
                            stream.seasonNumber = episode.seasonNumber ?: 0
                            SeriesCache.items = null
                            // This series update goes through the shared DatabaseHelper instance,
                            // while the rows above use a new helper per call.
                            if (DatabaseHelper.getInstance().containsRecentWatch(stream.seriesId, "series")) {
                                DatabaseHelper.getInstance().updateSeriesEpisode(episode.id ?: 0, episode.seasonNumber ?: 0, stream.seriesId)
                            } else {
                                DatabaseHelper.getInstance().addRecentWatch(stream, "series")
                            }
                        }
                    }
                }
            }
            // pendingSeek is armed and the player seeks to 0 before savePlaybackState, so the
            // resume point kept in memory reflects that seek. The database value written above is
            // what carries the real position.
            pendingSeek = true
            p.seekTo(0L)
            // The selector's parameters are copied out before it is dropped, so the next
            // preparePlayback restores the user's track choices.
            trackSelector?.let { trackSelectorParameters = it.parameters }
            savePlaybackState()
            p.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        // The FrameworkMediaDrm is released even when no player exists.
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    /**
     * Always called with this activity. At the limit it shows the status panel with the error
     * message and releases the player. Below it, and only while not exiting, it counts the failure
     * and schedules a rebuild after 3000 ms that resumes from the point the caller saved.
     */
    fun handlePlaybackError(activity: StreamPlayerActivity) {
        if (activity.errorCount >= activity.maxErrorRetries) {
            val errorMessage = activity.getString(R.string.playback_error_message)
            (activity.getViewById(R.id.app_video_status) as LinearLayout?)?.visibility = View.VISIBLE
            (activity.getViewById(R.id.app_video_status_text) as TextView?)?.text = errorMessage
            activity.savePositionAndRelease()
            (activity.getViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
        } else {
            if (!activity.exiting) {
                // The count only goes up when a retry is actually scheduled, so errors while
                // exiting do not use up attempts.
                activity.errorCount++
                activity.retryHandler?.postDelayed({
                    activity.player?.release()
                    activity.player = null
                    activity.onRetry()
                }, 3000L)
            }
        }
    }

    /**
     * The companion's state is shared by every instance of the activity in the process.
     */
    companion object {
        var cookieManager: CookieManager? = null

        /**
         * The order fit, fixed width, fixed height, fill, zoom must match the label switch in
         * onClick and the mapping in onCreate, since all three use the same index.
         */
        val aspectRatioModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
        )

        /**
         * The cookie manager is created once, when the class is initialized, and accepts cookies
         * only from the server that served the request.
         */
        init {
            cookieManager = CookieManager()
            cookieManager!!.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    /**
     * The dialog's auto-play answer closes the player: the controller is hidden, the back path
     * sets the shared closed flag, and finish ends the activity.
     */
    override fun onAutoPlay() {
        (getViewById(R.id.playerView) as PlayerView?)?.hideController()
        onBackPressed()
        AppFlags.isPlayerClosed = true
        exiting = true
        finish()
    }

    /**
     * Called from the retry task after the player is released and nulled, since preparePlayback
     * does nothing while a player exists.
     */
    fun onRetry() {
        preparePlayback()
    }

    /**
     * The controller is shown first so the next-button click passes onClick's visibility check.
     * The click then saves the item, wraps currentIndex forward and loads the next item.
     */
    override fun onCancel() {
        (getViewById(R.id.playerView) as PlayerView?)?.showController()
        nextButton?.performClick()
    }
}
