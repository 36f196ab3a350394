/*
 * Wraps a single nullable Fields value, read from the JSON key "fields" by Gson, and makes it
 * Parcelable: writeToParcel writes that one value and the Parcel constructor reads it back, so the
 * two must change together.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class User(
    @field:SerializedName("fields")
    var fields: Fields? = null
) : Parcelable {
    /**
     * A null written by writeParcelable reads back as null here, using Fields' class loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Fields::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(fields, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
