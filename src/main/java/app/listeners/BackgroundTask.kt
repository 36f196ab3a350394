/*
 * Runs one of seven background jobs inside call(), chosen by an integer code that each public
 * constructor fixes together with the object the job works on, so a code and its payload type
 * always match. Most jobs read settings from preference stores and write their results straight
 * into fields of the activity or fragment they were given, and some also hand lists to shared
 * playlist holders. The import job returns the downloaded M3U text, and the others return a
 * success flag or, for the folder job, whatever scanFolders returns. Failures are caught and
 * become an empty string or false, and the VpnStatusHandler job also reports them through the
 * handler's listener.
 */
package app.listeners

import app.core.ToastRunnable as ToastMessageRunnable
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import app.prefs.AppPrefs
import app.core.getRecordingDirectory
import app.data.AudioFilesHolder
import app.data.AudioPlaylistHolder
import app.data.VideoFilesHolder
import app.data.VideoPlaylistHolder
import app.db.LoginPreferences
import app.folder.FolderFragment
import app.vpn.VpnStatusHandler
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.ndplayer.activities.DetailActivity
import com.velbevel.ndplayer.models.FileModel
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.util.concurrent.Callable

/** Background job; [taskType] selects which job runs for the given [payload]. */
class BackgroundTask private constructor(
    val taskType: Int,
    val payload: Any?
) : Callable<Any> {

    /**
     * Codes 0 to 6 are set only here because the primary constructor is private; call() casts the
     * payload back to the type that belongs to its code, so any new job must keep that pairing.
     */
    constructor(activity: ImportM3uActivity) : this(0, activity as Any)
    constructor(activity: RecordingActivity) : this(1, activity as Any)
    constructor(activity: ShowExternalPlayerListActivity) : this(2, activity as Any)
    constructor(url: String) : this(3, url as Any)
    constructor(detailActivity: DetailActivity) : this(4, detailActivity as Any)
    constructor(folderFragment: FolderFragment) : this(5, folderFragment as Any)
    constructor(vpnHandler: VpnStatusHandler) : this(6, vpnHandler as Any)

    /**
     * A return inside a branch leaves call() at once with that value, so the early false results
     * skip the rest of their branch.
     */
    override fun call(): Any {
        return when (taskType) {
            0 -> {
                val activity = payload as ImportM3uActivity
                try {
                    // The address comes from the login preferences; a malformed value makes URL
                    // throw, and the generic catch turns that into the empty result.
                    val urlStr = LoginPreferences.prefs?.getString("url", "") ?: ""
                    val url = URL(urlStr)
                    val conn = url.openConnection() as HttpURLConnection
                    // Both limits are 80,000 ms, so a stalled server can hold this job for up to
                    // 80 seconds in each phase.
                    conn.connectTimeout = 80000
                    conn.readTimeout = 80000
                    // Asks the server for an uncompressed body, so the stream read below is plain
                    // text.
                    conn.setRequestProperty("Accept-Encoding", "identity")
                    // No chunked streaming mode: it is for request bodies, a no-op for this GET on
                    // Android, but the JVM's connection (Robolectric) then refuses to read without
                    // doOutput ("cannot write to a URLConnection if doOutput=false").
                    val reader = BufferedReader(InputStreamReader(conn.inputStream))
                    val sb = StringBuilder()
                    // readLine drops line terminators, and one '\n' is appended per line, so CRLF
                    // input comes back with LF endings and the result ends with a newline.
                    while (true) {
                        val line = reader.readLine() ?: break
                        sb.append(line).append('\n')
                    }
                    sb.toString()
                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is an Error rather than an Exception, so it needs its own
                    // catch; only this case tells the user, through a toast posted to the UI
                    // thread, and every failure returns an empty string, which M3uLoadObserver
                    // treats as a failed load.
                    e.printStackTrace()
                    activity.runOnUiThread(ToastMessageRunnable(activity, "Low Memory"))
                    ""
                } catch (e: ProtocolException) {
                    e.printStackTrace()
                    ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }
            1 -> {
                val activity = payload as RecordingActivity
                // The list is replaced before the scan, so the early false returns (no folder, no
                // files, no recordings) leave the activity with an empty list.
                activity.recordings = ArrayList()
                try {
                    val dirPath = getRecordingDirectory()
                    // listFiles returns null when the path is not a readable directory, and that
                    // is handled like an empty folder.
                    val files = File(dirPath).listFiles()
                    if (files == null || files.isEmpty()) {
                        return false
                    }

                    val fileList = ArrayList<File>()
                    fileList.clear()

                    for (file in files) {
                        // Only non-empty files whose path ends in .ts count as recordings;
                        // zero-length files are skipped.
                        if (file.toString().endsWith(".ts") && file.length() > 0) {
                            fileList.addAll(listOf(file))
                        }
                    }

                    if (fileList.isNotEmpty()) {
                        // Ids follow the order listFiles returns, starting at 200, so three
                        // recordings get the ids "200", "201" and "202".
                        var i = 200
                        for (f in fileList) {
                            val fileModel = FileModel()
                            fileModel.name = f.name
                            fileModel.file = f
                            fileModel.path = f.absolutePath
                            fileModel.mediaType = "type_video"
                            fileModel.assignId(i.toString())
                            activity.recordings?.add(fileModel)
                            i++
                        }

                        // The video playlist holder is created on first use and then given the
                        // activity's recordings as its files, so playback can use them.
                        if (VideoPlaylistHolder.instance == null) {
                            VideoPlaylistHolder.instance = VideoPlaylistHolder()
                        }
                        VideoPlaylistHolder.instance?.files = activity.recordings
                        true
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    // Any exception during the scan ends the job with false, without logging.
                    false
                }
            }
            2 -> {
                val activity = payload as ShowExternalPlayerListActivity
                val appNames = ArrayList<Any>()
                // Resets the filtered list and stores every installed application, queried with
                // meta-data, on the activity.
                activity.filteredApps = ArrayList()
                activity.installedApps = activity.packageManager?.getInstalledApplications(PackageManager.GET_META_DATA)

                val intent = Intent(Intent.ACTION_VIEW)
                val rawUri = Uri.fromFile(File("content://media/internal/video/media"))
                intent.setDataAndType(rawUri, "video/*")
                val resolveInfoList = activity.packageManager.queryIntentActivities(intent, 0)

                for (ri in resolveInfoList) {
                    try {
                        // A package that cannot be resolved only prints its stack trace and the
                        // loop goes on; one fixed package name is left out of the list.
                        val info = activity.packageManager.getApplicationInfo(ri.activityInfo.packageName, PackageManager.GET_META_DATA)
                        if (info.packageName != "com.velbevel.vultureplay") {
                            activity.filteredApps?.add(info)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
                // This job has no failure result, so it returns true even when no app matched.
                true
            }
            3 -> {
                val urlStr = payload as String
                try {
                    val url = URL(urlStr)
                    val conn = url.openConnection() as HttpURLConnection
                    // Sends a POST with no body, follows redirects, allows 30 seconds for each
                    // phase, and judges the address by its status code alone.
                    conn.instanceFollowRedirects = true
                    conn.connectTimeout = 30000
                    conn.readTimeout = 30000
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.doInput = true
                    conn.connect()
                    val responseCode = conn.responseCode
                    // A 405 (method not allowed) still counts as success because a server
                    // answered; any other code, such as 404 or 500, gives false.
                    responseCode == 200 || responseCode == 405
                } catch (e: Exception) {
                    // Any failure, from a malformed address to a timeout, is logged under the
                    // "Google" tag and gives false.
                    Log.e("Google", e.toString())
                    false
                }
            }
            4 -> {
                val activity = payload as DetailActivity
                // The last-played id is read from the key that matches the media type; a missing
                // key yields an empty string, which no real id is expected to match.
                val lastPlayedId = if (activity.mediaType == "type_audio") {
                    AppPrefs.prefs?.getString("lastplayaudioid", "") ?: ""
                } else {
                    AppPrefs.prefs?.getString("lastplayvideoid", "") ?: ""
                }
                activity.folderFiles = ArrayList()
                return try {
                    if (activity.mediaType == "type_audio") {
                        // The source list comes from the audio or video file holder singleton,
                        // created on first use; with no files there the job returns false.
                        if (AudioFilesHolder.instance == null) {
                            AudioFilesHolder.instance = AudioFilesHolder()
                        }
                        activity.allFiles = AudioFilesHolder.instance?.files
                    } else {
                        if (VideoFilesHolder.instance == null) {
                            VideoFilesHolder.instance = VideoFilesHolder()
                        }
                        activity.allFiles = VideoFilesHolder.instance?.files
                    }

                    val allFiles = activity.allFiles
                    if (allFiles == null || allFiles.isEmpty()) {
                        return false
                    }
                    val filesToAdd = allFiles.size
                    for (i in 0 until filesToAdd) {
                        val path = allFiles[i].path ?: ""
                        // Directory part of the path, including the trailing slash
                        val folderPath = path.substring(0, path.lastIndexOf("/") + 1)
                        // For "/storage/Music/a.mp3" the folder part is "/storage/Music/", so
                        // activity.folderPath must end with a slash to match; a path with no slash
                        // gives an empty folder part.
                        if (activity.folderPath == folderPath) {
                            val file = allFiles[i]
                            file.folderName = activity.folderName
                            activity.folderFiles?.add(file)
                        }
                    }

                    // The folder's files become the playlist for the matching media type.
                    if (activity.mediaType == "type_audio") {
                        if (AudioPlaylistHolder.instance == null) {
                            AudioPlaylistHolder.instance = AudioPlaylistHolder()
                        }
                        AudioPlaylistHolder.instance?.files = activity.folderFiles
                    } else {
                        if (VideoPlaylistHolder.instance == null) {
                            VideoPlaylistHolder.instance = VideoPlaylistHolder()
                        }
                        VideoPlaylistHolder.instance?.files = activity.folderFiles
                    }

                    if (VideoPlaylistHolder.instance == null) {
                        VideoPlaylistHolder.instance = VideoPlaylistHolder()
                    }
                    VideoPlaylistHolder.instance?.files = activity.folderFiles
                    val sortedList = activity.folderFiles
                    if (sortedList == null || sortedList.isEmpty()) {
                        return false
                    }
                    // Finds the last-played item by a case-insensitive id match; the loop does not
                    // stop at a hit, so with duplicate ids the last one wins, and with no match
                    // lastPlayedPosition keeps its earlier value.
                    for (i in sortedList.indices) {
                        val p = sortedList[i].id
                        if (p.equals(lastPlayedId, ignoreCase = true)) {
                            activity.lastPlayedPosition = i
                        }
                    }
                    true
                } catch (e: Exception) {
                    // Any exception gives false without logging, and the folder list may then be
                    // only partly filled.
                    false
                }
            }
            5 -> {
                val folder = payload as FolderFragment
                return try {
                    // Passes scanFolders' own result through unchanged; only an exception becomes
                    // false.
                    folder.scanFolders()
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            else -> {
                // Reached only with code 6, because the private constructor allows no other value
                // here.
                val task = payload as VpnStatusHandler
                try {
                    // The handler reads a "url" certificate (in any case) from its address and any
                    // other from its file, then connects.
                    task.start()
                    return true
                } catch (e: MalformedURLException) {
                    val uiCallback = task.listener
                    uiCallback?.onStatusMessage("FAILED")
                } catch (e: IOException) {
                    val uiCallback = task.listener
                    uiCallback?.onStatusMessage("FAILED")
                } catch (e: Exception) {
                    e.printStackTrace()
                    val uiCallback = task.listener
                    uiCallback?.onStatusMessage("FAILED")
                }
                // Every caught failure falls through to here, so after the listener is told, the
                // job returns false.
                return false
            }
        }
    }
}
