package app.data

import com.velbevel.ndplayer.models.FileModel

/** The audio files the player steps through: those of the folder opened last. Shared across screens through [instance]. */
class AudioPlaylistHolder {
    /**
     * Null until a folder is opened, so the player must check before stepping.
     */
    var files: ArrayList<FileModel>? = null

    companion object {
        @JvmField
        var instance: AudioPlaylistHolder? = null
    }
}
