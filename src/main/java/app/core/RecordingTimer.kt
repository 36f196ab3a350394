/*
 * Two countdowns drive the recording notification. RecordingTimer ticks once a second for up to 20
 * seconds, waiting for RetryState.isDownloadStarted. When the flag is set, it cancels itself and
 * starts a RecordingProgressTimer for the full recording duration. The progress timer rewrites
 * notification 12345 each second with elapsed and total time. When it finishes, it clears
 * recording_status and reports completed through updateStatus.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import app.core.RetryState.currentNotification
import app.core.RetryState.formatElapsed
import app.core.RetryState.isCompleted
import app.core.RetryState.isDownloadStarted
import app.core.RetryState.isFailed
import app.core.RetryState.isFinished
import app.core.RetryState.isRecording
import app.core.RetryState.notificationBuilder
import app.core.RetryState.notificationManager
import app.core.RetryState.progressTimer
import app.core.RetryState.tickCounter
import app.core.RetryState.updateStatus
import com.velbevel.vultureplay.R
import app.db.AppPreferences

/**
 * The wait window is fixed at 20 seconds with one-second ticks; totalMillis is only handed on to
 * the progress timer.
 */
class RecordingTimer(
    private val totalMillis: Long,
    private val context: Context
) : CountDownTimer(20 * 1000L, 1000L) {

    override fun onTick(millisUntilFinished: Long) {

        Log.e("onTick", "Testing:$millisUntilFinished")


        if (isDownloadStarted) {
            Log.e("download started", "Testing:$millisUntilFinished")
            cancel()

            progressTimer = RecordingProgressTimer(totalMillis, context).start()
        }
    }

    override fun onFinish() {
        cancel()
        // If the window ends without a download starting, failure is reported only when recording
        // has stopped and a failure was flagged. Otherwise the timer ends silently.
        if (!isRecording && isFailed) {
            updateStatus(context, "failed")
        }
    }

    class RecordingProgressTimer(
        private val totalMillis: Long,
        private val context: Context
    ) : CountDownTimer(totalMillis, 1000L) {

        override fun onFinish() {
            notificationManager?.cancelAll()
            progressTimer?.cancel()
            isFinished = true
            // The recording's time is over: it is done, and the next one may start.
            AppPreferences.editor?.putBoolean("recording_status", false)
            AppPreferences.editor?.apply()
            updateStatus(context, "completed")
        }

        override fun onTick(millisUntilFinished: Long) {
            // tickCounter starts at 1, so with totalMillis of 90000 the first title reads
            // Recording.. 00:00:01 - 00:01:30.
            val elapsedSeconds = tickCounter[0]
            tickCounter[0]++

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                currentNotification = Notification.Builder(context)
                    .setContentTitle("Recording.. ${formatElapsed(elapsedSeconds)} - ${formatElapsed(totalMillis / 1000)}")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("ksjadf87")
                    .setSound(null, null)
                    .build()
                // The channel is created on every tick with the same id. Android ignores a repeat
                // creation, so this only makes sure the channel exists.
                val channel = NotificationChannel(
                    "ksjadf87",
                    "Recording...",
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager?.createNotificationChannel(channel)
                notificationManager?.notify(12345, currentNotification)
            } else {
                notificationBuilder?.setContentText("Recording...${formatElapsed(elapsedSeconds)} - ${formatElapsed(totalMillis / 1000)}")
                // The !! relies on RecordingSubscriber having stored a builder before this timer
                // starts.
                notificationManager?.notify(12345, notificationBuilder!!.build())

            }
            // After updateStatus has reported completion, the progress notification and this timer
            // are stopped early.
            if (isCompleted) {
                notificationManager?.cancelAll()
                progressTimer?.cancel()
            }

            // Each tick rewrites the saved status to processing, so it reads processing for as
            // long as the progress timer runs.
            AppPreferences.editor?.putString("recording_current_status", "processing")
            AppPreferences.editor?.apply()
        }
    }
}
