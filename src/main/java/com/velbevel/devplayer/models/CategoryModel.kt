package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CategoryModel() : Parcelable {

    /** Unique identifier for the category */
    @field:SerializedName("category_id")
    @JvmField var categoryId: String? = null

    /** Human-readable name of the category */
    @field:SerializedName("category_name")
    @JvmField var categoryName: String? = null

    /** Type of content in this category */
    @field:SerializedName("category_type")
    @JvmField var categoryType: String? = null

    @JvmField var selected: Boolean = false

    var position: Int = 0

    var label: String? = ""

    /** ID of the user associated with this category ("-1" when missing in a parcel) */
    @field:SerializedName("userid")
    var userId: String = ""

    /** Stream type a user playlist belongs to (table_playlist_categories.stream_type). */
    @JvmField var streamType: String? = null

    /** Parental password carried to CategoryRepository.save; not parcelled. */
    @JvmField var password: String? = null

    /** Whether the category is under parental control: the same flag as [selected]. */
    var isLocked: Boolean
        get() = selected
        set(value) { selected = value }

    /**
     * Constructs a CategoryModel from a Parcel.
     */
    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readString()
        categoryName = parcel.readString()
        categoryType = parcel.readString()
        // The boolean is stored as a single byte, 1 for true and 0 for false, to match
        // writeToParcel.
        selected = parcel.readByte() != 0.toByte()
        label = parcel.readString()
        // A null userId in the parcel becomes "-1", because the property is non-null.
        userId = parcel.readString() ?: "-1"
        position = parcel.readInt()
    }

    /**
     * Two CategoryModel objects are considered equal if their categoryId is the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Two instances with null categoryId compare equal. hashCode is derived from categoryId
        // as well, so hashed collections treat equal objects as the same.
        return categoryId == (other as CategoryModel).categoryId
    }

    override fun hashCode(): Int = categoryId?.hashCode() ?: 0

    /**
     * Serializes the object into a Parcel for transport between components.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write order must match the Parcel constructor exactly: id, name, type, selected,
        // label, userId, position. Reordering either side mixes up fields.
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(categoryType)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(label)
        parcel.writeString(userId)
        parcel.writeInt(position)
    }

    /**
     * Required for Parcelable.
     */
    override fun describeContents(): Int = 0

    /**
     * Parcelable creator to regenerate CategoryModel instances.
     */
    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel = CategoryModel(parcel)
        override fun newArray(size: Int): Array<CategoryModel?> = arrayOfNulls(size)
    }
}
