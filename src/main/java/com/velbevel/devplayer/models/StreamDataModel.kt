/*
 * Gson fills the annotated fields from the API's JSON, with CommaListAdapter turning a
 * backdrop_path array into one comma-joined string. The same object also carries database rows and
 * per-user extras (playlist, progress, episode) that have no JSON name. It travels between screens
 * as a Parcelable: the Parcel constructor and writeToParcel must list every field in one matching
 * order. The many extra properties only read and write those fields, so setting any alias changes
 * what the others return.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * One live channel, movie or series: what player_api.php returns for get_live_streams,
 * get_vod_streams and get_series, and one row of the stream tables (StreamQueries.createTableSql).
 * Callers name some columns twice (streamUrl/stream_url/stream_id, title, logo_url, ...): those are
 * views of the one field below them, not extra data.
 */
class StreamDataModel() : Parcelable {

    /** Row id in the local tables; 0 until the row is read back. */
    @JvmField var id: Int = 0

    /**
     * Nullable so that a missing "num" stays null; it is parcelled with writeValue so that null
     * survives the round trip.
     */
    @JvmField @SerializedName("num") var num: Int? = null
    @JvmField @SerializedName("userid") var userId: String? = null
    @JvmField @SerializedName("name") var name: String? = null
    @JvmField @SerializedName("stream_type") var streamType: String? = null
    /** The Xtream stream id; for an M3U login this holds the stream URL itself. */
    @JvmField @SerializedName("stream_id") var streamId: String? = null
    @JvmField @SerializedName("series_id") var seriesId: String? = null
    @JvmField @SerializedName("last_modified") var lastModified: String? = null
    @JvmField @SerializedName("stream_icon") var streamIcon: String? = null
    @JvmField @SerializedName("added") var added: String? = null
    @JvmField @SerializedName("category_id") var categoryId: String? = null
    @JvmField @SerializedName("category_name") var categoryName: String? = null
    @JvmField @SerializedName("container_extension") var containerExtension: String? = null
    @JvmField @SerializedName("plot") var plot: String? = null
    /** The API's "cast"; stored in the casts column because CAST is an SQL word. */
    @JvmField @SerializedName("cast") var cast: String? = null
    @JvmField @SerializedName("director") var director: String? = null
    @JvmField @SerializedName("genre") var genre: String? = null
    @JvmField @SerializedName("releaseDate") var releaseDate: String? = null
    @JvmField @SerializedName("rating") var rating: String? = null
    @JvmField @SerializedName("rating_5based") var ratingBasedStar: String? = null
    @JvmField @SerializedName("youtube_trailer") var youtubeTrailer: String? = null
    @JvmField @SerializedName("actors") var actors: String? = null
    @JvmField @SerializedName("cover") var cover: String? = null
    @JvmField @SerializedName("cover_big") var coverBig: String? = null
    @JvmField @SerializedName("movie_image") var movieImage: String? = null
    /** Comma-separated backdrop URLs; get_series sends them as a JSON array. */
    @JvmField @SerializedName("backdrop_path") @JsonAdapter(CommaListAdapter::class)
    var backdropPath: String? = null
    @JvmField @SerializedName("description") var description: String? = null
    @JvmField @SerializedName("epg_channel_id") var epgChannelId: String? = null
    @JvmField @SerializedName("tv_archive") var tvArchive: String? = null
    @JvmField @SerializedName("duration") var duration: String? = null
    /** Only set on rows of table_playlist_stream: the user playlist the stream was added to. */
    @JvmField var playlistCategoryId: String? = null
    /** Recent-watch rows: the saved position (ms, as text) and, for a series, its last episode. */
    @JvmField var progress: String? = null
    /**
     * Episode and season are nullable Ints and are parcelled the same way as num, so a row with no
     * last episode keeps null rather than 0.
     */
    @JvmField var episodeId: Int? = null
    @JvmField var seasonNumber: Int? = null
    /** From get_vod_info only; not stored. */
    @JvmField @SerializedName("imdb_id") var imdbId: String? = null

    /**
     * Each property below stores nothing of its own, so two aliases of one field can never
     * disagree.
     */
    var type: String?
        get() = streamType
        set(value) { streamType = value }
    var lastPosition: String?
        get() = progress
        set(value) { progress = value }
    var lastEpisodeId: Int?
        get() = episodeId
        set(value) { episodeId = value }
    var lastSeason: Int?
        get() = seasonNumber
        set(value) { seasonNumber = value }
    var title: String?
        get() = name
        set(value) { name = value }
    var stream_id: String?
        get() = streamId
        set(value) { streamId = value }
    /**
     * streamUrl, stream_url and stream_id all write streamId: setting a URL here replaces the
     * Xtream id, and the reverse.
     */
    var streamUrl: String?
        get() = streamId
        set(value) { streamId = value }
    var stream_url: String?
        get() = streamId
        set(value) { streamId = value }
    /**
     * stream_icon, logo_url and posterImage all share streamIcon.
     */
    var stream_icon: String?
        get() = streamIcon
        set(value) { streamIcon = value }
    var logo_url: String?
        get() = streamIcon
        set(value) { streamIcon = value }
    var posterImage: String?
        get() = streamIcon
        set(value) { streamIcon = value }
    var coverImage: String?
        get() = cover
        set(value) { cover = value }
    var imageUrl: String?
        get() = movieImage
        set(value) { movieImage = value }
    /**
     * Both backdrop aliases return the whole comma-joined string. For example, "a.jpg,b.jpg" comes
     * back as one value, not the first URL.
     */
    var backdropUrls: String?
        get() = backdropPath
        set(value) { backdropPath = value }
    var backdropUrl: String?
        get() = backdropPath
        set(value) { backdropPath = value }
    var coverUrl: String?
        get() = cover
        set(value) { cover = value }
    var trailerId: String?
        get() = youtubeTrailer
        set(value) { youtubeTrailer = value }
    /**
     * parentId is categoryId under another name. A stream's parent here is its category.
     */
    var parentId: String?
        get() = categoryId
        set(value) { categoryId = value }

