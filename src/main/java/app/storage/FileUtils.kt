package app.storage

import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Size and date of a local media folder, for the folder details dialog (ActionLongClickListener).
 */
object FileUtils {

    /** Bytes of every file below [dir], sub-folders included; a missing folder counts 0. */
    @JvmStatic
    fun getFolderSize(dir: File): Long =
        dir.listFiles()?.sumOf { if (it.isDirectory) getFolderSize(it) else it.length() } ?: dir.length()

    /** [bytes] in the largest unit that keeps the value at least 1, e.g. "2.00 KB" for 2048. */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        // Below 1024 the count is shown whole, without decimals.
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        // Stops at TB, so larger sizes stay in TB at 1024 or more; e.g. 3 * 1024 * 1024 bytes
        // gives "3.00 MB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // The default locale picks the decimal separator, so the text may read "2,00 KB".
        return String.format(Locale.getDefault(), "%.2f %s", value, units[unit])
    }

    /** Date and time [path] was last changed, or "" when the file does not exist. */
    @JvmStatic
    fun getLastModified(path: String?): String {
        // lastModified gives 0 for a missing file, so a null path and a missing file both give "".
        val modified = path?.let { File(it).lastModified() } ?: 0L
        return if (modified > 0L) DateFormat.getDateTimeInstance().format(Date(modified)) else ""
    }
}
