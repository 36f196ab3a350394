package app.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore
import app.core.getRecordingDirectory
import app.data.VideoFilesHolder
import com.velbevel.ndplayer.models.FileModel
import java.io.File

/** Media-store helpers of the local file player screens. */
object ActivityUtils {

    /**
     * The paths of the device's video files, from the media store; files that are missing or empty
     * on disk are left out. The files themselves are published to VideoFilesHolder, as the audio
     * scan of FolderFragment publishes its files to AudioFilesHolder.
     */
    @JvmStatic
    fun getVideoPaths(context: Context): ArrayList<String> {
        val paths = ArrayList<String>()
        val videos = ArrayList<FileModel>()
        // The cursor is read by index below, so this order must stay: 0 path, 1 name, 2 duration,
        // 3 id.
        val projection = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID
        )
        // A null cursor gives no paths, and the holder is then given an empty list.
        context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a path are skipped.
                val path = cursor.getString(0) ?: continue
                val file = File(path)
                // File.length gives 0 for a missing file, so this leaves out missing and empty
                // files alike.
                if (file.length() > 0) {
                    val model = FileModel()
                    model.path = path
                    model.file = file
                    model.title = cursor.getString(1) ?: ""
                    model.duration = cursor.getString(2) ?: ""
                    model.setId(cursor.getString(3))
                    model.type = "type_video"
                    videos.add(model)
                    paths.add(path)
                }
            }
        }
        // The holder is made on first use only.
        if (VideoFilesHolder.instance == null) {
            VideoFilesHolder.instance = VideoFilesHolder()
        }
        // Each scan replaces the holder's files rather than adding to them.
        VideoFilesHolder.instance?.files = videos
        return paths
    }

    /** After a recording was deleted: the recordings folder is scanned again, so media lists drop it. */
    @JvmStatic
    fun refresh(context: Context) {
        // No mime types and no completion callback, so this returns before the scan has finished.
        MediaScannerConnection.scanFile(context, arrayOf(getRecordingDirectory()), null, null)
    }
}
