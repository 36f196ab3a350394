package app.data

import com.velbevel.ndplayer.models.FileModel

/** Every video file on the device, filled by the video folder scan. Shared across screens through [instance]. */
class VideoFilesHolder {
    /**
     * Null until the scan fills it, so readers must check before use.
     */
    var files: ArrayList<FileModel>? = null

    companion object {
        @JvmField
        var instance: VideoFilesHolder? = null
    }
}
