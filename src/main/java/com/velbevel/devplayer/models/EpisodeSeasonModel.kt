/*
 * A Parcelable model for one episode. The alias properties read and write the same backing fields,
 * so a change through either name shows through both. The Parcel constructor and writeToParcel
 * must handle the fields in the same order and with the same read and write calls. CREATOR is what
 * rebuilds the object on the other side.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One episode of a series, filled from the "episodes" of get_series_info (SeriesInfoCallback) and
 * stored in table_series_recent_watch with its watched position. episodeId, seasonNumber,
 * imageUrl, cover and watchedPosition are the names other callers use for id, season, movieImage
 * and progress.
 */
class EpisodeSeasonModel() : Parcelable {
    @JvmField var id: Int? = null
    @JvmField var title: String? = null
    @JvmField var name: String? = null
    @JvmField var season: Int? = null
    @JvmField var containerExtension: String? = null
    @JvmField var movieImage: String? = null
    @JvmField var plot: String? = null
    @JvmField var releaseDate: String? = null
    @JvmField var rating: String? = null
    @JvmField var duration: String? = null
    @JvmField var categoryId: String? = null
    @JvmField var added: String? = null
    /** Last watched position in milliseconds. */
    @JvmField var progress: Long = 0

    var episodeId: Int?
        get() = id
        set(value) { id = value }
    var seasonNumber: Int?
        get() = season
        set(value) { season = value }
    /**
     * Both imageUrl and cover map to movieImage, so setting one also changes the other.
     */
    var imageUrl: String?
        get() = movieImage
        set(value) { movieImage = value }
    var cover: String?
        get() = movieImage
        set(value) { movieImage = value }
    var watchedPosition: Long
        get() = progress
        set(value) { progress = value }

    constructor(parcel: Parcel) : this() {
        // Uses readValue with writeValue, not readInt, so a null id stays null after the round
        // trip.
        id = parcel.readValue(Int::class.java.classLoader) as Int?
        title = parcel.readString()
        name = parcel.readString()
        season = parcel.readValue(Int::class.java.classLoader) as Int?
        containerExtension = parcel.readString()
        movieImage = parcel.readString()
        plot = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        duration = parcel.readString()
        categoryId = parcel.readString()
        added = parcel.readString()
        // Written with writeLong, so progress is never null and defaults to 0.
        progress = parcel.readLong()
    }

    // Same order as the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A new field has to go in at the same position here and in the Parcel constructor;
        // otherwise every later field is read from the wrong slot.
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeValue(season)
        parcel.writeString(containerExtension)
        parcel.writeString(movieImage)
        parcel.writeString(plot)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(duration)
        parcel.writeString(categoryId)
        parcel.writeString(added)
        parcel.writeLong(progress)
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up
     * to rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeSeasonModel> {
        override fun createFromParcel(parcel: Parcel): EpisodeSeasonModel = EpisodeSeasonModel(parcel)
        override fun newArray(size: Int): Array<EpisodeSeasonModel?> = arrayOfNulls(size)
    }
}
