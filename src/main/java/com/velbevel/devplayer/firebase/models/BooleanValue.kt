/*
 * Wraps the JSON object {"booleanValue": ...} so Gson can map it, and makes it Parcelable by hand
 * as a single byte: 1 for true, 0 for false.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BooleanValue(
    @SerializedName("booleanValue")
    var booleanValue: Boolean =false
) : Parcelable {
    /**
     * Any nonzero byte reads back as true, so only 0 gives false.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (booleanValue) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BooleanValue> {
        override fun createFromParcel(parcel: Parcel): BooleanValue {
            return BooleanValue(parcel)
        }

        override fun newArray(size: Int): Array<BooleanValue?> {
            return arrayOfNulls(size)
        }
    }

}
