package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/**
 * One programme of get_short_epg / get_simple_data_table ("epg_listings"), or one row of the
 * external XMLTV EPG mapped by EpgLoader (isExternalEpg, with the times already in millis).
 */
class EpgListing {
    @SerializedName("title") var title: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("start") var start: String? = null
    @SerializedName("end") var end: String? = null
    @SerializedName("has_archive") var hasArchive: Int? = null
    var isExternalEpg: Boolean = false
    /**
     * Set only when isExternalEpg is true. Then start and end stay null, and the player reads
     * these millisecond values instead.
     */
    var externalStartTimeStamp: Long = 0
    var externalStopTimeStamp: Long = 0
}
