/*
 * Drives one live recording as an RxJava Observer. Subscribing sets recording_status to true,
 * clears old notifications, posts an indeterminate Recording notification and starts a
 * RecordingTimer. Each onNext checks whether the output stream was opened. While isRecording is
 * set, it schedules a DownloadRetryTask ten seconds later, and once retryCount reaches 5 it
 * reports failure instead. All flags, timers and notification handles live in RetryState, so this
 * subscriber, the timers and the retry tasks share them.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.core.RetryState.activeNotificationManager
import app.core.RetryState.currentNotification
import app.core.RetryState.isFailed
import app.core.RetryState.isRecording
import app.core.RetryState.notificationBuilder
import app.core.RetryState.notificationManager
import app.core.RetryState.recordingTimer
import app.core.RetryState.retryCount
import app.core.RetryState.updateStatus
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.vultureplay.R
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import app.db.AppPreferences
import app.listeners.ToastUtils.showToast

/**
 * outputStreamRef and pathRef are shared holders: onNext reads the stream from one, and the other
 * is handed to each retry task.
 */
class RecordingSubscriber(
    private val context: Context,
    private val durationMillis: Long,
    private val outputStreamRef: Ref.ObjectRef<FileOutputStream?>,
    private val pathRef: Ref.ObjectRef<String>,
    private val source: String
) : io.reactivex.Observer<Boolean> {

    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
        // onNext later reads this flag turning false as the sign that the recording completed.
        AppPreferences.editor?.putBoolean("recording_status", true)
        AppPreferences.editor?.apply()
        // The flags the last recording's end left set would stop or cancel this one.
        RetryState.isFinished = false
        RetryState.isCompleted = false
        // Cancel old notification
        notificationManager?.cancelAll()
        activeNotificationManager?.cancelAll()

        // The start toast is skipped while isRecording is already true.
        if (!isRecording) {
            showToast("Recording Started", 2000, 1)
        }

        // === Show Progress Notification ===
        notificationManager = context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager?

        // Keep a local non-null reference for use below
        val builder = NotificationCompat.Builder(context)
        // Stored globally so RecordingProgressTimer can update this builder on each tick on pre-O
        // devices.
        notificationBuilder = builder

        // Android 8.0 and later need a notification channel, so the platform builder is used
        // there. Both branches post under id 12345, which the progress timer reuses so its updates
        // replace this notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "ksjadf87"
            val channel = NotificationChannel(channelId, "Recording...", NotificationManager.IMPORTANCE_LOW)
            currentNotification = Notification.Builder(context)
                .setContentTitle("Recording")
                .setContentText("Recording...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId(channelId)
                .setProgress(100, 0, true)
                .build()

            notificationManager?.createNotificationChannel(channel)
            notificationManager?.notify(12345, currentNotification)
        } else {
            builder.setContentTitle("Recording")
                .setProgress(100, 0, true)
                .setContentText("Recording...")
            builder.setSmallIcon(R.drawable.ic_record)

            notificationManager?.notify(12345, builder.build())
        }

        // Start timer
        recordingTimer?.cancel()
        // The previous recording's timer is cancelled first so only one countdown can start a
        // progress timer.
        recordingTimer = RecordingTimer(durationMillis, context).start()
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        isRecording = false
        isFailed = true
        updateStatus(context, "failed")
    }

    override fun onNext(t: Boolean) {
        try {
            // A null stream means the output was never opened. A retry is scheduled with 1 as its
            // last argument; the branch where the stream exists passes 0.
            if (outputStreamRef.element == null) {
                if (isRecording) {
                    // Once retryCount is 5 or more, the recording is marked failed instead of
                    // being retried again.
                    if (retryCount >= 5) {
                        isRecording = false
                        isFailed = true
                        updateStatus(context, "failed")
                        return
                    }
                    isRecording = true
                    // 5000 * 2 delays the retry by 10 seconds on the main looper.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DownloadRetryTask(
                            context,
                            pathRef,
                            durationMillis,
                            source,
                            1
                        ), 5000 * 2
                    )
                }

            } else {
                // RecordingProgressTimer.onFinish writes false here when the duration runs out, so
                // this branch reports completion instead of retrying.
                if (
                    AppPreferences.preferences?.getBoolean("recording_status", true) == false
                ) {
                    updateStatus(context, "completed")

                } else {
                    if (isRecording) {
                        if (retryCount >= 5) {
                            ToastHelper.makeText(
                                AppActivity.appContext,
                                "failed",
                                3000,
                                3
                            ).show()
                            isRecording = false
                            isFailed = true
                            updateStatus(context, "failed")

                            return
                        }

                        isRecording = true
                        Handler(Looper.getMainLooper()).postDelayed(
                            DownloadRetryTask(
                                context,
                                pathRef,
                                durationMillis,
                                source,
                                0
                            ), 5000 * 2
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // An exception marks the recording failed but, unlike the retry-limit path, leaves
            // isRecording as it was.
            e.printStackTrace()

            isFailed = true
            updateStatus(context, "failed")
        }

    }


    override fun onComplete() {
    }
}
