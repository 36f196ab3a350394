package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** The reply of the short-EPG actions of player_api.php: {"epg_listings": [...]}. */
class SingleEPGModel {
    @JvmField @SerializedName("epg_listings") var epgListings: ArrayList<EpgListing>? = null

    /**
     * Null when the reply has no epg_listings key, so callers check before iterating.
     */
    fun getEpgListings(): ArrayList<EpgListing>? = epgListings
}
