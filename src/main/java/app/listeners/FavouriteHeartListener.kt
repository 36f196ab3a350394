/*
 * Applies a favourite-toggle result to the movie detail screen by storing the flag on the activity
 * and setting the heart icon to match it.
 */
package app.listeners

import android.widget.ImageView
import app.callbacks.FavouriteToggleCallback
import app.core.AppUtils
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.vultureplay.R

class FavouriteHeartListener(
    private val activity: MovieDetailActivity
) : FavouriteToggleCallback {
    override fun onResult(isFavourite: Boolean) {
        activity.isFavourite = isFavourite
        AppUtils.setHeartState(activity.findCachedViewById(R.id.iv_favourite_heart) as ImageView?,isFavourite)
    }
}
