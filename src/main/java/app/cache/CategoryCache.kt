package app.cache

import com.velbevel.devplayer.models.StreamDataModel

/** The backdrop streams of the home pager, kept once loaded (GetBackDropCoroutine). */
class CategoryCache {
    var items: ArrayList<StreamDataModel>? = null

    companion object {
        /**
         * Stays null until it is set; nothing in this class creates it.
         */
        @JvmField var instance: CategoryCache? = null
    }
}
