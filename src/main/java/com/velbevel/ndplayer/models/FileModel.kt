package com.velbevel.ndplayer.models

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * One local media file: a video or audio file found on the device, or a recording. Callers name
 * some fields twice (title/name, filePath/path, mediaType/type, assignId/setId): those are views
 * of the one field below them.
 */
class FileModel() : Parcelable {
    /** MediaStore id, or a running number for recordings. */
    @JvmField var id: String? = null
    /** Display name of the file. */
    @JvmField var name: String? = null
    @JvmField var path: String? = null
    @JvmField var file: File? = null
    /** Duration in millis as MediaStore gives it, as text. */
    @JvmField var duration: String? = null
    /** "type_video" or "type_audio". */
    @JvmField var type: String? = null
    @JvmField var folderName: String? = null
    /** Position in millis where playback stopped. */
    @JvmField var watchTime: Long = 0

    /**
     * title, filePath and mediaType hold no value of their own. They read and write name, path and
     * type.
     */
    var title: String?
        get() = name
        set(value) { name = value }
    var filePath: String?
        get() = path
        set(value) { path = value }
    var mediaType: String?
        get() = type
        set(value) { type = value }

    fun setId(value: String?) {
        id = value
    }

    /**
     * Another name for setId.
     */
    fun assignId(value: String?) = setId(value)

    /**
     * Read order must match writeToParcel field for field. A mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        path = parcel.readString()
        // The File travels as its path, and a null File stays null. The File built from the path
        // is a new object.
        file = parcel.readString()?.let { File(it) }
        duration = parcel.readString()
        type = parcel.readString()
        folderName = parcel.readString()
        watchTime = parcel.readLong()
    }

    // Same order as the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(file?.path)
        parcel.writeString(duration)
        parcel.writeString(type)
        parcel.writeString(folderName)
        parcel.writeLong(watchTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel = FileModel(parcel)
        override fun newArray(size: Int): Array<FileModel?> = arrayOfNulls(size)
    }
}