    /** A stream can be played once it has an id (or, for M3U, its URL). */
    fun isPlayable(): Boolean = !streamId.isNullOrEmpty()

    /**
     * Only null and "" fail, so a streamId of "0" still counts as valid here.
     */
    fun isValid(): Boolean = isPlayable()

    /**
     * Reads must follow writeToParcel field for field. Inserting a field in one place only shifts
     * every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        // readValue returns a boxed Int or null, matching writeValue. readInt could not hold the
        // null.
        num = parcel.readValue(Int::class.java.classLoader) as Int?
        userId = parcel.readString()
        name = parcel.readString()
        streamType = parcel.readString()
        streamId = parcel.readString()
        seriesId = parcel.readString()
        lastModified = parcel.readString()
        streamIcon = parcel.readString()
        added = parcel.readString()
        categoryId = parcel.readString()
        categoryName = parcel.readString()
        containerExtension = parcel.readString()
        plot = parcel.readString()
        cast = parcel.readString()
        director = parcel.readString()
        genre = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        ratingBasedStar = parcel.readString()
        youtubeTrailer = parcel.readString()
        actors = parcel.readString()
        cover = parcel.readString()
        coverBig = parcel.readString()
        movieImage = parcel.readString()
        backdropPath = parcel.readString()
        description = parcel.readString()
        epgChannelId = parcel.readString()
        tvArchive = parcel.readString()
        duration = parcel.readString()
        playlistCategoryId = parcel.readString()
        progress = parcel.readString()
        episodeId = parcel.readValue(Int::class.java.classLoader) as Int?
        seasonNumber = parcel.readValue(Int::class.java.classLoader) as Int?
        imdbId = parcel.readString()
    }

    // Same order as the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is a plain Int that cannot be null, so writeInt is enough; the constructor reads it
        // back first with readInt.
        parcel.writeInt(id)
        // writeValue stores a type tag with the value, which lets a null num round-trip.
        parcel.writeValue(num)
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(streamType)
        parcel.writeString(streamId)
        parcel.writeString(seriesId)
        parcel.writeString(lastModified)
        parcel.writeString(streamIcon)
        parcel.writeString(added)
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(containerExtension)
        parcel.writeString(plot)
        parcel.writeString(cast)
        parcel.writeString(director)
        parcel.writeString(genre)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(ratingBasedStar)
        parcel.writeString(youtubeTrailer)
        parcel.writeString(actors)
        parcel.writeString(cover)
        parcel.writeString(coverBig)
        parcel.writeString(movieImage)
        parcel.writeString(backdropPath)
        parcel.writeString(description)
        parcel.writeString(epgChannelId)
        parcel.writeString(tvArchive)
        parcel.writeString(duration)
        parcel.writeString(playlistCategoryId)
        parcel.writeString(progress)
        // writeValue is used again so that null episode and season numbers round-trip.
        parcel.writeValue(episodeId)
        parcel.writeValue(seasonNumber)
        parcel.writeString(imdbId)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android's
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<StreamDataModel> {
        override fun createFromParcel(parcel: Parcel): StreamDataModel = StreamDataModel(parcel)
        override fun newArray(size: Int): Array<StreamDataModel?> = arrayOfNulls(size)
    }

    /** Reads a string or an array of strings (joined with ","); writes the string back. */
    class CommaListAdapter : TypeAdapter<String?>() {
        /**
         * Writes the stored string as it is, so a backdrop list that came in as an array goes out
         * as one comma string.
         */
        override fun write(out: JsonWriter, value: String?) {
            out.value(value)
        }

        override fun read(reader: JsonReader): String? {
            // The next token's type decides the branch, and nothing is consumed before it is read.
            return when (reader.peek()) {
                JsonToken.NULL -> { reader.nextNull(); null }
                JsonToken.BEGIN_ARRAY -> {
                    val parts = ArrayList<String>()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Null entries are skipped. For example, ["a.jpg", null, "b.jpg"] becomes
                        // "a.jpg,b.jpg".
                        if (reader.peek() == JsonToken.NULL) reader.nextNull() else parts.add(reader.nextString())
                    }
                    reader.endArray()
                    // An empty array yields "" rather than null.
                    parts.joinToString(",")
                }
                else -> reader.nextString()
            }
        }
    }
}
