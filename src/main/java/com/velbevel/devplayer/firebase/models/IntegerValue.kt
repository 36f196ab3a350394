/*
 * Wraps the JSON object {"integerValue": ...} for Gson. The value is nullable and defaults to 0,
 * and it is parceled with writeValue/readValue, so a null is kept as null.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class IntegerValue(
    @SerializedName("integerValue")
    var integerValue: Int? = 0
) : Parcelable {
    /**
     * The safe cast turns a null read, or any value that is not an Int, into null rather than
     * throwing.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue stores a type tag with the value; that is how a null integerValue can be
        // written and read back as null instead of 0.
        parcel.writeValue(integerValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntegerValue> {
        override fun createFromParcel(parcel: Parcel): IntegerValue {
            return IntegerValue(parcel)
        }

        override fun newArray(size: Int): Array<IntegerValue?> {
            return arrayOfNulls(size)
        }
    }

}
