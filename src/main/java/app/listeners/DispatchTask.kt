/*
 * DispatchTask packs one deferred action into a Runnable. Every public constructor stores a fixed
 * kind code and two untyped slots, and run() switches on that code and casts the slots back to the
 * types that constructor took. The actions include launching a live stream and updating progress
 * and VPN status views. They also cover a full ping, download and upload speed test, relative
 * seeking in four kinds of player followed by a delayed task, toasts, and forwarding ExoPlayer and
 * YouTube player events to their listeners. The thread is whatever runs the task. Kind 2 sleeps in
 * loops until its test ends and posts its view work with runOnUiThread, so on the main thread it
 * would freeze the UI for the whole test.
 */
package app.listeners

import android.app.Activity
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.location.Location
import android.util.Log
import android.view.Surface
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.core.AppUtils
import app.core.PlayerLauncher
import app.core.ProgressDialogHelper
import app.core.ToastHelper
import app.download.PlaybackRetryTask
import app.download.StreamRetryTask
import app.download.StreamZapRunnable
import app.speedtest.DownloadTask
import app.speedtest.PingTask
import app.speedtest.UploadTask
import app.state.VpnState
import app.vod.VodSeekRunnable
import app.vpn.VpnStatusHandler
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.vultureplay.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.skyfishjy.library.RippleBackground
import java.text.DecimalFormat
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

/**
 * kind picks the branch of run(), and target and payload hold that branch's two objects. The
 * primary constructor is private, so each kind can only be built through the one public
 * constructor whose parameter types match what its branch casts to. A mismatched pair would
 * otherwise show up as a ClassCastException inside run().
 */
