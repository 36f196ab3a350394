package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** The reply of the short-EPG actions of player_api.php: {"epg_listings": [...]}. */
class SingleEPGModel {
    @SerializedName("epg_listings") var epgListings: ArrayList<EpgListing>? = null
}
