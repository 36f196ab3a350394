/*
 * Plays one video or audio URI handed over by an external intent (view, share or a custom
 * "timeshift" action) in a full-screen ExoPlayer view driven by touch, D-pad and media keys.
 * onCreate resolves the URI into mediaUri and calls startPlayback, which builds the track
 * selector, an optional DRM session manager, the player and a DASH, SmoothStreaming, HLS or
 * progressive media source chosen from the URI. PlayerEventListener reacts to state changes and
 * errors: falling behind a live window restarts at the live position, an FFmpeg decoder exception
 * rebuilds the player, and other errors go to retryOrShowError, which posts PlaybackRetryTask
 * until retryCount reaches maxRetries. The position is kept two ways: resumeWindow and
 * resumePosition feed prepare, while savedPosition with shouldSeekOnReady seeks once a rebuilt
 * player is ready.
 */
package com.velbevel.devplayer.player

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.view.isVisible

import app.core.ToastHelper
import app.db.AppPreferences
import app.download.DownloadManagerProvider
import app.download.LayoutHider
import app.download.PlaybackRetryTask
import app.download.showPlayerSettingsDialog
import app.listeners.DispatchTask
import app.listeners.ToastUtils

import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.vultureplay.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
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

import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy

import com.google.android.exoplayer2.drm.UnsupportedDrmException

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory

import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory

import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource

import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.DefaultRenderersFactory

import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser

import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.EventLogger

/**
 * Activity that holds one SimpleExoPlayer at a time. It is its own click listener for the overlay
 * buttons, the PlaybackPreparer for the player view, and the controller visibility listener, so
 * system bars and focus follow the controller.
 */
class ExternalVideoPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {

    var uiHandler: Handler? = null

    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Track selection settings that outlive the player. They are copied from the live selector on
     * release and on save, restored from the bundle in onCreate, and applied to each new selector,
     * so startPlayback needs onCreate to have set them.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * The last TrackGroupArray checked for unsupported tracks. It is reset to null for each new
     * player, so the first groups that player reports are checked again.
     */
    private var lastTrackGroups: TrackGroupArray? = null

    private var autoPlay = false
    /**
     * resumeWindow equal to C.INDEX_UNSET marks a fresh start. startPlayback then skips the seek
     * and lets prepare reset the position.
     */
    private var resumeWindow = 0
    private var resumePosition = 0L
    /**
     * The URI to play, set by onCreate from the intent. startPlayback uses it in place of the
     * intent data.
     */
    private var mediaUri: Uri? = null

    /**
     * Built in onCreate and force-unwrapped for every media source type, so startPlayback must not
     * run before onCreate sets it.
     */
    private var dataSourceFactory: DataSource.Factory? = null
    private var mediaSource: MediaSource? = null

    /**
     * Failed attempts, compared against maxRetries in retryOrShowError. Within this class it is
     * only ever assigned 0: when a new URI starts and when the player reaches READY.
     */
    @JvmField
    var retryCount = 0
    @JvmField
    val maxRetries = 5
    private var errorHandler: Handler? = null

    /**
     * Position in ms captured when the player is released or paused. The STATE_READY handler seeks
     * to it once while shouldSeekOnReady is true. Example: a player released at 95000 ms is
     * rebuilt, and the new player seeks to 95000 the first time it becomes ready.
     */
    private var savedPosition: Int = 0
    private var shouldSeekOnReady = true
    private var resumeOnForeground = false


    private var aspectRatioIndex = 0
    /**
     * Index into resizeModes and the matching resize mode. The index is loaded from preferences in
     * onCreate, and each aspect-ratio tap advances it cyclically.
     */
    private var resizeMode: Int = resizeModes[aspectRatioIndex]

