/*
 * Groups typed configuration entries, each mapped by Gson from the JSON key in its SerializedName
 * annotation into a StringValue, BooleanValue or IntegerValue wrapper; any key that is absent
 * stays null. Parceling is position-based: writeToParcel writes the ten wrappers in declaration
 * order, and the Parcel constructor reads them back in exactly that order. Adding, removing or
 * reordering a property therefore means changing both places in step, or the values land in the
 * wrong properties or fail to read.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Fields(
    @SerializedName("status")
    var status: StringValue? = null,

    @SerializedName("p_name")
    var pName: StringValue? = null,

    @SerializedName("pEnd")
    var pEnd: StringValue? = null,

    @SerializedName("p3")
    var p3: StringValue? = null,

    @SerializedName("mobAdId")
    var mobAdId: StringValue? = null,

    @SerializedName("fbAdId")
    var fbAdId: StringValue? = null,

    @SerializedName("app_sort")
    var appSort: StringValue? = null,

    @SerializedName("isGoogleLol")
    var isGoogleLol: BooleanValue? = null,

    @SerializedName("isMediation")
    var isMediation : BooleanValue? = null,

    @SerializedName("IsImmediateUpdate")
    var IsImmediateUpdate: IntegerValue? = null
) : Parcelable {
    /**
     * The order is seven StringValue reads, then two BooleanValue, then one IntegerValue. Each
     * read uses the class loader of the type expected at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(StringValue::class.java.classLoader),
        parcel.readParcelable(BooleanValue::class.java.classLoader),
        parcel.readParcelable(BooleanValue::class.java.classLoader),
        parcel.readParcelable(IntegerValue::class.java.classLoader)
    ) {
    }

    /**
     * A null wrapper is written as a null marker, and readParcelable returns null for it, so an
     * absent entry stays absent after a round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(status, flags)
        parcel.writeParcelable(pName, flags)
        parcel.writeParcelable(pEnd, flags)
        parcel.writeParcelable(p3, flags)
        parcel.writeParcelable(mobAdId, flags)
        parcel.writeParcelable(fbAdId, flags)
        parcel.writeParcelable(appSort, flags)
        parcel.writeParcelable(isGoogleLol, flags)
        parcel.writeParcelable(isMediation, flags)
        parcel.writeParcelable(IsImmediateUpdate, flags)
    }

    /**
     * Zero because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR when rebuilding a Fields from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Fields> {
        override fun createFromParcel(parcel: Parcel): Fields {
            return Fields(parcel)
        }

        override fun newArray(size: Int): Array<Fields?> {
            return arrayOfNulls(size)
        }
    }

}