class DispatchTask private constructor(val kind: Int,
    val target: Any?,
    val payload: Any?
)
    : Runnable {

    /**
     * Kind 7 shows message as a toast on activity.
     */
    constructor(activity: Activity, message: String) : this(7, activity, message)

    constructor(activity: DashboardActivity, stream: StreamDataModel) : this(0, activity, stream)

    constructor(activity: ImportM3uActivity, type: String) : this(1, activity, type)

    /**
     * Kind 2: decimalFormat is passed on to the ping, download and upload update runnables for
     * their readings.
     */
    constructor(activity: SpeedTestActivity, decimalFormat: DecimalFormat) : this(2, activity, decimalFormat)

    /**
     * Kind 6 puts the player in target and the activity in payload, like kinds 3, 4, 5 and 9.
     */
    constructor(player: IJKPlayerVOD, activity: MyMoviePlayerActivity) : this(6, player, activity)

    /**
     * Kind 8 takes the status first and the activity second, the reverse of most constructors.
     * run() casts target to String? and payload to the activity to match, and the status may be
     * null.
     */
    constructor(status: String?, activity: VPNConnectActivity) : this(8, status, activity)

    constructor(handler: VpnStatusHandler, status: String) : this(23, handler, status)

    constructor(view: SphericalGLSurfaceView, surfaceTexture: SurfaceTexture) : this(13, view, surfaceTexture)

    constructor(holder: Download, error: Throwable?) : this(12, holder, error)

    constructor(holder: ListenerSet<Any>, listener: ListenerSet.Event<Any>) : this(14, holder, listener)

    /**
     * Kinds 3, 4, 5 and 9 differ only in the activity type, which decides the seek field and the
     * delayed task that run() uses.
     */
    constructor(player: SimpleExoPlayer, activity: ExternalVideoPlayerActivity) : this(3, player, activity)

    constructor(player: SimpleExoPlayer, activity: StreamLivePlayerActivity) : this(4, player, activity)

    constructor(player: SimpleExoPlayer, activity: StreamPlayerActivity) : this(5, player, activity)

    constructor(player: SimpleExoPlayer, activity: FilePlayerActivity) : this(9, player, activity)

    constructor(handler: PlayerMessage.Sender, message: PlayerMessage) : this(10, handler, message)

    constructor(holder: VideoRendererEventListener.EventDispatcher, surface: Surface) : this(15, holder, surface)

    constructor(holder: VideoRendererEventListener.EventDispatcher, format: Format) : this(16, holder, format)

    constructor(holder: AudioRendererEventListener.EventDispatcher, format: Format) : this(11, holder, format)

    constructor(notifier: YouTubePlayerBridge.YouTubePlayerBridgeCallbacks, videoId: String) : this(18, notifier, videoId)

    constructor(notifier: YouTubePlayerBridge.YouTubePlayerBridgeCallbacks, quality: PlayerConstants.PlaybackQuality) : this(19, notifier, quality)

    constructor(notifier: YouTubePlayerBridge.YouTubePlayerBridgeCallbacks, rate: PlayerConstants.PlaybackRate) : this(21, notifier, rate)

    constructor(notifier: YouTubePlayerBridge.YouTubePlayerBridgeCallbacks, error: PlayerConstants.PlayerError) : this(20, notifier, error)

    constructor(notifier: YouTubePlayerBridge.YouTubePlayerBridgeCallbacks, state: PlayerConstants.PlayerState) : this(17, notifier, state)

    /**
     * Kind 22 sends the rate to the WebView as a JavaScript call.
     */
    constructor(player: WebView, rate: PlayerConstants.PlaybackRate) : this(22, player, rate)

    /**
     * Runs exactly one branch, chosen by kind. There is no else branch, so a kind outside 0 to 23
     * would do nothing, but the 24 public constructors only set those codes.
     */
    override fun run() {
        when (kind) {
            // Kind 0 starts the stream under its own streamId with the "live" type. It dismisses
            // the dialog through ProgressDialogHelper only after playStream has returned.
            0 -> {
                val dashboardActivity = target as DashboardActivity
                val streamModel = payload as StreamDataModel
                PlayerLauncher.playStream(dashboardActivity, streamModel, streamModel.streamId, "live")
                ProgressDialogHelper.dismissProgress()
            }
            1 -> {
                val importActivity = target as ImportM3uActivity
                val message = payload as String
                // The view is looked up on each run. A layout without tvLoading gives a null view
                // and a NullPointerException here.
                importActivity.findViewById<TextView>(R.id.tvLoading).text = message
            }
            2 -> {
                val activity = target as SpeedTestActivity
                val decimalFormat = payload as DecimalFormat
                // Posts state 0 before the wait. Further down, the same runnable gets state 1 when
                // every phase has finished, 2 on time-out and 3 when the chosen server has no
                // data.
                activity.runOnUiThread(SpeedTestUiRunnable(activity, 0))
                // Polls the host lookup every 100 ms for at most 600 rounds, about 60 seconds,
                // before reporting failure with state 2 and dropping speedTestThread.
                var attempts = 600
                while (true) {
                    // Read again on every round. If speedTestThread is null here, the !! throws, and
                    // the time-out path below sets it to null.
                    val speedTestThread = activity.speedTestThread!!
                    // Until finished is true, the else branch below counts down attempts. After
                    // it, the server maps and the location are read once, and the measurement runs
                    // to its end without polling again.
                    if (speedTestThread.finished) {
                        val serverList = speedTestThread.serverUrls
                        val serverMap = speedTestThread.serverInfo
                        val latitude = speedTestThread.latitude
                        val longitude = speedTestThread.longitude
                        // selectedIndex starts at 0. If every server is excluded or none is nearer
                        // than minDistance, key 0 is looked up as the chosen server. When key 0
                        // has no data, serverData is null and state 3 ends the test.
                        var selectedIndex = 0
                        // Acts as an upper bound in metres: a server at this distance or farther
                        // is never picked.
                        var minDistance = 19349458.0
                        // After each update selectedDistance equals minDistance. It is the
                        // distance later handed to HostLocationUpdater.
                        var selectedDistance = 0.0
                        // Pick the closest server that is not excluded
                        serverList.keys.forEach { index ->
                            if (!activity.excludedServers!!.contains(serverMap[index]!![5])) {
                                val distance = Location("Source")
                                    .apply {
                                        setLatitude(latitude)
                                        setLongitude(longitude)
                                    }
                                    .distanceTo(Location("Dest").apply {
                                        setLatitude(serverMap[index]!![0].toDouble())
                                        setLongitude(serverMap[index]!![1].toDouble())
                                    }).toDouble()

                                // The comparison is strict, so on equal distances the server
                                // visited first stays chosen. Example: servers visited at 1,200 m
                                // and then 800 m set 1,200 first, then 800 replaces it, so the 800
                                // m server is the pick.
                                if (minDistance > distance) {
                                    selectedIndex = index
                                    minDistance = distance
                                    selectedDistance = minDistance
                                }
                            }
                        }
                        // The URL may be null. The download and upload tasks below then receive
                        // null.
                        val selectedServerUrl = serverList[selectedIndex]
                        val serverData = serverMap[selectedIndex]
                        // With no data the method returns after state 3 and, unlike the time-out
                        // path, leaves speedTestThread set.
                        if (serverData == null) {
                            activity.runOnUiThread(SpeedTestUiRunnable(activity, 3))
                            return
                        }
                        // The chosen server's info and its distance go to the UI before any
                        // measurement starts.
                        activity.runOnUiThread(HostLocationUpdater(activity, serverData, selectedDistance))
                        val pingLayout = activity.findViewById<LinearLayout>(R.id.ping)
                        // The three chart setups below differ only in their layout and in panning:
                        // the ping chart enables panning on both axes, while download and upload
                        // disable it. Each series draws a line of width 5 with a fill to the chart
                        // bounds, and no values or legend.
                        val pingSeries = XYSeriesRenderer()
                        pingSeries.addFillOutsideLine(XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL).apply {
                            color = Color.parseColor("#4d5a6a")
                        })
                        pingSeries.setDisplayChartValues(false)
                        pingSeries.isShowLegendItem = false
                        pingSeries.color = Color.parseColor("#04D9F5")
                        pingSeries.lineWidth = 5.0f

                        // Zero x and y label counts ask for no axis labels, and a margins colour
                        // with alpha 0 leaves the margins transparent. This renderer is handed to
                        // ChartRunnable on every ping round.
                        val pingChartRenderer = XYMultipleSeriesRenderer().apply {
                            xLabels = 0
                            yLabels = 0
                            isZoomEnabled = false
                            xAxisColor = Color.parseColor("#647488")
                            yAxisColor = Color.parseColor("#2F3C4C")
                            setPanEnabled(true, true)
                            isZoomButtonsVisible = false
                            marginsColor = Color.argb(0, 255, 0, 0)
                            addSeriesRenderer(pingSeries)
                        }

                        val downloadLayout = activity.findViewById<LinearLayout>(R.id.download)
                        val downloadSeries = XYSeriesRenderer()
                        downloadSeries.addFillOutsideLine(XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL).apply {
                            color = Color.parseColor("#4d5a6a")
                        })
                        downloadSeries.isDisplayChartValues = false
                        downloadSeries.color = Color.parseColor("#04D9F5")
                        downloadSeries.isShowLegendItem = false
                        downloadSeries.lineWidth = 5.0f

                        val downloadChartRenderer = XYMultipleSeriesRenderer().apply {
                            xLabels = 0
                            yLabels = 0
                            isZoomEnabled = false
                            xAxisColor = Color.parseColor("#647488")
                            yAxisColor = Color.parseColor("#2F3C4C")
                            setPanEnabled(false, false)
                            isZoomButtonsVisible = false
                            marginsColor = Color.argb(0, 255, 0, 0)
                            addSeriesRenderer(downloadSeries)
                        }

                        // Unlike the ping and download containers, a missing upload container
                        // throws here, before any chart is shown.
                        val uploadLayout = activity.findViewById<LinearLayout>(R.id.upload)!!
                        val uploadSeries = XYSeriesRenderer()
                        uploadSeries.addFillOutsideLine(XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL).apply {
                            color = Color.parseColor("#4d5a6a")
                        })
                        uploadSeries.isDisplayChartValues = false
                        uploadSeries.color = Color.parseColor("#04D9F5")
                        uploadSeries.isShowLegendItem = false
                        uploadSeries.lineWidth = 5.0f

                        val uploadChartRenderer = XYMultipleSeriesRenderer().apply {
                            xLabels = 0
                            yLabels = 0
                            isZoomEnabled = false
                            xAxisColor = Color.parseColor("#647488")
                            yAxisColor = Color.parseColor("#2F3C4C")
                            setPanEnabled(false, false)
                            isZoomButtonsVisible = false
                            marginsColor = Color.argb(0, 255, 0, 0)
                            addSeriesRenderer(uploadSeries)
                        }

                        // The three containers reach the UI before the measurement loop. The
                        // sample lists below grow by one value per round while their phase runs.
                        activity.runOnUiThread(UiActionRunnable(activity, pingLayout, downloadLayout, uploadLayout))
                        val pingSpeeds = ArrayList<Double>()
                        val downloadSpeeds = ArrayList<Double>()
                        val uploadSpeeds = ArrayList<Double>()
                        // The ping host is entry 6 of the server info with any ":8080" removed, so
                        // "host:8080" becomes "host".
                        val pingTask = PingTask(serverData[6].replace(":8080", ""), 6)
                        val downloadTask = DownloadTask(selectedServerUrl?.split("/")?.let { parts -> selectedServerUrl.replace(parts[parts.size - 1], "") })
                        // The upload task uses the chosen URL unchanged.
                        val uploadTask = UploadTask(selectedServerUrl)
                        // The phases run strictly in order: ping, then download, then upload. Each
                        // started flag makes its start() happen once. Each done flag is copied
                        // from its task's finished flag only at the end of a round.
                        var pingDone = false
                        var pingStarted = false
                        var downloadStarted = false
                        var downloadDone = false
                        var uploadStarted = false
                        var uploadDone = false

                        // Each round starts whatever phase is due, reports every phase that has
                        // begun, checks for the end, latches the done flags and sleeps. Because
                        // done is latched after reporting, the round in which a task finishes
                        // still shows a live value. The next round starts the following phase and
                        // shows the final average. From then on, that final average is posted
                        // again on every round until the test ends.
                        while (true) {
                            if (!pingStarted) {
                                pingTask.start()
                                pingStarted = true
                            }
                            if (pingDone && !downloadStarted) {
                                downloadTask.start()
                                downloadStarted = true
                            }
                            if (downloadDone && !uploadStarted) {
                                uploadTask.start()
                                uploadStarted = true
                            }

                            if (pingDone) {
                                // An average of exactly 0.0 counts as failure and is only printed
                                // to standard output. The download phase still follows.
                                if (pingTask.averagePing == 0.0) {
                                    println("Ping error...")
                                } else {
                                    activity.runOnUiThread(PingUpdateRunnable(activity, decimalFormat, pingTask, 0))
                                }
                            } else {
                                // While ping runs, each round adds the current ping to the chart
                                // data and posts mode 1, the live reading. Mode 0 above is the
                                // final average.
                                pingSpeeds.add(pingTask.currentPing)
                                activity.runOnUiThread(PingUpdateRunnable(activity, decimalFormat, pingTask, 1))
                                activity.runOnUiThread(ChartRunnable(pingSpeeds, activity, pingChartRenderer, pingLayout, 2))
                            }

                            if (pingDone) {
                                if (downloadDone) {
                                    // Download follows the ping scheme: a zero average is printed
                                    // as an error, and any other value goes to the UI as the final
                                    // result.
                                    if (downloadTask.average(downloadTask.total, 2) == 0.0) {
                                        println("Download error...")
                                    } else {
                                        activity.runOnUiThread(DownloadUpdateRunnable(activity, decimalFormat, downloadTask, 0))
                                    }
                                } else {
                                    // speed is read once, so the chart sample and the gauge
                                    // position come from the same value. speedPosition is set
                                    // before the update is posted, and currentSpeedn copies it
                                    // afterwards.
                                    val currentDownloadSpeed = downloadTask.speed
                                    downloadSpeeds.add(currentDownloadSpeed)
                                    activity.speedPosition = AppUtils.formatSpeed(activity.speedToAngle(currentDownloadSpeed))
                                    activity.runOnUiThread(DownloadUpdateRunnable(activity, decimalFormat, downloadTask, 1))
                                    activity.currentSpeedn = activity.speedPosition
                                    activity.runOnUiThread(ChartRunnable(downloadSpeeds, activity, downloadChartRenderer, downloadLayout, 0))
                                }
                            }

                            if (downloadDone) {
                                if (uploadDone) {
                                    // An upload average of 0.0 is printed as an error. The test
                                    // still ends through the check below in the same round.
                                    if (uploadTask.average(uploadTask.total, 2) == 0.0) {
                                        println("Upload error...")
                                    } else {
                                        activity.runOnUiThread(UploadUpdateRunnable(activity, decimalFormat, uploadTask, 0))
                                    }
                                } else {
                                    // Upload reads currentRate() where download reads the speed
                                    // property. The gauge fields and chart are updated the same
                                    // way.
                                    val currentUploadSpeed = uploadTask.currentRate()
                                    uploadSpeeds.add(currentUploadSpeed)
                                    activity.speedPosition = AppUtils.formatSpeed(activity.speedToAngle(currentUploadSpeed))
                                    activity.runOnUiThread(UploadUpdateRunnable(activity, decimalFormat, uploadTask, 1))
                                    activity.currentSpeedn = activity.speedPosition
                                    activity.runOnUiThread(ChartRunnable(uploadSpeeds, activity, uploadChartRenderer, uploadLayout, 1))
                                }
                            }

                            // Reads the latched uploadDone, so the test ends only after a round
                            // in which the final upload average has been shown.
                            if (pingDone && downloadDone && uploadDone) {
                                // The method returns here without clearing speedTestThread, unlike
                                // the time-out path.
                                activity.runOnUiThread(SpeedTestUiRunnable(activity, 1))
                                return
                            }

                            // Latching after the reports means a phase that has just finished is
                            // first treated as done in the next round.
                            if (pingTask.finished) pingDone = true
                            if (downloadTask.finished) downloadDone = true
                            if (uploadTask.finished) uploadDone = true

                            // Rounds sleep 300 ms while ping runs and 100 ms otherwise. An
                            // interrupt is printed and swallowed, so the loop keeps going, and its
                            // one normal exit is the completion check above.
                            if (pingStarted && !pingDone) {
                                try {Thread.sleep(300) } catch (e: InterruptedException) { e.printStackTrace() }
                            } else {
                                try {Thread.sleep(100) } catch (e: InterruptedException) { e.printStackTrace() }
                            }
                        }
                    } else {
                        // An interrupted sleep still uses up one of the 600 attempts, so
                        // interrupts shorten the total wait.
                        attempts--
                        try { Thread.sleep(100) } catch (e: InterruptedException) { e.printStackTrace() }
                        if (attempts <= 0) {
                            activity.runOnUiThread(SpeedTestUiRunnable(activity, 2))
                            activity.speedTestThread = null
                            return
                        }
                    }
                }
            }
            // Kind 3 seeks by seekOffsetMs from the current position, in either direction, and
            // clamps at 0. Example: at 4,000 ms an offset of -10,000 gives -6,000, which is not
            // above 0, so it seeks to 0; an offset of 10,000 seeks to 14,000, with no upper clamp
            // here. Then all pending callbacks and messages on uiHandler are removed, since a null
            // token matches all of them, and PlaybackRetryTask(activity, 1) is posted 3,000 ms
            // later. A null uiHandler skips both steps.
            3 -> {
                val player = target as SimpleExoPlayer
                val activity = payload as ExternalVideoPlayerActivity
                if (player.getCurrentPosition() + activity.seekOffsetMs > 0L) {
                    player.seekTo(player.getCurrentPosition() + activity.seekOffsetMs)
                } else {
                    player.seekTo(0L)
                }
                activity.uiHandler?.removeCallbacksAndMessages(null)
                activity.uiHandler?.postDelayed(PlaybackRetryTask(activity, 1), 3000L)
            }
            // Kind 4 is kind 3 for the live player: the same clamped seek and handler reset, but
            // the delayed task is StreamZapRunnable(activity, 3).
            4 -> {
                val player = target as SimpleExoPlayer
                val activity = payload as StreamLivePlayerActivity
                if (player.getCurrentPosition() + activity.seekOffsetMs > 0L) {
                    player.seekTo(player.getCurrentPosition() + activity.seekOffsetMs)
                } else {
                    player.seekTo(0L)
                }
                activity.uiHandler?.removeCallbacksAndMessages(null)
                activity.uiHandler?.postDelayed(StreamZapRunnable(activity, 3), 3000L)
            }
            // Kind 5 adds seekAccumulatorMs instead of seekOffsetMs and posts
            // StreamRetryTask(activity, 1) after 3,000 ms. uiHandler is read separately for the
            // removal and for the post.
            5 -> {
                val playerControl = target as SimpleExoPlayer
                val activity = payload as StreamPlayerActivity
                if (playerControl.getCurrentPosition() + activity.seekAccumulatorMs > 0L) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + activity.seekAccumulatorMs)
                } else {
                    playerControl.seekTo(0L)
                }
                val handler = activity.uiHandler
                handler?.removeCallbacksAndMessages(null)
                val mainHandler = activity.uiHandler
                mainHandler?.postDelayed(StreamRetryTask(activity, 1), 3000L)
            }
            // Kind 6 applies the same clamped seek to the IJK player and posts
            // VodSeekRunnable(activity, 1) after 3,000 ms.
            6 -> {
                val player = target as IJKPlayerVOD
                val activity = payload as MyMoviePlayerActivity
                if (player.getCurrentPosition() + activity.seekOffsetMs > 0) {
                    player.seekTo(player.getCurrentPosition() + activity.seekOffsetMs)
                } else {
                    player.seekTo(0)
                }
                activity.uiHandler?.removeCallbacksAndMessages(null)
                activity.uiHandler?.postDelayed(VodSeekRunnable(activity, 1), 3000)
            }
            // Kind 7 shows message through ToastHelper on activity. As with any toast, this needs
            // a thread with a Looper.
            7 -> {
                val activity = target as Activity
                val message = payload as String
                ToastHelper.create(activity, message, 3000, 3).show()
            }
            // Kind 8 mirrors a VPN status string in VPNConnectActivity. The label, built from the
            // status string resource, " : " and the status, is set only for a non-empty status.
            // The when below compares exact, case-sensitive strings. Any other status changes only
            // the label, and null changes nothing.
            8 -> {
                val status = target as String?
                val activity = payload as VPNConnectActivity
                if ((status != null) && status.isNotEmpty()) {
                    val formattedStatus = "${activity.getString(R.string.status)} : $status"
                    val statusTextView = activity.findViewById<TextView>(R.id.tvStatus)
                    statusTextView?.text = formattedStatus
                }

                when (status) {
                    "CONNECTED" -> {
                        // CONNECTED sets the activity's flag, stops the ripple and offers
                        // Disconnect. It leaves VpnState.connected untouched; kind 23 is the
                        // branch that sets that one.
                        activity.connected = true
                        val pulsator = activity.findViewById<RippleBackground>(R.id.pulsator)
                        pulsator?.stopRippleAnimation()
                        val button = activity.findViewById<Button>(R.id.btn_positive)
                        button?.text = activity.getString(R.string.disconnect)
                    }

                    "Need Username and Password", "USER_VPN_PASSWORD" -> {
                        // Both credential statuses also stop vpnManager when it exists. The six
                        // failure statuses below reset the same views without stopping it.
                        activity.connected = false
                        VpnState.connected = false
                        val connectButton = activity.findViewById<Button>(R.id.btn_positive)
                        connectButton?.text = activity.getString(R.string.connect)
                        val pulsator = activity.findViewById<RippleBackground>(R.id.pulsator)
                        pulsator?.stopRippleAnimation()
                        activity.vpnManager?.stop()
                        return
                    }

                    "NOPROCESS", "AUTH_FAILED", "USER_VPN_PERMISSION", "FAILED", "Exiting", "Not running" -> {
                        // These statuses set both connected flags to false, restore the Connect
                        // text and stop the ripple.
                        activity.connected = false
                        VpnState.connected = false
                        val connectButton = activity.findViewById<Button>(R.id.btn_positive)
                        connectButton?.text = activity.getString(R.string.connect)
                        val pulsator = activity.findViewById<RippleBackground>(R.id.pulsator)
                        pulsator?.stopRippleAnimation()
                    }
                }

            }
            // Kind 9 applies the same clamped seek to the file player, clears uiHandler and posts
            // d1_2(activity) 3,000 ms later.
            9 -> {
                val playerControl = target as SimpleExoPlayer
                val activity = payload as FilePlayerActivity
                if (playerControl.getCurrentPosition() + activity.seekOffsetMs > 0L) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + activity.seekOffsetMs)
                } else {
                    playerControl.seekTo(0L)
                }
                val handler = activity.uiHandler
                handler?.removeCallbacksAndMessages(null)
                val mainHandler = activity.uiHandler
                mainHandler?.postDelayed(androidx.appcompat.widget.d1_2(activity), 3000)
            }
            10 -> {
                // ExoPlayerImplInternal's delivery of a message on the target's thread. That class
                // is package-private in 2.14.2 (its public face is PlayerMessage.Sender), so its
                // deliverMessage is done here with PlayerMessage's public API.
                val handler = target as PlayerMessage.Sender
                val message = payload as PlayerMessage
                try {
                    // A canceled message is skipped and never marked processed. Otherwise
                    // markAsProcessed(true) runs in finally, so the message is marked even when
                    // handleMessage throws. Only ExoPlaybackException is logged and rethrown
                    // wrapped in RuntimeException; other exceptions pass through unchanged.
                    if (!message.isCanceled) {
                        try {
                            message.target.handleMessage(message.type, message.payload)
                        } finally {
                            message.markAsProcessed(true)
                        }
                    }
                } catch (e: ExoPlaybackException) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            11 -> {
                // The dispatcher's listener is private in 2.14.2; its public inputFormatChanged
                // hands the format to that listener on the dispatcher's handler.
                val holder = target as AudioRendererEventListener.EventDispatcher
                val format = payload as Format
                // The second argument is passed as null. Kind 16 makes the same call on the video
                // dispatcher.
                holder.inputFormatChanged(format, null)
            }
            12 -> {
                // 2.9's DownloadManager.Task changed its own state when its download thread
                // stopped: started to completed (no error) or failed, canceling to canceled,
                // stopping to queued, and any other state was a bug. 2.14.2 makes that change in
                // DownloadManager's private handler on immutable Download records, so with the
                // public API only the check is left: a stopping thread belongs to a download that
                // is downloading, or being removed or restarted (2.14's canceling and stopping);
                // the error only chose between completed and failed.
                val holder = target as Download
                val error = payload as Throwable?
                if (holder.state != Download.STATE_DOWNLOADING && holder.state != Download.STATE_REMOVING && holder.state != Download.STATE_RESTARTING) {
                    // Any other state, such as queued, stopped, completed or failed, throws
                    // IllegalStateException without a message on whichever thread runs this task.
                    throw IllegalStateException()
                }
            }
            13 -> {
                val surfaceHolder = target as SphericalGLSurfaceView
                val surfaceTexture = payload as SurfaceTexture
                // 2.9's SphericalSurfaceView swapped in the new texture and surface here, handed
                // the surface to the PlayerView's player and then released the old pair. 2.14.2's
                // SphericalGLSurfaceView keeps the pair private and swaps and releases it itself,
                // so with the public API only the hand-over is left: the new surface goes to the
                // player of the PlayerView whose content frame holds the view.
                val newSurface = Surface(surfaceTexture)

                // The view's parent is taken as the content frame and its parent as the
                // PlayerView. The casts below throw ClassCastException if the grandparent is not a
                // PlayerView, the player is not an ExoPlayer or the video component is not a
                // SimpleExoPlayer.
                val callback = surfaceHolder.parent?.parent
                if (callback != null) {
                    // Each step may be null. In that case the new surface is not attached.
                    val player: Player? = (callback as PlayerView).player
                    if (player != null) {
                        val videoComponent: ExoPlayer.VideoComponent? = (player as ExoPlayer).videoComponent
                        if (videoComponent != null) {
                            (videoComponent as SimpleExoPlayer).setVideoSurface(newSurface)
                        }
                    }
                }
            }
            14 -> {
                // 2.9's util EventDispatcher sent an event to one listener unless that listener
                // was released. 2.14.2 replaced it with ListenerSet, whose listener holders are
                // package-private; its public sendEvent sends the event to each listener of the
                // set that is not released.
                @Suppress("UNCHECKED_CAST")
                val holder = target as ListenerSet<Any>
                @Suppress("UNCHECKED_CAST")
                val listener = payload as ListenerSet.Event<Any>
                holder.sendEvent(-1, listener)
            }
            15 -> {
                // As in kind 11: the public dispatcher method reaches the private listener.
                val holder = target as VideoRendererEventListener.EventDispatcher
                val surface = payload as Surface
                // Reports that the first frame was rendered to surface.
                holder.renderedFirstFrame(surface)
            }
            16 -> {
                val listenerHolder = target as VideoRendererEventListener.EventDispatcher
                val format = payload as Format
                listenerHolder.inputFormatChanged(format, null)
            }
            17 -> {
                // The bridge's owner is private in android-youtube-player 12.1.0, so these kinds
                // take the owner itself, through its public YouTubePlayerBridgeCallbacks.
                val notifier = target as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks
                val state = payload as PlayerConstants.PlayerState
                val playerManager = notifier
                // Kinds 17 to 21 share one shape: each listener of the owner gets one callback
                // with the owner's player instance and the payload, in the listeners collection's
                // iteration order. Kind 17 sends the player state.
                for (listener in playerManager.listeners) {
                    listener.onStateChange(playerManager.getInstance(), state)
                }
            }
            18 -> {
                val notifier = target as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks
                // Kind 18 sends the video id as a plain string.
                val id = payload as String
                val playerManager = notifier
                playerManager.listeners.forEach { listener ->
                    listener.onVideoId(playerManager.getInstance(), id)
                }
            }
            19 -> {
                val notifier = target as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks
                // Kind 19 sends the playback quality.
                val quality = payload as PlayerConstants.PlaybackQuality
                val manager = notifier
                for (listener in manager.listeners) {
                    listener.onPlaybackQualityChange(manager.getInstance(), quality)
                }
            }
            20 -> {
                val notifier = target as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks
                // Kind 20 sends the player error to onError of each listener.
                val error = payload as PlayerConstants.PlayerError
                val manager = notifier
                for (listener in manager.listeners) {
                    listener.onError(manager.getInstance(), error)
                }
            }
            21 -> {
                val notifier = target as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks
                // Kind 21 sends the playback rate enum, unlike kind 22, which turns a rate into a
                // number.
                val rate = payload as PlayerConstants.PlaybackRate
                val manager = notifier
                manager.listeners.forEach { listener -> listener.onPlaybackRateChange(manager.getInstance(), rate) }
            }
            22 -> {
                // The library's WebViewYouTubePlayer is internal to it; the call needs only its
                // WebView.
                val playerBridge = target as WebView
                val playbackRate = payload as PlayerConstants.PlaybackRate
                // Maps the enum ordinal to a speed multiplier. Ordinals 0 and 3 both give 1.0.
                // Adding constants to PlaybackRate without extending this table throws
                // NoWhenBranchMatchedException.
                val speed = when (playbackRate.ordinal) {
                    0 -> 1.0f
                    1 -> 0.25f
                    2 -> 0.5f
                    3 -> 1.0f
                    4 -> 1.5f
                    5 -> 2.0f
                    else -> throw NoWhenBranchMatchedException()
                }
                // Float toString fixes the text, so 0.25f gives "javascript:setPlaybackRate(0.25)"
                // and 1.0f gives "javascript:setPlaybackRate(1.0)". WebView calls belong on its UI
                // thread, so this kind has to run there.
                val javascriptCall = "javascript:setPlaybackRate($speed)"
                playerBridge.loadUrl(javascriptCall)
            }
            23 -> {
                val vpnStatusHandler = target as VpnStatusHandler
                val status = payload as String
                // Kind 23: CONNECTED sets the global VpnState flag and reports true to the
                // handler, after an error-level log entry tagged "status". AUTH_FAILED shows a
                // short toast and reports false without touching VpnState.connected. Other
                // statuses are ignored.
                if (status == "CONNECTED") {
                    Log.e("status", "connected")
                    VpnState.connected = true
                    vpnStatusHandler.updateConnection(true)
                }
                if (status == "AUTH_FAILED") {
                    // The toast uses the handler's context and, like kind 7, needs a Looper
                    // thread.
                    Toast.makeText(vpnStatusHandler.context, "Wrong Username or Password!", Toast.LENGTH_SHORT).show()
                    vpnStatusHandler.updateConnection(false)
                    return
                }
            }
        }
    }
}
