package download

import android.content.Context
import android.os.AsyncTask
import interfaces.ImportCallback
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Downloads the file at the URL given to execute() into [filePath] (a VPN certificate for the
 * import screen) and reports the saved path to [callback], or the error when the download fails.
 * A zip (VPN/vpncertificate.zip) has its .ovpn entries unpacked into the folder of its name
 * (VPN/vpncertificate/), which the profile screen lists, before the path is reported.
 */
@Suppress("DEPRECATION")
class DownloadFileTask(
    private val filePath: String,
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val callback: ImportCallback
) : AsyncTask<String, Void, String?>() {

    /** The error message, or null when the file was saved. */
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg urls: String?): String? {
        return try {
            // Only urls[0] is used. Calling execute() with no URL throws here, and the catch below
            // reports it as the error.
            val connection = URL(urls[0]).openConnection() as HttpURLConnection
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            try {
                // Any status other than 200 is reported as an error, and nothing is written.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP ${connection.responseCode}"
                }
                val target = File(filePath)
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output stream fails and that becomes the error.
                target.parentFile?.mkdirs()
                connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
                // The zip is kept beside the folder. An .ovpn file of the same name already in the
                // folder is overwritten.
                if (target.name.endsWith(".zip")) unpackProfiles(target, File(target.parentFile, target.nameWithoutExtension))
                null
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception without a message is reported by its toString, so the error passed on
            // is never null.
            e.message ?: e.toString()
        }
    }

    /** Writes each .ovpn entry of [zip] into [folder] under its own file name. */
    private fun unpackProfiles(zip: File, folder: File) {
        folder.mkdirs()
        ZipInputStream(zip.inputStream()).use { entries ->
            while (true) {
                val entry = entries.nextEntry ?: break
                // Only the entry's last path segment is kept. Entries from subfolders land flat in
                // folder and never outside it, and for duplicate names the last one wins.
                val name = File(entry.name).name
                // copyTo on a ZipInputStream reads only the current entry.
                if (!entry.isDirectory && name.endsWith(".ovpn")) File(folder, name).outputStream().use { entries.copyTo(it) }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(error: String?) {
        if (error == null) callback.onFileReady(filePath) else callback.onImportFailed(error)
    }
}
