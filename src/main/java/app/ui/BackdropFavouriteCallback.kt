package app.ui

import android.widget.ImageView
import app.callbacks.FavouriteToggleCallback
import app.core.AppUtils
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Updates the favourite icon of a backdrop item and passes its stream type on.
 */
class BackdropFavouriteCallback(
    val imageView: ImageView,
    val adapter: BackdropPagerAdapter,
    val model: StreamDataModel,
) : FavouriteToggleCallback {

    override fun onResult(isFav: Boolean) {
        AppUtils.setFavouriteState(imageView, isFav)
        // The stream type falls back to "movie" when null, but the raw value, which may be null,
        // is what gets saved as the last type.
        adapter.router.setType(model.streamType ?: "movie")
        AppUtils.saveLastType(model.streamType)
    }
}
