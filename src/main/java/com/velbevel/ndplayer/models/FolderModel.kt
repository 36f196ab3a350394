package com.velbevel.ndplayer.models

/**
 * One folder of local media: its directory (folderPath, also called path), its last path segment
 * (folderName, also called name), how many media files it holds and their type.
 */
class FolderModel {
    @JvmField var folderPath: String? = null
    @JvmField var folderName: String? = null
    @JvmField var fileCount: Int = 0
    /** "type_video" or "type_audio". */
    @JvmField var type: String? = null

    /**
     * path and name hold nothing themselves. They read and write folderPath and folderName.
     */
    var path: String?
        get() = folderPath
        set(value) { folderPath = value }
    var name: String?
        get() = folderName
        set(value) { folderName = value }
}
