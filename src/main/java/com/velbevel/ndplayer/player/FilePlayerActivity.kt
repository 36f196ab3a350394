/*
 * Plays one local media file at a time from an in-memory audio or video playlist with ExoPlayer.
 * The user can step through the playlist, seek in 10-second steps, cycle resize modes and resume
 * videos from a saved position. onCreate reads the FileModel from the intent, finds its index in
 * the playlist holder and calls loadCurrentMedia, which sets orientation or album art, builds
 * mediaUri and then either shows a resume dialog or calls preparePlayer directly. preparePlayer
 * builds the track selector, player and media source, and PlaybackListener applies the pending
 * seek to playbackPosition once the player is ready and advances the playlist when playback ends.
 * releasePlayer writes video watch time to table_audio_video and tears the player down, so next
 * and previous call it before loading another item. The fields seekPending, playbackPosition,
 * currentIndex and resumeCleared carry state between these methods and the listener.
 */
package com.velbevel.ndplayer.player

import android.content.ContentValues
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.vultureplay.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util

import app.listeners.BaseActivity
import app.listeners.DispatchTask
import app.listeners.ToastUtils
import dialogs.DeletionHelper
import app.download.LayoutHider
import app.download.DownloadManagerProvider
import app.download.showPlayerSettingsDialog
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import kotlin.math.max
import callbacks.ResumeChoiceCallback
import app.data.AudioPlaylistHolder
import app.data.VideoPlaylistHolder
import state.PlayerState
import app.db.AppPreferences
import storage.VideoDatabase
import utils.StringUtils
import app.core.ToastHelper

/**
 * The activity is its own click listener for the custom controls, the PlaybackPreparer the player
 * view calls when playback is requested while idle, and the listener for controller show and hide
 * events.
 */
class FilePlayerActivity : BaseActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {

    /**
     * The order of RESIZE_MODES matters because onClick picks the label for the aspect ratio
     * button by index: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom.
     */
    companion object {
        @JvmField
        val RESIZE_MODES = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )
        /**
         * One cookie manager for the process, created when the companion is first initialised;
         * onCreate installs it as the default CookieHandler.
         */
        @JvmField
        var COOKIE_MANAGER: CookieManager? = null

