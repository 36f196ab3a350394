/*
 * Builds the app's folders on external storage and loads images into views with Glide. Each
 * directory getter starts from getStorageRoot and creates its own subfolder when missing. The path
 * string is returned whether or not mkdir succeeded.
 */
@file:JvmName("StorageUtilsKt")

package app.core

import android.content.Context
import android.os.Build
import android.os.Environment
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velbevel.vultureplay.R
import java.io.File

fun getStorageRoot(): String {
    // On Android 11 and later the root sits under the public Documents directory; earlier versions
    // place it at the top of external storage.
    val baseFolder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).path
        "$docs${File.separator}VULTUREPLAY"
    } else {
        Environment.getExternalStorageDirectory().toString() + File.separator + "VULTUREPLAY"
    }

    val file = File(baseFolder)
    // mkdir creates only the last path element, so each subfolder depends on the root having been
    // created first.
    if (!file.exists()) file.mkdir()
    return baseFolder
}

fun getBackupDirectory(): String {
    val dir = getStorageRoot() + File.separator + "BackUp"
    val file = File(dir)
    if (!file.exists()) file.mkdir()
    return dir
}

fun getBackupPath(fileName: String?): String {
    // A null or empty name falls back to backup.dev.
    val safeName = if (fileName.isNullOrEmpty()) "backup.dev" else fileName
    return getBackupDirectory() + File.separator + safeName
}
fun getRecordingDirectory(): String {
    val dir = getStorageRoot() + File.separator + "Recording"
    val file = File(dir)
    if (!file.exists()) file.mkdir()
    return dir
}

fun getVpnDirectory(): String {
    val dir = getStorageRoot() + File.separator + "VPN"
    val file = File(dir)
    if (!file.exists()) file.mkdir()
    return dir
}
fun loadImage(context: Context?, url: String?, target: ImageView?) {
    try {
        // A null context or target, or a null or empty URL, does nothing. thumbnail(0.2f) shows a
        // preview at 20% size while the full image loads.
        if (context != null && !url.isNullOrEmpty() && target != null) {
            Glide.with(context)
                .load(url)
                .thumbnail(0.2f)
                .into(target)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}



fun showErrorImage(context: Context?, target: ImageView?) {
    // Plays the bundled animated error image as a GIF; null arguments return without loading.
    if (context == null || target == null) return
    try {
        Glide.with(context)
            .asGif()
            .load(R.drawable.sorrygif)
            .into(target)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
