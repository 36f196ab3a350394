/*
 * Holds the process-wide recording state shared by the subscriber, the timers and the retry tasks.
 * This covers the status flags, the retry count, the notification managers and builders, and both
 * timers. updateStatus ends a recording's progress display. It clears notifications, stops the
 * progress timer, saves the final status to preferences and posts a separate result notification
 * under id 456.
 */
package app.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.CountDownTimer
import androidx.core.app.NotificationCompat
import com.velbevel.vultureplay.R
import app.db.AppPreferences
import app.listeners.ToastUtils.showToast

object RetryState {
    // === Download State ===
    var isFailed = false
    var isRecording = false
    var isDownloadStarted = false
    @JvmField var retryCount = 0
    var isFinished = false

    // === Notifications ===
    var notificationManager: NotificationManager? = null
    var activeNotificationManager: NotificationManager? = null
    var currentNotification: Notification? = null
    var notificationBuilder: NotificationCompat.Builder? = null
    var progressBuilder: NotificationCompat.Builder? = null

    // === Timers ===
    var recordingTimer: CountDownTimer? = null
    var progressTimer: CountDownTimer? = null

    var isCompleted = false
    /**
     * A one-element array lets the count be incremented in place through a val. Starting at 1
     * makes the first progress tick report one second.
     */
    val tickCounter = longArrayOf(1)



    /**
     * Splits seconds into zero-padded hours, minutes and seconds, so 3725 gives 01:02:05. Hours
     * are not capped at 24.
     */
    fun formatElapsed(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
    fun saveStatus(status: String) {
        AppPreferences.editor?.putString("recording_current_status", status)
        AppPreferences.editor?.apply()
    }
    fun updateStatus(context: Context,status:String){
        notificationManager?.cancelAll()
        progressTimer?.cancel()
        progressBuilder = NotificationCompat.Builder(context)
        progressBuilder?.setSmallIcon(R.mipmap.ic_launcher)
        progressBuilder?.setContentTitle("Live Recording")
        // Only completed sets isCompleted. A status other than these three saves nothing and posts
        // a notification with no text. Each toast appears only while isRecording is false.
        when (status) {
                "completed" -> {
                    saveStatus("completed")
                    isCompleted = true

                    progressBuilder?.setContentText("Download Completed")

                    if (!isRecording) {
                        showToast("Download Completed", 2000, 1)
                    }
                }
                "failed" -> {
                    saveStatus("failed")
                    progressBuilder?.setContentText("Download Failed")

                    if (!isRecording) {
                        showToast("Downloading Failed", 3000, 3)
                    }
                }

                "stopped" -> {
                    saveStatus("stopped")
                    progressBuilder?.setContentText("Downloading Stopped")
                    if (!isRecording) {
                        showToast("Downloading Stopped", 3000, 3)
                    }
                }

            }

        activeNotificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

        activeNotificationManager?.notify(456, progressBuilder?.build())
    }
}