    /**
     * Views looked up by id, filled lazily by findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()


    /**
     * Looks a view up once and memoizes it by id. A null result is not stored, so a missing view
     * is searched for again on every call. Entries are never removed in this class, which relies
     * on the layout set in onCreate staying in place.
     */
    private fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }


    private var seekHandler: Handler? = null
    /** Pending relative seek in ms; PlaybackRetryTask clears it together with its overlay. */
    @JvmField
    var seekOffset = 0
    /**
     * Private alias of seekOffset, so the relative-seek code and outside readers of seekOffset or
     * seekOffsetMs share one accumulated value.
     */
    private var seekPosition: Int
        get() = seekOffset
        set(value) { seekOffset = value }
    val seekOffsetMs: Int get() = seekOffset

    /**
     * The FrameworkMediaDrm behind the current DRM session manager, kept so it can be released
     * with the player or before a new one is built. The local variable of the same name in
     * startPlayback shadows it and holds the DefaultDrmSessionManager instead.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null

    /**
     * Overlay buttons bound in onCreate. Next and previous are hidden; rewind and fast forward are
     * shown and reach seekRelative through onClick.
     */
    private var nextButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var rewindButton: ImageButton? = null
    private var titleView: TextView? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null

    private var player: SimpleExoPlayer? = null

    /**
     * Called by the player view when its controller shows or hides. While the controller is
     * visible, the system bars are shown and focus goes to whichever of pause or play is visible,
     * so a D-pad acts on it at once. When it hides, the view returns to sticky immersive full
     * screen with navigation hidden.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            try {
                (findCachedView(R.id.playerView) as FrameLayout?)?.systemUiVisibility = 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (pauseButton?.isVisible == true) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        } else {
            try {
                findCachedView(R.id.playerView)?.let {
                    (findCachedView(R.id.playerView) as FrameLayout?)?.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a DRM session manager whose license requests go to licenseUrl over the shared HTTP
     * factory. keyRequestPropertiesArray holds name/value pairs: ["A","1","B","2"] sets A=1, then
     * B=2. With odd length, the last name has no value and is skipped; an empty array sets
     * nothing. Any earlier FrameworkMediaDrm is released first, so the field holds at most one.
     * FrameworkMediaDrm.newInstance can throw UnsupportedDrmException, which the caller catches.
     */
    private fun buildDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager {
        val dataSourceFactory = DownloadManagerProvider.getInstance(this).createHttpFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory)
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
        releaseManager()
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.AppManagedProvider(drmSessionManager!!))
            .setMultiSession(multiSession).build(drmCallback)
    }

    /**
     * Builds and prepares a player for mediaUri, but only when no player exists. Steps in order:
     * cleartext check, permission check, optional DRM, track selection, player creation, media
     * source, then prepare. Each failed check returns before a player is built; DRM and ABR
     * failures also finish the activity.
     */
    private fun startPlayback() {
        if (player == null) {
            val intent = intent

            val uris = arrayOf<Uri?>(intent.data)

            // The URI chosen in onCreate replaces the intent data
            uris[0] = mediaUri

            // Util.checkCleartextTrafficPermitted returns false when the platform's cleartext
            // policy blocks an http URI. The method then shows a toast and returns without
            // creating a player.
            if (!Util.checkCleartextTrafficPermitted(*uris.map { MediaItem.fromUri(it!!) }.toTypedArray())) {
                ToastUtils.showToast(
                    getString(R.string.error_cleartext_not_permitted),
                    3000, 3
                )
                return
            }
            // When a read permission request is started, playback waits until
            // onRequestPermissionsResult runs startPlayback again.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uris.requireNoNulls())) {
                return
            }

            val drmSchemeExtra: String =
                "drm_scheme"

            // DRM is used when either scheme extra is present. "drm_scheme" wins if both are, and
            // Util.getDrmUuid turns its value into a UUID; a null UUID builds no manager.
            val needsDrm = intent.hasExtra(drmSchemeExtra) || intent.hasExtra(
                "drm_scheme_uuid"
            )
            var drmSessionManager: DefaultDrmSessionManager? = null
            if (needsDrm) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)
                // The error message is chosen step by step. It starts as unsupported scheme and
                // becomes "not supported" below API 18. An UnsupportedDrmException whose reason is
                // not 1 switches it to the unknown error. It is shown only if no manager was
                // built, after which the activity finishes.
                var errorStringId =
                    R.string.error_drm_unsupported_scheme
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeUuid = Util
                            .getDrmUuid(intent.getStringExtra(if (intent.hasExtra(drmSchemeExtra)) drmSchemeExtra else "drm_scheme_uuid"))
                        if (drmSchemeUuid != null) {
                            drmSessionManager = buildDrmSessionManager(
                                drmSchemeUuid, drmLicenseUrl ?: "",
                                keyRequestPropertiesArray, multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: UnsupportedDrmException) {
                        if (e.reason != 1) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                }
                if (drmSessionManager == null) {
                    ToastHelper.makeText(
                        AppActivity.appContext,
                        getString(errorStringId),
                        3000, 3
                    ).show()
                    finish()
                    return
                }
            }

            // An absent "abr_algorithm" or the value "default" gives adaptive selection, and
            // "random" gives random selection. Any other value shows an error and finishes the
            // activity before a player is built.
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: ExoTrackSelection.Factory
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                ToastHelper.makeText(
                    AppActivity.appContext,
                    getString(R.string.error_unrecognized_abr_algorithm),
                    3000, 3
                ).show()
                finish()
                return
            }

            val renderersFactory = DefaultRenderersFactory(this, 2)
            // Parameters from onCreate or from the last release are applied, so track choices
            // carry over into a rebuilt player.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector!!.setParameters(trackSelectorParameters!!)
            lastTrackGroups = null

            // The DRM session manager goes to the media source factories below.
            player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()

            val eventListener = PlayerEventListener()
            player!!.addListener(eventListener)
            // Playback is requested to start as soon as the source is ready.
            player?.setPlayWhenReady(true)
            player?.let {
                val eventLogger = EventLogger(trackSelector)
                it.addAnalyticsListener(eventLogger)
            }

            (findCachedView(R.id.playerView) as PlayerView?)?.player = player
            (findCachedView(R.id.playerView) as PlayerView?)?.setPlaybackPreparer(this)

            // Only one URI is ever played, so the array and the loop have a single slot.
            val mediaSources = arrayOfNulls<MediaSource>(1)

            for (i in 0 until 1) {
                val uri = uris[i]
                val sourceException =
                    "Unsupported type: "
                // The source type is inferred from the URI path: a path ending in .m3u8 selects
                // HLS and one ending in .mpd selects DASH. An unrecognized path falls to the
                // progressive branch, and the else branch throws for any other type constant.
                val type = Util.inferContentType(uri!!, "")
                when (type) {
                    // DASH and SmoothStreaming manifests pass through FilteringManifestParser,
                    // which keeps only the streams named in the offline stream keys when there are
                    // any. Both use a 30000 ms live presentation delay. For DASH, false means this
                    // delay does not override one given by the manifest.
                    C.TYPE_DASH -> mediaSources[i] =
                        DashMediaSource.Factory(
                            DefaultDashChunkSource.Factory(dataSourceFactory!!),
                            dataSourceFactory!!
                        ).setManifestParser(
                            FilteringManifestParser(
                                DashManifestParser(),
                                getOfflineStreamKeys(uri)
                            )
                        ).setCompositeSequenceableLoaderFactory(DefaultCompositeSequenceableLoaderFactory())
                            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy())
                            .setLivePresentationDelayMs(30000L, false)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(MediaItem.fromUri(uri))

                    C.TYPE_SS -> mediaSources[i] =
                        SsMediaSource.Factory(
                            DefaultSsChunkSource.Factory(dataSourceFactory!!),
                            dataSourceFactory!!
                        ).setManifestParser(
                            FilteringManifestParser(
                                SsManifestParser(),
                                getOfflineStreamKeys(uri)
                            )
                        ).setCompositeSequenceableLoaderFactory(DefaultCompositeSequenceableLoaderFactory())
                            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy())
                            .setLivePresentationDelayMs(30000L)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(MediaItem.fromUri(uri))

                    C.TYPE_HLS -> {
                        val hlsDataSourceFactory = DefaultHlsDataSourceFactory(dataSourceFactory!!)
                        val loadErrorPolicy = DefaultLoadErrorHandlingPolicy()
                        // The source builds its DefaultHlsPlaylistTracker from these same data
                        // source factory, error policy and (stream key filtering) parser factory.
                        val playlistParserFactory = FilteringHlsPlaylistParserFactory(
                            DefaultHlsPlaylistParserFactory(),
                            getOfflineStreamKeys(uri)
                        )
                        mediaSources[i] = HlsMediaSource.Factory(hlsDataSourceFactory)
                            .setExtractorFactory(HlsExtractorFactory.DEFAULT)
                            .setCompositeSequenceableLoaderFactory(DefaultCompositeSequenceableLoaderFactory())
                            .setLoadErrorHandlingPolicy(loadErrorPolicy)
                            .setPlaylistParserFactory(playlistParserFactory)
                            .setPlaylistTrackerFactory(DefaultHlsPlaylistTracker.FACTORY)
                            .setAllowChunklessPreparation(false)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(MediaItem.fromUri(uri))
                    }

                    // Progressive files use the default extractors and check whether to keep
                    // loading every 1048576 bytes, which is 1 MiB.
                    C.TYPE_OTHER -> mediaSources[i] =
                        ProgressiveMediaSource.Factory(dataSourceFactory!!, DefaultExtractorsFactory())
                            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy())
                            .setContinueLoadingCheckIntervalBytes(1048576)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(MediaItem.fromUri(uri))

                    else -> throw IllegalStateException("$sourceException$type")
                }
            }
            mediaSource = mediaSources.singleOrNull().also { mediaSources[0] = it }
            // resumeWindow is C.INDEX_UNSET only on a fresh start; after savePlayerState it holds
            // a real window. Example: a fresh start calls prepare(source, true, false). A rebuild
            // after release calls seekTo(0, resumePosition), then prepare(source, false, false),
            // so the position is not reset.
            val haveResumePosition = resumeWindow != C.INDEX_UNSET
            if (haveResumePosition) {
                player?.seekTo(resumeWindow, resumePosition)
            }
            player?.prepare(mediaSource!!, !haveResumePosition, false)
        }
    }

    /**
     * While the controller is showing, this only hides it. While it is hidden, it shows the
     * controller and clicks its pause button, and that click is what pauses playback. Exceptions,
     * such as a missing view, are printed and ignored.
     */
    private fun pausePlayback() {
        try {
            if (player != null) {
                if (findCachedView(R.id.playerView) != null && (findCachedView(R.id.playerView) as PlayerView).isControllerVisible) {
                    (findCachedView(R.id.playerView) as PlayerView?)?.hideController()
                } else {
                    (findCachedView(R.id.playerView) as PlayerView?)?.showController()
                    findViewById<View>(R.id.exo_pause).requestFocus()
                    findViewById<View>(R.id.exo_pause).performClick()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as pausePlayback but with the play button. The player view is cast without a null
     * check, so a missing view ends in the catch block.
     */
    private fun resumePlayback() {
        try {
            if (player != null) {
                if ((findCachedView(R.id.playerView) as PlayerView).isControllerVisible) {
                    (findCachedView(R.id.playerView) as PlayerView?)?.hideController()
                } else {
                    (findCachedView(R.id.playerView) as PlayerView?)?.showController()
                    findViewById<View>(R.id.exo_play).requestFocus()
                    findViewById<View>(R.id.exo_play).performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves state and frees the player and its DRM, in this order. The current position goes into
     * savedPosition and shouldSeekOnReady is set. The selector's parameters are copied before the
     * selector is dropped. savePlayerState runs after the seek to 0, so resumePosition records the
     * start while savedPosition keeps the real point. releaseManager runs even when no player
     * exists.
     */
    fun releasePlayer() {
        if (player != null) {
            savedPosition = player!!.getCurrentPosition().toInt()
            shouldSeekOnReady = true
            player!!.seekTo(0L)
            trackSelector?.let { trackSelectorParameters = it.parameters }
            savePlayerState()
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseManager()
    }

    /**
     * Releases the stored FrameworkMediaDrm and clears the field, so a second call does nothing.
     */
    private fun releaseManager() {
        drmSessionManager?.let {
            it.release()
            drmSessionManager = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_ffwdd -> {
                seekRelative(true) // Forward
            }

            R.id.exo_reww -> {
                seekRelative(false) // Rewind
            }

            R.id.btn_player_tracker -> {
                showPlayerSettingsDialog(
                    this,     // context
                    trackSelector,                 // track selector
                    player                // exo player
                )
            }

            R.id.btn_aspect_ratio -> {
                // The index cycles through the five resize modes. From 4 (zoom), a tap gives (4 +
                // 1) % 5 = 0 (fit); from the default 3 (fill), it gives 4 (zoom). The label chosen
                // below follows the same order as resizeModes.
                aspectRatioIndex = (aspectRatioIndex + 1) % resizeModes.size
                resizeMode = resizeModes[aspectRatioIndex]
                if (findCachedView(R.id.playerView) != null) {
                    val llAspectRatio = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
                    val tvAspectRatio = findViewById<View>(R.id.app_aspect_ratio_text) as TextView
                    (findCachedView(R.id.playerView) as PlayerView?)?.resizeMode = resizeMode
                    when (aspectRatioIndex) {
                        0 -> tvAspectRatio.text = getString(R.string.exo_fit)
                        1 -> tvAspectRatio.text = getString(R.string.exo_fixed_width)
                        2 -> tvAspectRatio.text = getString(R.string.exo_fixed_height)
                        3 -> tvAspectRatio.text = getString(R.string.exo_fill)
                        4 -> tvAspectRatio.text = getString(R.string.exo_zoom)
                    }
                    // The new index is stored under "aspectratio", the key onCreate reads back.
                    // The label panel is then shown and handed to LayoutHider 3000 ms later.
                    AppPreferences.editor?.putInt("aspectratio", aspectRatioIndex)
                    AppPreferences.editor?.apply()
                    llAspectRatio.visibility = View.VISIBLE
                    val layoutHideHandler02 = Handler()
                    layoutHideHandler02.removeCallbacksAndMessages(null)
                    layoutHideHandler02.postDelayed(LayoutHider(llAspectRatio, 0), 3000L)
                }
            }
        }
    }

    /**
     * Adds 10 s per tap to seekPosition and shows the running total. Each tap cancels the pending
     * DispatchTask and posts a new one 1000 ms later, so a burst of taps leads to one dispatch a
     * second after the last tap. Example: two forward taps give 20000 and "+20s"; one rewind from
     * 0 gives -10000 and "-10s".
     */
    private fun seekRelative(forward: Boolean) {
        try {
            player?.let {
                seekHandler!!.removeCallbacksAndMessages(null)

                val seekStep = 10000
                if (forward) seekPosition += seekStep else seekPosition -= seekStep

                // Only positive totals get a plus sign. A total of 0, for example forward then
                // rewind, shows "0s", and negative totals already carry their minus.
                if (seekPosition > 0)
                    (findCachedView(R.id.tv_seek_overlay) as TextView?)?.text =
                        "+${seekPosition / 1000}s" else (findCachedView(R.id.tv_seek_overlay) as TextView?)?.text =
                    "${seekPosition / 1000}s"
                (findCachedView(R.id.ll_seek_overlay) as LinearLayout?)?.visibility = View.VISIBLE

                seekHandler!!.postDelayed(
                    DispatchTask(it, this),
                    1000L
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen window flags are set before the content view is created.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        dataSourceFactory =
            DownloadManagerProvider.getInstance(this).createDataSourceFactory()

        // The shared CookieManager is installed as the process-wide default only if it is not
        // already the default, compared by identity, so later instances reuse it.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }
        // Stored aspect-ratio index, defaulting to 3, which is fill in resizeModes.
        aspectRatioIndex =
            AppPreferences.preferences?.getInt("aspectratio", 3) ?: 3
        (findCachedView(R.id.playerView) as PlayerView?)?.setControllerVisibilityListener(this)
        (findCachedView(R.id.playerView) as FrameLayout?)?.requestFocus()

        // A saved bundle restores the track parameters and resume point that onSaveInstanceState
        // wrote under the same keys. Otherwise defaults apply, and resumeWindow = C.INDEX_UNSET
        // marks a fresh start.
        if (savedInstanceState != null) {
            trackSelectorParameters =
                savedInstanceState.getParcelable("track_selector_parameters")
            autoPlay = savedInstanceState.getBoolean("auto_play")
            resumeWindow = savedInstanceState.getInt("window")
            resumePosition = savedInstanceState.getLong("position")
        } else {
            val builder: DefaultTrackSelector.Parameters =
                DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT
            trackSelectorParameters = builder.buildUpon().build()
            autoPlay = true
            resumeWindow = C.INDEX_UNSET
            resumePosition = C.TIME_UNSET
        }

        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)

        (findViewById<View?>(R.id.btn_player_tracker) as ImageButton?)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)

        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        nextButton?.isVisible = false
        prevButton?.isVisible = false
        rewindButton?.isVisible = true
        fastForwardButton?.isVisible = true

        // All three handlers use the main looper, so posted seek, retry and UI work runs on the
        // main thread with the views and the player.
        seekHandler = Handler(Looper.getMainLooper())
        uiHandler = Handler(Looper.getMainLooper())
        errorHandler = Handler(Looper.getMainLooper())

        val action = intent.action
        val dataType = intent.type

        // Only intents with a MIME type are played. Intents without one, and any action not
        // handled below, get the unsupported-file toast.
        if (dataType != null) {
            when (action) {
                Intent.ACTION_VIEW -> {
                    val path = intent.dataString
                    if (path.isNullOrEmpty()) {
                        showUnsupportedFile()
                        return
                    }
                    // The title is the text after the last slash: a data string ending in
                    // /movies/clip.mp4 shows "clip.mp4". With no slash, lastIndexOf gives -1, so
                    // the whole string is used.
                    val title = path.substring(path.lastIndexOf("/") + 1)
                    titleView?.text = title
                    mediaUri = path.toUri()
                    // retryCount is reset before each new start, so earlier failures do not count
                    // against this URI.
                    retryCount = 0
                    startPlayback()
                }

                Intent.ACTION_SEND -> {
                    // Shared items are accepted only with an audio/ or video/ MIME type and a Uri
                    // in EXTRA_STREAM.
                    if (dataType.startsWith("audio/") || dataType.startsWith("video/")) {
                        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                        if (uri != null) {
                            mediaUri = uri
                            retryCount = 0
                            startPlayback()
                        } else {
                            showUnsupportedFile()
                        }
                    } else {
                        showUnsupportedFile()
                    }
                }

                // Multiple shared items are not handled
                Intent.ACTION_SEND_MULTIPLE -> {
                }

                "timeshift" -> {
                    // The "timeshift" action takes its URI from the "url" extra; a missing or
                    // empty value is rejected.
                    val bundle = intent?.extras
                    val url = bundle?.getString("url")
                    val name = intent.extras?.getString("title")

                    if (url.isNullOrEmpty()) {
                        showUnsupportedFile()
                        return
                    }

                    val uri = url.toUri()
                    mediaUri = uri
                    retryCount = 0
                    startPlayback()
                }

                else -> showUnsupportedFile()
            }
        } else {
            showUnsupportedFile()
        }

        Handler(Looper.getMainLooper())
    }


    /**
     * The player view calls this when playback is requested while no source is prepared. It goes
     * straight to startPlayback.
     */
    override fun preparePlayback() {
        startPlayback()
    }

    /** The read permission that the player asked for: granted, playback starts. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) preparePlayback()
    }

    // Names PlaybackRetryTask uses
    fun initializePlayer() = startPlayback()

    /**
     * Gives code outside this activity access to the view cache.
     */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    /**
     * The event is force-unwrapped, so a null event throws here.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event!!.keyCode
        // action is true only for ACTION_DOWN. The media keys below act on key down only and are
        // consumed on both down and up, so onKeyUp does not handle them again.
        val action = event.action == KeyEvent.ACTION_DOWN
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PAUSE -> { if (action) pausePlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_PLAY -> { if (action) resumePlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK -> {
                if (action) togglePlayPause()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_STOP -> { if (action) pausePlayback(); return true }
        }

        try {
            if (player != null) {
                // With the controller hidden, releasing D-pad centre or Enter shows the controller
                // and consumes the key. Both buttons are then asked for focus; the play button,
                // asked last, keeps it if it can take focus.
                if (!(findCachedView(R.id.playerView) as PlayerView).isControllerVisible && !action) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (player != null && !(findCachedView(R.id.playerView) as PlayerView).isControllerVisible) {
                            (findCachedView(R.id.playerView) as PlayerView).showController()
                            findViewById<View>(R.id.exo_pause).requestFocus()
                            findViewById<View>(R.id.exo_play).requestFocus()
                        }
                        return true
                    }
                }

                // On key down, fast-forward and step-forward keys click the fast-forward button,
                // and rewind and step-backward keys click the rewind button; both reach
                // seekRelative through onClick. All other keys go to the default dispatch.
                if (action) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> {
                            fastForwardButton?.performClick()
                            return true
                        }

                        KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> {
                            rewindButton?.performClick()
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Shows a toast, then leaves through onBackPressed.
     */
    private fun showUnsupportedFile() {
        ToastUtils.showToast(
            "file not supported",
            3000, 3
        )
        onBackPressed()
    }

    /**
     * Like pausePlayback, a press while the controller is showing only hides it. Otherwise it
     * shows the controller, then clicks pause if the player is set to play when ready, and play if
     * not.
     */
    private fun togglePlayPause() {
        try {
            player?.let {
                if ((findCachedView(R.id.playerView) as PlayerView).isControllerVisible) {
                    (findCachedView(R.id.playerView) as PlayerView?)?.hideController()
                } else {
                    (findCachedView(R.id.playerView) as PlayerView).showController()
                    if (it.getPlayWhenReady()) {
                        findViewById<View>(R.id.exo_pause).requestFocus()
                        findViewById<View>(R.id.exo_pause).performClick()
                    } else {
                        findViewById<View>(R.id.exo_play).requestFocus()
                        findViewById<View>(R.id.exo_play).performClick()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records play-when-ready, the window index and the content position, clamping a negative
     * position to 0. It does nothing without a player, so a call after release leaves the previous
     * values.
     */
    private fun savePlayerState() {
        if (player != null) {
            autoPlay = player!!.getPlayWhenReady()
            resumeWindow = player!!.getCurrentWindowIndex()
            resumePosition = player!!.getContentPosition().coerceAtLeast(0L)
        }
    }

    /**
     * togglePlayPause does nothing without a player, and pausePlayback and resumePlayback check
     * the player themselves.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausePlayback()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                resumePlayback()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK -> {
                togglePlayPause()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_STOP -> {
                pausePlayback()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Shows the controller on each return. resumeOnForeground, set in onPause, decides whether
     * play-when-ready is turned back on, so media that was paused stays paused.
     */
    override fun onResume() {
        super.onResume()
        if (findCachedView(R.id.playerView) != null) (findCachedView(R.id.playerView) as PlayerView?)?.showController()
        if (resumeOnForeground) player?.setPlayWhenReady(true)


    }

    /**
     * Registered on each new player in startPlayback. It drives the progress bar, the one-time
     * seek to savedPosition and the error handling.
     */
    inner class PlayerEventListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    (findCachedView(R.id.progressBar) as ProgressBar?)?.visibility = View.VISIBLE
                }

                Player.STATE_READY -> {
                    // Reaching READY clears retryCount, so the retry limit counts only failures
                    // since the last successful start.
                    retryCount = 0
                    (findCachedView(R.id.progressBar) as ProgressBar?)?.visibility = View.GONE
                    try {
                        player?.let {
                            // The flag is cleared before seeking, so the seek happens once per
                            // rebuild even though the seek itself can send the player back through
                            // buffering to READY.
                            if (shouldSeekOnReady) {
                                shouldSeekOnReady = false
                                it.seekTo(savedPosition.toLong())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Player.STATE_ENDED -> {
                    if (null == "live") {
                        savePlayerState()
                        retryOrShowError()
                    } else {
                        savePlayerState()
                        nextButton?.performClick()
                    }
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            val isBehindLiveWindow = isBehindLiveWindow(error)
            // Falling behind the live window starts again from the live default position with no
            // retry count. The old player is released first, since startPlayback does nothing
            // while a player still exists.
            if (isBehindLiveWindow) {
                releasePlayer()
                shouldSeekOnReady = false
                autoPlay = true
                resumeWindow = C.INDEX_UNSET
                resumePosition = C.TIME_UNSET
                startPlayback()
            } else if (!error.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                savePlayerState()
                retryOrShowError()
            } else {
                // The decoder error shows a hint and rebuilds the player at once without counting
                // a retry. releasePlayer keeps the position in savedPosition, so the new player
                // seeks back to it when ready.
                ToastUtils.showToast(
                    "Audio track issue found. Please change the audio track to none.",
                    3000, 3
                )
                releasePlayer()
                startPlayback()
            }
        }

        /**
         * The state is saved on seeks and transitions, but only while the player reports a
         * manifest.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            player?.currentManifest?.let {
                savePlayerState()
            }
        }

        /**
         * Groups are compared by identity, so each new TrackGroupArray is checked once. A toast
         * for unsupported video, and one for unsupported audio, appears at most once per set.
         */
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // 1 means the renderers only found unsupported tracks of that type
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == 1) {
                        ToastUtils.showToast(
                            getString(R.string.error_unsupported_video),
                            3000, 3
                        )
                    }

                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == 1) {
                        ToastUtils.showToast(
                            getString(R.string.error_unsupported_audio),
                            3000, 3
                        )
                    }
                }
                lastTrackGroups = trackGroups
            }
        }
    }

    /**
     * Walks the cause chain of a source error. For example, a source exception wrapping an
     * IOException whose cause is a BehindLiveWindowException returns true; a chain that ends
     * without one returns false.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        // Only source errors can be caused by falling behind the live window
        if (e.type != 0) {
            return false
        }
        var cause: Throwable? = e.getSourceException()
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * Copies the live selector's parameters and the player state into the bundle under the keys
     * onCreate reads. With no player, the last saved values are written.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        trackSelector?.let {
            trackSelectorParameters = it.parameters
        }
        savePlayerState()
        outState.putParcelable("track_selector_parameters", trackSelectorParameters)
        outState.putBoolean("auto_play", autoPlay)
        outState.putInt("window", resumeWindow)
        outState.putLong("position", resumePosition)
    }

    /**
     * pausePlayback may only hide the controller, so play-when-ready is also cleared directly. Its
     * previous value is kept in resumeOnForeground first, and the position goes into savedPosition
     * after.
     */
    override fun onPause() {
        super.onPause()
        resumeOnForeground = player?.getPlayWhenReady() == true
        pausePlayback()
        player?.setPlayWhenReady(false)
        if (player != null) {
            savedPosition = player!!.getCurrentPosition().toInt()
        }
    }

    /**
     * Retries posted on errorHandler are removed, so a PlaybackRetryTask does not run after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        savedPosition = 0
        releasePlayer()
        errorHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Once retryCount reaches maxRetries (5), the error panel replaces playback and the player is
     * released. Below that, a PlaybackRetryTask is posted for 3000 ms later. Example: a retryCount
     * of 4 schedules a retry, and 5 shows the message. Within this class, retryCount is only ever
     * assigned 0.
     */
    private fun retryOrShowError() {
        if (retryCount >= maxRetries) {

            val message = getString(R.string.playback_error_message)

            (findCachedView(R.id.app_video_status) as LinearLayout?)?.visibility =
                View.VISIBLE
            (findCachedView(R.id.app_video_status_text) as TextView?)?.text =
                message
            releasePlayer()
            (findCachedView(R.id.progressBar) as ProgressBar).visibility = View.GONE
        } else {
            val delay = 3000L
            errorHandler?.postDelayed(PlaybackRetryTask(this, 0), delay)
        }
    }

    /**
     * Stream keys of a download for this URI, used by the filtering manifest and playlist parsers.
     * An empty list leaves manifests and playlists unfiltered.
     */
    private fun getOfflineStreamKeys(uri: Uri?): List<StreamKey> {
        return DownloadManagerProvider.getInstance(this).downloadTracker.getOfflineStreamKeys(uri)
    }

    companion object {

        /**
         * One CookieManager shared by every instance. The init block sets it to accept cookies
         * only from the original server, and onCreate installs it as the default handler.
         */
        private var cookieManager: CookieManager? = CookieManager()

        /**
         * Order matters: aspectRatioIndex indexes this array, and the labels in onClick follow the
         * same order, from 0 (fit) to 4 (zoom).
         */
        private val resizeModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )

        init {
            cookieManager?.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
}
