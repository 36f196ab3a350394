package app.data

import com.velbevel.ndplayer.models.FileModel

/** The video files the player steps through: those of the folder or the recordings opened last. Shared across screens through [instance]. */
class VideoPlaylistHolder {
    /**
     * Null until a folder or the recordings are opened, so readers must check first.
     */
    var files: ArrayList<FileModel>? = null

    companion object {
        @JvmField
        var instance: VideoPlaylistHolder? = null
    }
}
