package interfaces

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Results of the player API list requests, keyed by the request's action (get_vod_categories,
 * get_series, get_vod_info, ...).
 */
interface ApiResponseListener {
    /**
     * Gets the categories of one list request; type is the action that was requested.
     */
    fun onCategoriesLoaded(list: ArrayList<CategoryModel>?, type: String)
    fun onStreamsLoaded(list: ArrayList<StreamDataModel>?, type: String)
    /**
     * Called instead of a load method when the request for this action fails.
     */
    fun onLoadFailed(type: String)
}
