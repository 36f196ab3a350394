/*
 * Pairs a stream with the category it belongs to and makes the pair Parcelable. The Parcel
 * constructor must read the fields in the same order writeToParcel writes them, stream data first,
 * then category, or the parcel is misread.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable

class CategoryStreamModel(): Parcelable {
    var streamData: StreamDataModel? = null
    var category: CategoryModel? = null

    // Constructor to initialize from Parcel
    constructor(parcel: Parcel) : this() {
        streamData = parcel.readParcelable(StreamDataModel::class.java.classLoader)
        // This goes through CategoryModel's own parcel format, so its streamType and password do
        // not survive the trip.
        category = parcel.readParcelable(CategoryModel::class.java.classLoader)
    }

    // Write object data to Parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(streamData, flags)
        parcel.writeParcelable(category, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryStreamModel> {
        override fun createFromParcel(parcel: Parcel): CategoryStreamModel {
            return CategoryStreamModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryStreamModel?> {
            return arrayOfNulls(size)
        }
    }
}
