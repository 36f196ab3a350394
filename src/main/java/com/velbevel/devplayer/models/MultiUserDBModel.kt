package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One saved profile (table multi_users): p1 is the username, p2 the password and p3 the server
 * URL (for an M3U profile, the playlist URL); type is the login type ("xtream code api" or
 * "xtream code m3u").
 */
class MultiUserDBModel() : Parcelable {
    var userid: String? = null
    var name: String? = null
    var p1: String? = null
    var p2: String? = null
    var p3: String? = null
    var type: String? = null

    constructor(parcel: Parcel) : this() {
        // Must read in the order writeToParcel writes. A field added on one side only makes every
        // later value land in the wrong property.
        userid = parcel.readString()
        name = parcel.readString()
        p1 = parcel.readString()
        p2 = parcel.readString()
        p3 = parcel.readString()
        type = parcel.readString()
    }

    /**
     * writeString and readString carry a null through, so an unset p2 or p3 stays null after the
     * trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userid)
        parcel.writeString(name)
        parcel.writeString(p1)
        parcel.writeString(p2)
        parcel.writeString(p3)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MultiUserDBModel> {
        override fun createFromParcel(parcel: Parcel): MultiUserDBModel = MultiUserDBModel(parcel)
        override fun newArray(size: Int): Array<MultiUserDBModel?> = arrayOfNulls(size)
    }
}
