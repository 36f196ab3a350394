/*
 * After a favourite toggle, sets the icon to the new state, passes the channel's stream type to
 * the adapter's router ("movie" when null) and then reports the change.
 */
package app.ui

import android.widget.ImageView
import app.core.AppUtils
import com.velbevel.devplayer.models.StreamDataModel
import app.callbacks.FavouriteToggleCallback

class ImageLoadCallback(
    val imageView: ImageView,
    val adapter: BackdropPagerAdapter,
    val channel: StreamDataModel
) : FavouriteToggleCallback {
    override fun onResult(isFavourite: Boolean) {
        AppUtils.setFavouriteIcon(imageView, isFavourite)
        adapter.router.setType(channel.streamType ?: "movie")
        AppUtils.notifyFavouritesChanged(channel.streamType)
    }
}
