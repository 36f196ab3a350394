/*
 * Fills a movie detail screen from a stream-info callback. The first entry of the loaded list
 * supplies the director, duration, rating, release date, genre, cast, trailer, description and
 * image URLs. Each value goes into its view, or that view's row is hidden when the value is null
 * or empty. Results also go to the activity's movie, image list and pager. An empty list or a
 * failed load ends in the activity's no-detail state, and category results are ignored.
 */
package app.listeners

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import interfaces.ApiResponseListener as MovieDetailCallback
import app.core.AppUtils
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import java.util.ArrayList

class MovieDetailDataListener(
    private val activity: MovieDetailActivity
) : MovieDetailCallback {

    /**
     * Category results carry nothing this screen shows, so they are dropped.
     */
    override fun onCategoriesLoaded(list: ArrayList<CategoryModel>?, type: String) {

    }

    /**
     * The spinner is hidden and the detail layout is shown before the list is checked, so loading
     * stops even when the no-detail state follows.
     */
    override fun onStreamsLoaded(list: ArrayList<StreamDataModel>?, type: String) {
        (activity.findCachedViewById(R.id.progress) as ProgressBar?)?.visibility = View.GONE
        (activity.findCachedViewById(R.id.ll_inner_detail) as LinearLayout?)?.visibility = View.VISIBLE

        if (!list.isNullOrEmpty()) {
            // Only the first entry is read, and any further entries are ignored.
            val info = list[0]

            // This is copied whenever the movie exists, so a null or empty trailer overwrites an
            // earlier one.
            activity.movie?.youtubeTrailer = info.youtubeTrailer
            if (!info.director.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tv_director) as TextView?)?.text = info.director
            } else {
                (activity.findCachedViewById(R.id.ll_director) as LinearLayout?)?.visibility = View.GONE
            }

            if (!info.duration.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tv_duration) as TextView?)?.text = info.duration
            } else {
                (activity.findCachedViewById(R.id.ll_duration) as LinearLayout?)?.visibility = View.GONE
            }

            if (!info.rating.isNullOrEmpty()) {
                var rating = info.rating
                // Commas become dots first, so "7,5" reaches parseRating as "7.5". The parsed
                // value is halved for the bar, so a parsed 8 shows as 4.
                if (rating?.contains(",") == true) {
                    rating = rating.replace(",", ".")
                }
                (activity.findCachedViewById(R.id.ratingBar) as RatingBar?)?.rating =
                    AppUtils.parseRating(rating) / 2
            } else {
                (activity.findCachedViewById(R.id.ll_rating) as LinearLayout?)?.visibility = View.GONE
            }

            if (!info.releaseDate.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tv_release_date) as TextView?)?.text = info.releaseDate
            } else {
                (activity.findCachedViewById(R.id.ll_release_date) as LinearLayout?)?.visibility = View.GONE
            }

            if (!info.genre.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tv_genre) as TextView?)?.text = info.genre
            } else {
                (activity.findCachedViewById(R.id.ll_genre) as LinearLayout?)?.visibility = View.GONE
            }

            if (!info.cast.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tv_cast) as TextView?)?.text = info.cast
            } else {
                (activity.findCachedViewById(R.id.ll_cast) as LinearLayout?)?.visibility = View.GONE
            }

            // The trailer row is shown only when the entry carries a trailer, which is also copied
            // to the movie.
            if (!info.youtubeTrailer.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.ll_watch_tailler) as LinearLayout?)?.visibility = View.VISIBLE
            } else {
                (activity.findCachedViewById(R.id.ll_watch_tailler) as LinearLayout?)?.visibility = View.GONE
            }

            var description = info.description
            // The plot replaces the description only when the description is itself non-empty; if
            // it is empty, the plot is never used.
            if (!description.isNullOrEmpty() && !info.plot.isNullOrEmpty()) {
                description = info.plot
            }
            if (!description.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tv_description) as TextView?)?.text = description
                // Longer text is cut to its first 160 characters and followed by "..." and "view
                // more", 172 characters in all. Indices 163 to 172 are exactly "view more", so
                // both spans cover just that link.
                if (description.length > 160) {
                    val text = description.substring(0, 160)+"..."+ "view more"
                    val spannableString = SpannableString(text)
                    // The span keeps the full description and this truncated string so that the
                    // two forms can be swapped back and forth.
                    val clickableSpan: ClickableSpan =
                        ViewMoreSpan(description, activity,spannableString)
                    spannableString.setSpan(clickableSpan, 163, 172, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The accent color marks the same range. The LinkMovementMethod set just below
                    // is what makes the clickable span respond to taps.
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity,
                        R.color.colorAccent)), 163, 172, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    (activity.findCachedViewById(R.id.tv_description) as TextView?)?.text = spannableString
                    (activity.findCachedViewById(R.id.tv_description) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    (activity.findCachedViewById(R.id.tv_description) as TextView?)?.text = description
                }
            } else {
                (activity.findCachedViewById(R.id.ll_description) as LinearLayout?)?.visibility = View.GONE
            }

            val imagesStr = info.backdropPath
            // A non-empty backdrop list replaces the existing URLs; otherwise earlier ones are kept.
            if (!imagesStr.isNullOrEmpty()) {
                activity.imageUrls.clear()
                // Each comma-separated piece becomes one URL as it stands, so "a,b" gives two
                // entries in that order.
                val arrStr = imagesStr.split(",")
                activity.imageUrls.addAll(arrStr)
            }
            // The big cover and the movie image are appended after the split URLs, each only when
            // non-empty.
            if (!info.coverBig.isNullOrEmpty()) {
                activity.imageUrls.add(info.coverBig ?: "")
            }
            if (!info.movieImage.isNullOrEmpty()) {
                activity.imageUrls.add(info.movieImage ?: "")
            }

            // This is called only once the URL list holds the backdrops, cover and movie image
            // together.
            activity.setupImagePager()

            (activity.findCachedViewById(R.id.ll_inner_detail) as LinearLayout?)?.visibility = View.VISIBLE
            (activity.findCachedViewById(R.id.progress) as ProgressBar?)?.visibility = View.GONE

        } else {
            // An empty or null list is treated the same as a failed load.
            activity.showNoDetailFound()
        }
    }

    /**
     * The type argument is not used, and every failure shows the same no-detail state.
     */
    override fun onLoadFailed(type: String) {
        activity.showNoDetailFound()
    }
}
