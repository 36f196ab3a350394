/*
 * Records an HTTP stream into a file for a fixed time, run as a Callable that returns false only
 * when an exception escapes. The save directory, file name and open output stream live in Ref
 * boxes shared with the caller, which sees any value assigned here. RetryState flags are shared
 * with whatever stops or restarts the recording: isFinished ends the copy early, and isRecording,
 * set after a failure, makes the next call reuse the same file.
 */
package app.core

import android.os.Environment
import android.util.Log
import app.db.AppPreferences
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

class RecordingTask(
    val url: String,
    val savePath: Ref.ObjectRef<String?>,
    val fileName: Ref.ObjectRef<String>,
    val outputStream: Ref.ObjectRef<FileOutputStream>,
    val durationMillis: Long
) : Callable<Boolean> {

    override fun call(): Boolean {
        return try {
            val obj = URL(url)
            val urlConnection = obj.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.useCaches = false
            urlConnection.connect()
            if (urlConnection.responseCode == 200) {
                // With no save path given, a Recording folder in external storage is created and
                // stored back into savePath for later calls.
                if (savePath.element.isNullOrEmpty()) {
                    val destFile = File(Environment.getExternalStorageDirectory(), "Recording")
                    if (!destFile.exists()) {
                        destFile.mkdirs()
                    }
                    savePath.element = destFile.absolutePath
                }
                var file = "${savePath.element}/${fileName.element}"
                val fileObj = File(file)
                // A new recording must not append to an existing file, so it gets a timestamped name
                if (fileObj.exists() && !RetryState.isRecording) {
                    val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                    val date = Date()
                    fileName.element = sdf.format(date) + "_" + fileName.element
                    file = "${savePath.element}/${fileName.element}"
                    File(file).toString()
                }
                // Opened in append mode, so a retry after a failure continues the same file.
                outputStream.element = FileOutputStream(file, true)

                val fileOutput = BufferedOutputStream(outputStream.element)
                val inputStream = BufferedInputStream(urlConnection.inputStream)
                val buffer = ByteArray(1024)
                // The deadline counts from here, after connecting and opening the file. A duration
                // of 60000 stops the copy about one minute later.
                val stopTime = System.currentTimeMillis() + durationMillis
                var bufferLength: Int
                RetryState.isDownloadStarted = true
                // Stops on end of stream, when the deadline passes, or when
                // RetryState.isFinished is set; the bytes of the read that ends the loop are
                // dropped.
                while ((inputStream.read(buffer).also { bufferLength = it }) != -1 &&
                    (System.currentTimeMillis() < stopTime) &&
                    !RetryState.isFinished
                ) {
                    // Each chunk written clears the retry state, marking the recording as running
                    // again.
                    RetryState.retryCount = 0
                    RetryState.isRecording = false
                    fileOutput.write(buffer, 0, bufferLength)
                }
                // Closing the buffered stream flushes it and closes the FileOutputStream held in
                // outputStream.
                fileOutput.close()
                inputStream.close()
            } else {
                Log.e(
                    "Recording",
                    "Server returned HTTP ${urlConnection.responseCode} ${urlConnection.responseMessage}"
                )
                // A non-200 reply only logs and sets the status flag, and the call still returns
                // true.
                AppPreferences.editor?.putBoolean("recording_status", true)
                AppPreferences.editor?.apply()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Marks the failure so the next call keeps the file name instead of adding a
            // timestamp.
            RetryState.isRecording = true
            RetryState.isDownloadStarted = false
            AppPreferences.editor?.putBoolean("recording_status", true)
            AppPreferences.editor?.apply()
            false
        }
    }
}
