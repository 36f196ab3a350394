package app.download

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.vultureplay.R

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of a background load in the live player:
 * - [onSubscribe] shows the progress bar and hides the channel RecyclerView
 * - [onNext] on success either selects the current category and reloads its channels,
 *   or plays the current stream
 * - [onError] prints the stack trace
 * - [onComplete] hides the progress bar
 */
class CategorySwitchObserver(
    private val activity: StreamLivePlayerActivity,
    private val fromCategory: Boolean,
    private val fromLiveCategory: Boolean,
) : Observer<Any> {

    override fun onError(e: Throwable) {
        e.printStackTrace()
        onComplete()
        (activity.findCachedViewById(R.id.recyclerView) as RecyclerView?)?.visibility = View.VISIBLE
    }

    /**
     * Expects a Boolean and throws ClassCastException for anything else; false does nothing.
     */
    override fun onNext(o: Any) {
        val booleanValue = o as Boolean
        if (booleanValue) {
            if (fromCategory) {
                // Find the index of the current category
                try {
                    // Throws inside the try when the category list is null, which also skips the
                    // title update and channel reload.
                    val categories = activity.categoriesList!!
                    for (i in categories.indices) {
                        // A null current category is compared as id 0. selectedIndex is left
                        // unchanged when nothing matches.
                        if (categories[i].categoryId == activity.currentCategory?.categoryId ?: 0) {
                            activity.selectedIndex = i
                            break
                        }
                    }
                    (activity.findCachedViewById(R.id.tvTitle) as TextView?)?.text =
                        activity.currentCategory?.categoryName ?: ""
                    activity.loadChannelsAsync(false, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (fromLiveCategory) {
                // Only the "live_category" intent jumps to the first stream, when streamList is
                // not empty.
                if (activity.intentAction != null && activity.intentAction == "live_category" &&
                    activity.streamList.isNotEmpty()
                ) {
                    activity.currentStream = activity.streamList[0]
                }
                // The channels that were loaded fill the side list that onSubscribe hid.
                activity.showChannelList()
                activity.playStreamByUrl(activity.currentStream?.streamUrl)
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
        activity.isCategoryLoading = true
        (activity.findCachedViewById(R.id.recyclerView) as RecyclerView?)?.visibility = View.GONE
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onComplete() {
        // Not called on error; onError calls it to reset the flag and the progress bar.
        activity.isCategoryLoading = false
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
    }
}