        /**
         * With ACCEPT_ORIGINAL_SERVER, the java.net manager keeps only cookies whose domain
         * matches the server that sent them.
         */
        init {
            COOKIE_MANAGER = CookieManager()
            COOKIE_MANAGER!!.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    /**
     * Holds the source built by preparePlayer; releasePlayer sets it back to null.
     */
    var mediaSource: MediaSource? = null
    var pauseButton: ImageButton? = null
    var titleView: TextView? = null
    /**
     * This is the FrameworkMediaDrm the activity owns. createDrmSessionManager releases the
     * previous one before making a new one, and releasePlayer releases it at teardown.
     */
    var drmSessionManager: FrameworkMediaDrm? = null
    var trackSelector: DefaultTrackSelector? = null
    /**
     * Keeps the user's track choices across player rebuilds and configuration changes: it is
     * copied back from trackSelector before release, saved to the bundle and read again in
     * onCreate.
     */
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * onTracksChanged compares against this by identity so its unsupported-track warnings fire
     * once per new track group array; preparePlayer resets it to null.
     */
    var lastTrackGroups: TrackGroupArray? = null

    var autoPlay = false
    /**
     * C.INDEX_UNSET means there is no saved window; preparePlayer seeks only when this holds a
     * real index.
     */
    var resumeWindow = 0
    /**
     * Content position in milliseconds from saveResumeState or the restored bundle, used with
     * resumeWindow in preparePlayer.
     */
    var startPosition: Long = 0
    var mediaUri: Uri? = null
    var uiHandler: Handler? = null
    var seekHandler: Handler? = null
    /**
     * Items from the audio or video playlist holder; currentIndex indexes into this list.
     */
    var playlist: List<FileModel>? = null
    var dataSourceFactory: DataSource.Factory? = null
    var player: SimpleExoPlayer? = null
    var currentFile: FileModel? = null
    /**
     * Either "type_audio" or "type_video"; it decides orientation handling, album art, watch time
     * saving and the ad banner.
     */
    var mediaType: String = "type_video"
    var mediaId: String? = "0"
    var databaseHelper: VideoDatabase? = null
    var progressBar: ProgressBar? = null
    var seekOverlayText: TextView? = null
    var seekOverlayLayout: LinearLayout? = null
    /**
     * Index into playlist; next and previous wrap it around at both ends.
     */
    var currentIndex = 0
    /**
     * Target position in milliseconds for the one-time seek that PlaybackListener makes when the
     * player first reaches STATE_READY.
     */
    var playbackPosition: Long = 0L
    /**
     * While true, the next STATE_READY seeks to playbackPosition and then clears this flag.
     */
    var seekPending: Boolean = true
    var resizeModeIndex = 0
    /**
     * Evaluated once at construction from index 0. onCreate changes resizeModeIndex only, so this
     * value changes only when the aspect ratio button is pressed.
     */
    var resizeMode: Int = RESIZE_MODES[resizeModeIndex]
    /**
     * Set after a finished video's saved row is deleted, so that releasePlayer does not write a
     * position back for it; loadCurrentMedia clears it.
     */
    var resumeCleared = false
    var playerView: PlayerView? = null
    var context: Context? = null
    /**
     * Offset in milliseconds built up by repeated seek taps; for example, three forward taps give
     * 30000.
     */
    var seekOffsetMs = 0
    var nextButton: ImageButton? = null
    var prevButton: ImageButton? = null
    var forwardButton: ImageButton? = null
    var rewindButton: ImageButton? = null
    var playButton: ImageButton? = null

    /**
     * Visibility 0 is View.VISIBLE. When the controller shows, system UI flags are cleared and
     * focus moves to a play or pause button so remote keys land on it. For audio, a hidden
     * controller is shown again at once, so the controls stay on screen. For video, the fixed flag
     * value is applied to the view.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == 0) {
            try {
                playerView?.setSystemUiVisibility(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The controller keeps only one of the play and pause buttons visible at a time, so
            // the visible one gets focus.
            val visibleButton = when {
                pauseButton?.visibility == View.VISIBLE -> pauseButton
                else -> playButton
            }

            visibleButton?.apply {
                isFocusable = true
                requestFocus()
                requestFocusFromTouch()
            }

        } else if (mediaType == "type_audio") {
            try {
                playerView?.setSystemUiVisibility(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            playerView?.showController()

        } else {
            try {
                playerView?.setSystemUiVisibility(4102)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(1024, 1024)
        // The window flag is set before super.onCreate and setContentView, so it is already in
        // place when the layout is inflated.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        context = this@FilePlayerActivity
        playerView = findViewById(R.id.playerView)
        progressBar = findViewById(R.id.progressBar)
        seekOverlayText = findViewById(R.id.tv_seek_overlay)
        val tvSpeed = findViewById<TextView>(R.id.app_video_status_text)
        val llSpeed = findViewById<LinearLayout>(R.id.app_video_status)
        seekOverlayLayout = findViewById(R.id.ll_seek_overlay)
        databaseHelper = VideoDatabase(this@FilePlayerActivity)
        // Every media source branch in preparePlayer uses this factory, so it must be set before
        // preparePlayer runs.
        dataSourceFactory = DownloadManagerProvider.getInstance(this@FilePlayerActivity).createDataSourceFactory()
        // The shared manager is installed as the process default only when a different handler is
        // current, so repeated creations do not reset it.
        val cookieManager = CookieHandler.getDefault()
        if (cookieManager !== COOKIE_MANAGER) {
            CookieHandler.setDefault(COOKIE_MANAGER)
        }
        // Only the index is restored here, from the "decorder" preference with 3 as the default.
        // The first press of the aspect ratio button advances from it, so with 3 the first press
        // selects index 4, zoom.
        resizeModeIndex = AppPreferences.preferences?.getInt("decorder", 3) ?: 3
        playerView?.setControllerVisibilityListener(this)
        playerView?.requestFocus()
        // After recreation, playbackPosition mirrors the restored startPosition so the seek made
        // when the player is ready returns to the same spot.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters")
            autoPlay = savedInstanceState.getBoolean("auto_play")
            resumeWindow = savedInstanceState.getInt("window")
            startPosition = savedInstanceState.getLong("position")
            playbackPosition = startPosition
        } else {
            // On a fresh start, INDEX_UNSET and TIME_UNSET make preparePlayer skip the window seek
            // and prepare with a position reset.
            trackSelectorParameters = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT.buildUpon().build()
            autoPlay = true
            resumeWindow = C.INDEX_UNSET
            startPosition = C.TIME_UNSET
        }
        // Initialize ExoPlayer controls.
        val aspectRatioButton = findViewById<View>(R.id.btn_aspect_ratio)
        val playerTrackerButton = findViewById<ImageButton>(R.id.btn_player_tracker)
        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        forwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)
        val channelName = findViewById<TextView>(R.id.exo_channel_name)
        val tvTime = findViewById<TextView>(R.id.exo_channel_time)
        val timeLine = findViewById<ProgressBar>(R.id.progress_time_line)

        aspectRatioButton.setOnClickListener(this)
        playerTrackerButton?.setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        forwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        seekHandler = Handler()
        uiHandler = Handler()
        Handler()
        Handler()
        // The "model" extra selects the item to play; with no model, or with an empty or null
        // playlist, the activity backs out instead of playing.
        val model = intent.getParcelableExtra<FileModel>("model")
        currentFile = model
        if (model != null) {
            mediaId = model.id
            mediaType = model.type ?: "type_video"
            // Publishes the media type to the shared PlayerState singleton.
            PlayerState.getInstance().mediaType = mediaType
            intent.action
            Handler(Looper.getMainLooper())
            playlist = ArrayList()
            var list: List<FileModel>? = null
            // The playlist comes from the audio or video holder depending on the item's type, and
            // each holder is created on first use.
            if (currentFile!!.type == "type_audio") {
                if (AudioPlaylistHolder.instance == null) {
                    AudioPlaylistHolder.instance = AudioPlaylistHolder()
                }
                list = AudioPlaylistHolder.instance?.files
            } else {
                if (VideoPlaylistHolder.instance == null) {
                    VideoPlaylistHolder.instance = VideoPlaylistHolder()
                }
                list = VideoPlaylistHolder.instance?.files
            }
            playlist = list
            val id = mediaId
            // The item is found by a case-insensitive id match. If no entry matches, index stays 0
            // and the first item of the list plays; for example, an id missing from a three-item
            // list starts at item 0.
            if (!list.isNullOrEmpty()) {
                var index = 0
                val size = playlist!!.size
                for (i in 0 until size) {
                    if (playlist!![i].id.equals(id, ignoreCase = true)) {
                        index = i
                        break
                    }
                }
                currentIndex = index
                loadCurrentMedia()
                return
            }
            onBackPressedDispatcher.onBackPressed()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * This is the PlaybackPreparer hook. preparePlayer builds a player only when none exists, so
     * the call has no effect while a player is alive.
     */
    override fun preparePlayback() {
        preparePlayer()
    }

    /** The read permission that the player asked for: granted, playback starts. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, because a single read permission is requested.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) preparePlayback()
    }

    /**
     * keyRequestPropertiesArray is a flat list of key and value pairs. The loop stops at size - 1,
     * so a trailing key without a value is skipped; for ["A","1","B"] only A=1 is set. The
     * previous FrameworkMediaDrm is released first so only one is held, and an unsupported scheme
     * makes FrameworkMediaDrm.newInstance throw UnsupportedDrmException to the caller.
     */
    @Throws(UnsupportedDrmException::class)
    fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager {
        val httpDataSourceFactory = DownloadManagerProvider.getInstance(context).createHttpFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(
                    keyRequestPropertiesArray[i],
                    keyRequestPropertiesArray[i + 1]
                )
                i += 2
            }
        }
        drmSessionManager?.release()
        drmSessionManager = null
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.AppManagedProvider(drmSessionManager!!))
            .setMultiSession(multiSession).build(drmCallback)
    }

    /**
     * Asks the download tracker for the stream keys of downloaded tracks of this URI; the DASH,
     * SmoothStreaming and HLS branches pass them to filtering parsers.
     */
    fun getOfflineStreamKeys(uri: Uri): List<StreamKey> {
        return DownloadManagerProvider.getInstance(context).getDownloadTracker().getOfflineStreamKeys(uri)
    }

    /**
     * Shows the ad container, sets its height to 160 pixels and hands it to loadBannerAd. It runs
     * in onResume and on next or previous for audio.
     */
    fun showAdBanner() {
        val adContainer = findViewById<RelativeLayout>(R.id.rl_ads)
        adContainer?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_ads).layoutParams.height = 160
        loadBannerAd(findViewById<RelativeLayout>(R.id.rl_ads))
    }

    /**
     * Builds and prepares a player for mediaUri only when player is null; releasePlayer must run
     * first for a new item to load. It can stop early for a blocked cleartext URI, a pending
     * storage permission, a DRM failure or an unknown ABR algorithm.
     */
    fun preparePlayer() {
        if (player == null) {
            val intent = intent
            // A one-element array lets the single URI go through the vararg helpers and the
            // per-source loop below.
            val uris = arrayOfNulls<Uri>(1)
            uris[0] = mediaUri
            // The last played id and folder are stored under type-specific preference keys, audio
            // and video separately.
            if (mediaType == "type_audio") {
                AppPreferences.editor?.putString(
                    "lastplayaudioid",
                    currentFile?.id
                )
                AppPreferences.editor?.apply()

                AppPreferences.editor?.putString(
                    "lastplayaudiofolder",
                    currentFile?.folderName
                )
                AppPreferences.editor?.apply()
            } else {
                AppPreferences.editor?.putString(
                    "lastplayvideoid",
                    mediaId
                )
                AppPreferences.editor?.apply()

                AppPreferences.editor?.putString(
                    "lastplayvideofolder",
                    currentFile?.folderName
                )
                AppPreferences.editor?.apply()
            }
            // mediaUri must already be set by loadCurrentMedia, because a null entry throws here.
            if (!Util.checkCleartextTrafficPermitted(*uris.map { MediaItem.fromUri(it!!) }.toTypedArray())) {
                ToastUtils.show(
                    getString(R.string.error_cleartext_not_permitted),
                    3000,
                    3
                )
                return
            }
            // When a storage permission request is started, the build stops here. It continues
            // in onRequestPermissionsResult once the permission is granted.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uris.requireNoNulls())) {
                return
            }
            var drmSessionManager: DefaultDrmSessionManager? = null
            // DRM is set up only when the intent carries a scheme name or UUID extra.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)
                // The message starts as unsupported scheme. API levels below 18 switch it to not
                // supported, and any UnsupportedDrmException other than REASON_UNSUPPORTED_SCHEME
                // switches it to unknown. It is shown only if no manager was built, and the
                // activity then finishes.
                var errorStringId = R.string.error_drm_unsupported_scheme
                if (Util.SDK_INT >= 18) {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        // The extra is resolved to a UUID. When the result is null, no manager is
                        // built, so the unsupported scheme message is shown.
                        val drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                        if (drmSchemeUuid != null) {
                            drmSessionManager = createDrmSessionManager(
                                drmSchemeUuid,
                                drmLicenseUrl ?: "",
                                keyRequestPropertiesArray,
                                multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: UnsupportedDrmException) {
                        if (e.reason != UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                } else {
                    errorStringId = R.string.error_drm_not_supported
                }
                if (drmSessionManager == null) {
                    ToastHelper.makeText(
                        AppActivity.appContext,
                        getString(errorStringId),
                        3000,
                        3
                    ).show()
                    finish()
                    return
                }
            }
            // With no "abr_algorithm" extra or "default", adaptive selection is used; "random"
            // picks random selection; any other value shows an error and finishes the activity.
            val trackSelectionFactory: ExoTrackSelection.Factory
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            } else {
                if ("random" == abrAlgorithm) {
                    trackSelectionFactory = RandomTrackSelection.Factory()
                } else {
                    val message = getString(R.string.error_unrecognized_abr_algorithm)
                    ToastHelper.makeText(AppActivity.appContext, message, 3000, 3)
                        .show()
                    finish()
                    return
                }
            }
            val renderersFactory = DefaultRenderersFactory(this, 2)
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            // The parameters come from an earlier player or the saved bundle; onCreate always sets
            // them, so the non-null assertion holds after onCreate.
            trackSelector!!.setParameters(trackSelectorParameters!!)
            lastTrackGroups = null
            // The drmSessionManager given to the media sources below is the local
            // DefaultDrmSessionManager, which is null when no DRM scheme was requested. It is not
            // the field of the same name.
            player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()
            // PlaybackListener controls the loading spinner, the pending seek and the move to the
            // next item at the end.
            player!!.addListener(PlaybackListener())
            // Playback starts as soon as the player is ready.
            player!!.setPlayWhenReady(true)
            player?.addAnalyticsListener(EventLogger(trackSelector))
            playerView?.setPlayer(player)
            playerView?.setPlaybackPreparer(this)
            // Each source type is inferred from its URI with no override extension. A local file
            // such as clip.mp4 falls to C.TYPE_OTHER and gets a progressive source, while .mpd,
            // .ism and .m3u8 URIs get DASH, SmoothStreaming and HLS sources.
            val sources =
                arrayOfNulls<MediaSource>(1)
            for (i in sources.indices) {
                val uri = uris[i]!!
                val type = Util.inferContentType(uri, "")
                val mediaSource: MediaSource
                when (type) {
                    C.TYPE_DASH -> {
                        val chunkSourceFactory = DefaultDashChunkSource.Factory(dataSourceFactory!!)
                        val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
                        val compositeLoaderFactory = DefaultCompositeSequenceableLoaderFactory()
                        val manifestParser = DashManifestParser()
                        val streamKeys = getOfflineStreamKeys(uri)
                        val parser = FilteringManifestParser(manifestParser, streamKeys)
                        // For live DASH the presentation delay is 30000 ms; false lets a delay
                        // given in the manifest take precedence.
                        mediaSource = DashMediaSource.Factory(chunkSourceFactory, dataSourceFactory!!)
                            .setManifestParser(parser).setCompositeSequenceableLoaderFactory(compositeLoaderFactory)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setLivePresentationDelayMs(30000L, false)
                            .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri))
                    }

                    C.TYPE_SS -> {
                        val chunkSourceFactory2 = DefaultSsChunkSource.Factory(dataSourceFactory!!)
                        val loadErrorHandlingPolicy2 = DefaultLoadErrorHandlingPolicy()
                        val compositeLoaderFactory2 = DefaultCompositeSequenceableLoaderFactory()
                        val manifestParser2 = SsManifestParser()
                        val streamKeys2 = getOfflineStreamKeys(uri)
                        val parser2 = FilteringManifestParser(manifestParser2, streamKeys2)
                        mediaSource = SsMediaSource.Factory(chunkSourceFactory2, dataSourceFactory!!)
                            .setManifestParser(parser2).setCompositeSequenceableLoaderFactory(compositeLoaderFactory2)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy2).setLivePresentationDelayMs(30000L)
                            .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri))
                    }

                    C.TYPE_HLS -> {
                        val hlsDataSourceFactory =
                            DefaultHlsDataSourceFactory(dataSourceFactory!!)
                        val extractorFactory = HlsExtractorFactory.DEFAULT
                        val loadErrorHandlingPolicy3 = DefaultLoadErrorHandlingPolicy()
                        val compositeLoaderFactory3 = DefaultCompositeSequenceableLoaderFactory()
                        val streamKeys3 = getOfflineStreamKeys(uri)
                        val playlistParserFactory =
                            FilteringHlsPlaylistParserFactory(DefaultHlsPlaylistParserFactory(), streamKeys3)
                        // The source builds its DefaultHlsPlaylistTracker from the data source
                        // factory, error policy and parser factory given here.
                        val playlistTracker = DefaultHlsPlaylistTracker.FACTORY
                        // Chunkless preparation is off, so the HLS source loads media chunks to
                        // learn the stream formats before reporting prepared.
                        mediaSource = HlsMediaSource.Factory(hlsDataSourceFactory)
                            .setExtractorFactory(extractorFactory).setCompositeSequenceableLoaderFactory(compositeLoaderFactory3)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy3).setPlaylistParserFactory(playlistParserFactory)
                            .setPlaylistTrackerFactory(playlistTracker).setAllowChunklessPreparation(false)
                            .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri))
                    }

                    C.TYPE_OTHER -> {
                        val loadErrorHandlingPolicy4 = DefaultLoadErrorHandlingPolicy()
                        val extractorsFactory = DefaultExtractorsFactory()
                        // The progressive loader checks whether to keep loading every 1024 * 1024
                        // = 1048576 bytes.
                        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory!!, extractorsFactory)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy4).setContinueLoadingCheckIntervalBytes(1024 * 1024)
                            .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri))
                    }

                    else -> {
                        // Any other content type throws out of preparePlayer after the player has
                        // been created.
                        throw IllegalStateException("Unsupported type: $type")
                    }
                }
                sources[i] = mediaSource
            }
            mediaSource = sources[0]
            // After a restore, the player seeks to the saved window and position and prepares
            // without resetting; for example, window 0 and position 45000 give seekTo(0, 45000)
            // and prepare with resetPosition false. Otherwise the position is reset. The separate
            // seekPending seek still runs on the first STATE_READY.
            val haveResumePosition = resumeWindow != C.INDEX_UNSET
            if (haveResumePosition) {
                player?.seekTo(resumeWindow, startPosition)
            }
            player?.prepare(mediaSource!!, !haveResumePosition, false)
        }
    }

    /**
     * Loads playlist[currentIndex]: sets the title, then for video reads its size to pick
     * orientation and for audio shows album art, then builds mediaUri from the file. A video with
     * a saved row opens the resume dialog, and any other item goes straight to preparePlayer. An
     * exception, such as MediaPlayer failing to open the path, is logged and leaves no player
     * built.
     */
    fun loadCurrentMedia() {
        try {
            resumeCleared = false
            if (playlist == null || playlist!!.isEmpty()) return
            currentFile = playlist!![currentIndex]
            mediaId = playlist!![currentIndex].id
            val title = playlist!![currentIndex].name
            var path = playlist!![currentIndex].path ?: ""
            titleView?.text = title
            if (mediaType == "type_video") {
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(path)
                mediaPlayer.prepare()
                val videoWidth = mediaPlayer.videoWidth
                val videoHeight = mediaPlayer.videoHeight
                mediaPlayer.release()
                // Height not above width selects sensor landscape: 1920x1080 and square frames go
                // landscape, and 1080x1920 goes portrait.
                requestedOrientation = if (videoHeight <= videoWidth)
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else showAlbumArt(path)
            // The URI comes from the model's file, not from the path string used for the size or
            // art probe.
            mediaUri = Uri.fromFile(currentFile?.file)
            if (mediaType == "type_video") {
                if (databaseHelper!!.containsId(mediaId)) {
                    // Ask whether to resume from the saved position
                    playerView?.hideController()
                    // Dialog choice 1 starts from the beginning, 2 resumes from the saved watch
                    // time and 3 leaves the player; any other value does nothing, so no player is
                    // built.
                    DeletionHelper.showResumeDialog(this, title, object : ResumeChoiceCallback {
                        override fun onChoice(which: Int) {
                            when (which) {
                                1 -> {
                                    prepareStartPlayback()
                                }

                                2 -> {
                                    prepareResumePlayback()
                                }

                                3 -> {
                                    onBackPressedDispatcher.onBackPressed()
                                }
                            }
                        }
                    })
                } else {
                    preparePlayer()
                }
            } else {
                preparePlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the "watchtime" column of the row with this id and parses it with
     * StringUtils.parseLong. LIMIT 1 means the loop body runs at most once, and the result stays 0
     * when no row matches or the query throws.
     */
    fun getWatchTime(id: String?): Long {
        var watchTime: Long = 0
        val strQuery = "SELECT *FROM table_audio_video WHERE id=? LIMIT 1"
        val mydatabase = databaseHelper!!.readableDatabase
        try {
            val c = mydatabase.rawQuery(strQuery, arrayOf(id))
            if (c.moveToFirst()) {
                do {
                    watchTime = StringUtils.parseLong(c.getString(c.getColumnIndex("watchtime")))
                } while (c.moveToNext())
            }
            c.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return watchTime
    }

    /**
     * Start over: seekPending with position 0 makes the first STATE_READY seek to the beginning.
     */
    private fun prepareStartPlayback() {
        playbackPosition = 0
        seekPending = true
        preparePlayer()
    }

    /**
     * Resume: the saved watch time becomes the target of the seek made when the player is ready;
     * it is 0 if nothing was saved.
     */
    private fun prepareResumePlayback() {
        if (databaseHelper == null) {
            databaseHelper = VideoDatabase(this@FilePlayerActivity)
        }
        seekPending = true
        playbackPosition = getWatchTime(mediaId)
        preparePlayer()
    }

    /**
     * Captures the current position, saves video watch time, then releases the player, track
     * selector and DRM. Next, previous and onDestroy call it before another item loads or the
     * activity goes away.
     */
    fun releasePlayer() {
        player?.apply {
            // The position is kept with seekPending set, so a player rebuilt for the same item
            // returns here when it is ready.
            playbackPosition = currentPosition
            seekPending = true
            // The else belongs to the inner if. Only a video whose row was not just cleared is
            // written: an existing row gets its watchtime updated, and a missing row gets a full
            // insert. Audio and cleared videos write nothing.
            if (!resumeCleared && mediaType == "type_video") if (databaseHelper!!.containsId(
                    mediaId
                )
            ) {
                val helper = databaseHelper
                if (helper != null) {
                    val db = helper.writableDatabase
                    val values = ContentValues()
                    values.put("id", mediaId)
                    values.put("watchtime", currentPosition)
                    db.update("table_audio_video", values, "id=?", arrayOf(mediaId))
                }
            } else {
                // The insert copies the current position into the model and stores every column in
                // one transaction.
                if (currentFile != null) {
                    currentFile!!.watchTime = player!!.currentPosition
                }
                if (databaseHelper != null && currentFile != null) {
                    try {
                        val db = databaseHelper!!.writableDatabase
                        db.beginTransaction()
                        val values = ContentValues()
                        values.put("id", currentFile!!.id)
                        values.put("name", currentFile!!.name)
                        values.put("duration", currentFile!!.duration)
                        values.put("path", currentFile!!.path)
                        values.put("type", currentFile!!.type)
                        values.put("watchtime", currentFile!!.watchTime)
                        values.put("foldername", currentFile!!.folderName)
                        db.insert("table_audio_video", null, values)
                        db.setTransactionSuccessful()
                        db.endTransaction()
                        db.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("VideoDatabase", "exception$e")
                    }
                }
            }
            seekTo(0L)
        }

        // The track selector parameters are copied out before release so the next preparePlayer
        // reuses the user's track choices.
        if (player != null) {
            if (trackSelector != null) {
                trackSelectorParameters = trackSelector!!.parameters
            }
            saveResumeState()
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        // Releases the FrameworkMediaDrm kept in the field; the local DefaultDrmSessionManager
        // from preparePlayer is not held anywhere.
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    /**
     * The backdrop is hidden first and shown again only when the file has an embedded picture that
     * decodes to a bitmap, so a file without art leaves it hidden. An empty path changes nothing.
     */
    fun showAlbumArt(path: String) {
        if (path.isEmpty()) return
        run { findViewById<RelativeLayout>(R.id.rl_backdrop)?.visibility = View.GONE }

        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(path)
        val coverByte = mediaMetadataRetriever.embeddedPicture
        if (coverByte != null) {
            val bitmap = BitmapFactory.decodeByteArray(coverByte, 0, coverByte.size)
            if (bitmap != null) {
                run {
                    findViewById<RelativeLayout>(R.id.rl_backdrop)?.visibility = View.VISIBLE
                }
                run {
                    findViewById<ImageView>(R.id.iv_backdrop)?.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Each tap cancels the pending DispatchTask and posts a new one 1000 ms later, so a quick
     * series of taps ends in one task carrying the summed offset.
     */
    fun seekRelative(forward: Boolean) {
        try {
            val player = player ?: return
            seekHandler!!.removeCallbacksAndMessages(null)

            val seekStep = 10_000
            val direction = if (forward) 1 else -1

            // seekOffsetMs is not reset here. DispatchTask is handed this activity for applying
            // and clearing it.
            seekOffsetMs += direction * seekStep

            // Whole seconds with a plus sign for forward offsets: two rewind taps give -20000 and
            // "-20s", and one forward tap gives 10000 and "+10s".
            seekOverlayText?.text = buildString {
                if (seekOffsetMs > 0) append("+")
                append(seekOffsetMs / 1000)
                append("s")
            }

            seekOverlayLayout?.visibility = View.VISIBLE
            seekHandler!!.postDelayed(DispatchTask(player, this), 1000)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Captures play state, window and content position, with the position clamped at 0, for
     * preparePlayer and the saved bundle. It does nothing without a player.
     */
    fun saveResumeState() {
        if (player != null) {
            autoPlay = player!!.playWhenReady
            resumeWindow = player!!.currentWindowIndex
            startPosition = max(0L, player!!.contentPosition)
        }
    }

    /**
     * The menu key goes straight to onKeyDown or onKeyUp, which hide and show the controller;
     * every other key goes through the normal dispatch. A null event throws.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val event = event!!
        val keyCode = event.keyCode
        val isMenuKey = keyCode == KeyEvent.KEYCODE_MENU

        return if (isMenuKey) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Handle key down
                onKeyDown(keyCode, event)
            } else {
                // Handle key up
                onKeyUp(keyCode, event)
            }
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The index is advanced and wrapped; for example, index 4 becomes 5, selects
            // RESIZE_MODES[0] and is stored as 0, so the label reads fit. The choice is saved
            // under "aspectratio", and LayoutHider is posted to run after 3000 ms on the shown
            // label.
            R.id.btn_aspect_ratio -> {
                resizeModeIndex++
                resizeMode = RESIZE_MODES[resizeModeIndex % RESIZE_MODES.size]
                resizeModeIndex %= RESIZE_MODES.size
                if (playerView != null) {
                    val resizeLayout =
                        findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
                    val aspectRatioName =
                        findViewById<View>(R.id.app_aspect_ratio_text) as TextView
                    playerView!!.setResizeMode(resizeMode)
                    when (resizeModeIndex) {
                        0 -> {
                            aspectRatioName.text = getString(R.string.exo_fit)
                        }

                        1 -> {
                            aspectRatioName.text = getString(R.string.exo_fixed_width)
                        }

                        2 -> {
                            aspectRatioName.text = getString(R.string.exo_fixed_height)
                        }

                        3 -> {
                            aspectRatioName.text = getString(R.string.exo_fill)
                        }

                        4 -> {
                            aspectRatioName.text = getString(R.string.exo_zoom)
                        }
                    }
                    AppPreferences.editor?.putInt("aspectratio", resizeModeIndex)
                    AppPreferences.editor?.apply()
                    resizeLayout.visibility = View.VISIBLE
                    val handler = Handler()
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(LayoutHider(resizeLayout, 3), 3000)
                }
            }

            R.id.btn_player_tracker -> showPlayerSettingsDialog(
                this@FilePlayerActivity,
                trackSelector,
                player
            )

            // The player is released before the index moves, so the position and watch time are
            // saved for the item being left. The last item wraps to the first; for example, index
            // 4 of 5 becomes 0.
            R.id.exo_nextt -> {
                if (mediaType == "type_audio") showAdBanner()
                releasePlayer()
                if (currentIndex == playlist!!.size - 1) {
                    currentIndex = 0
                } else {
                    currentIndex++
                }
                playbackPosition = 0
                loadCurrentMedia()
            }

            // The first item wraps to the last; for example, index 0 of 5 becomes 4.
            R.id.exo_prevv -> {
                if (mediaType == "type_audio") showAdBanner()
                releasePlayer()
                if (currentIndex == 0) {
                    currentIndex = playlist!!.size - 1
                } else {
                    currentIndex--
                    if (currentIndex < 0) {
                        currentIndex = 0
                    }
                }
                playbackPosition = 0
                loadCurrentMedia()
            }

            R.id.exo_ffwdd -> seekRelative(true)
            R.id.exo_reww -> seekRelative(false)
        }
    }

    // Activity lifecycle

    override fun onDestroy() {
        // Releasing here saves the video watch time and frees the player and DRM.
        super.onDestroy()
        playbackPosition = 0L
        releasePlayer()
    }

    /**
     * Hides the controller when a key is pressed; dispatchKeyEvent also routes the menu key here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        playerView?.hideController()
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows the controller again when a key is released.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        playerView?.showController()
        return super.onKeyUp(keyCode, event)
    }

    /**
     * For video with a player, playback is paused either way. A visible controller is hidden after
     * pausing, and a hidden one is shown and its pause button clicked.
     */
    override fun onPause() {
        super.onPause()
        if (mediaType == "type_video") {
            try {
                if (player != null) {
                    if (playerView?.isControllerVisible == true) {
                        player?.playWhenReady = false
                        playerView?.hideController()
                    } else {
                        playerView?.showController()
                        findViewById<View>(R.id.exo_pause).requestFocus()
                        findViewById<View>(R.id.exo_pause).performClick()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // On API 23 and lower the player view is paused here; onResume resumes it only above API
        // 23.
        if (Util.SDK_INT <= 23 && mediaType == "type_video") {
            playerView?.onPause()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Audio shows the ad banner each time the activity resumes.
        if (mediaType == "type_audio") showAdBanner()

        val visibleButton = when {
            pauseButton?.visibility == View.VISIBLE -> pauseButton
            else -> playButton
        }

        // Focus goes to the visible play or pause button so remote keys work straight after
        // resuming.
        visibleButton?.apply {
            isFocusable = true
            requestFocus()
            requestFocusFromTouch()
        }
        playerView?.showController()
        if (Util.SDK_INT > 23) {
            playerView?.onResume()
        }
    }

    /**
     * These keys must match the ones onCreate reads back. The position comes from saveResumeState,
     * so a live player's current values are stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.parameters
        }
        saveResumeState()
        outState.putParcelable("track_selector_parameters", trackSelectorParameters)
        outState.putBoolean("auto_play", autoPlay)
        outState.putInt("window", resumeWindow)
        outState.putLong("position", startPosition)
    }

    inner class PlaybackListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            when (state) {
                // The spinner shows while buffering and hides once the player is ready.
                Player.STATE_BUFFERING -> {
                    progressBar?.visibility = View.VISIBLE
                }

                Player.STATE_READY -> {
                    progressBar?.visibility = View.GONE

                    try {
                        val p = player
                        // seekPending is cleared before seeking because the seek leads to another
                        // STATE_READY; if it stayed set, that state would repeat the same seek.
                        if (p != null && seekPending) {
                            seekPending = false
                            p.seekTo(playbackPosition)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // For a finished video, its saved row is deleted and resumeCleared is set, so
                // releasePlayer, run by the next click, does not write it back. Both audio and
                // video then advance, wrapping after the last item.
                Player.STATE_ENDED -> {
                    if (mediaType == "type_video") {
                        if (databaseHelper!!.containsId(mediaId)) {
                            val db = databaseHelper!!.writableDatabase
                            db.delete("table_audio_video", "id=?", arrayOf(mediaId))
                        }
                        resumeCleared = true
                    }
                    nextButton?.performClick()
                }
            }
        }

        /**
         * The player is released on an error only when the activity is finishing or destroyed;
         * otherwise it stays in place.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            if (isFinishing || isDestroyed) {
                releasePlayer()
            }
        }

        /**
         * Resume state is captured on a discontinuity only while the player reports an error.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            val p = player
            if (p != null && p.playerError != null) {
                saveResumeState()
            }
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            // The identity check shows the unsupported video or audio warnings once for each new
            // track group array, not on every track change.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    ) {
                        ToastUtils.show(
                            getString(R.string.error_unsupported_video),
                            3000, 3
                        )
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    ) {
                        ToastUtils.show(
                            getString(R.string.error_unsupported_audio),
                            3000, 3
                        )
                    }
                }
                lastTrackGroups = trackGroups
            }
        }
    }
}
