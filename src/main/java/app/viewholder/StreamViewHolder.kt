/*
 * Shows one stream in a list and routes taps on it. bind stores the model and wires new click and
 * long-click listeners, which later call onItemClick or showOptionsDialog. Both of those read the
 * stored model and return early if bind has not run. A tap opens a detail screen, the catch-up
 * screen or the player, depending on the host activity, list type, stream type and login type. The
 * options menu reports changes back through the adapter callback and the favourite listener.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelMenuListener
import app.callbacks.FavouriteListener
import app.core.AppUtils
import app.core.PlayerLauncher
import app.core.StreamMenuHelper
import app.core.loadImage
import app.db.AppPreferences
import app.db.FavouriteStore
import app.ui.ActionClickListener
import app.ui.ActionLongClickListener
import app.ui.StreamListAdapter
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R

open class StreamViewHolder(
    private val rootView: View,
    @JvmField val context: Context,
    private val callback: StreamListAdapter.StreamItemListener,
    private val categoryId: String?,
    private val streamType: String,
    private val favouriteListener: FavouriteListener
) : RecyclerView.ViewHolder(rootView) {

    val titleView: TextView = rootView.findViewById(R.id.tv_title)
    private val logoView: TextView = rootView.findViewById(R.id.tvLogo)
    private val epgTitle: TextView = rootView.findViewById(R.id.tvCurrentProgram)
    private val iconView: ImageView = rootView.findViewById(R.id.iv_image)
    private val heartIcon: ImageView = rootView.findViewById(R.id.iv_heart)

    /**
     * Set by bind and read by the click and menu handlers; null until the first bind.
     */
    private var model: StreamDataModel? = null

    fun bind(streamModel: StreamDataModel) {
        model = streamModel

        titleView.text = streamModel.name
        // The first character of the name becomes the text fallback logo. When the name is null or
        // empty, the label is left as it is.
        streamModel.name?.firstOrNull()?.toString()?.let {
            logoView.text = it
        }

        setIsRecyclable(true)

        // The first non-empty value of icon, logo url, stream url and cover is used, so a stream
        // with only a cover loads the cover. If all four are empty, the letter logo is shown
        // instead.
        val imageUrl = listOf(
            streamModel.stream_icon,
            streamModel.logo_url,
            streamModel.streamUrl,
            streamModel.cover
        ).firstOrNull { !it.isNullOrEmpty() } ?: ""

        if (imageUrl.isNotEmpty()) {
            loadImage(context, imageUrl, iconView)
            logoView.visibility = View.GONE
        } else {
            logoView.visibility = View.VISIBLE
        }

        // Heart icon visibility
        if (streamType == "favourite") {
            heartIcon.visibility = View.VISIBLE
        } else {
            val isFav = FavouriteStore.getInstance().isFavourite(streamModel, "favourite")
            heartIcon.visibility = if (isFav) View.VISIBLE else View.GONE
        }

        // Click & long-click listeners
        rootView.setOnClickListener(ActionClickListener(streamModel, this))
        rootView.setOnLongClickListener(ActionLongClickListener(streamModel, this))
    }

    fun onItemClick(view: View) {
        val streamModel = model ?: return

        // Branch order matters. A MovieDetailActivity host takes every tap first, then the
        // tv_archive list opens catch-up by stream id, and only after that does the model's own
        // stream type decide.
        when {
            context is MovieDetailActivity -> {
                context.movie = streamModel
                context.loadMovieDetails()
            }

            streamType == "tv_archive" -> {
                val intent = android.content.Intent(context, CatchUpActivity::class.java)
                intent.putExtra("stream_id", streamModel.stream_id)
                context.startActivity(intent)
            }

            else -> {
                when (streamModel.streamType) {
                    "movie" -> {
                        val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                        // M3U logins skip the detail screen and play directly, but only while
                        // AppUtils.isActive() is true and the isActive preference is not false; a
                        // missing preference counts as true. Otherwise the tap does nothing.
                        if (loginType == "xtream code m3u") {
                            if (AppUtils.isActive() && AppPreferences.prefs?.getBoolean("isActive", true) != false) {
                                PlayerLauncher.launch(context, view, streamModel, categoryId, streamType)
                            }
                        } else {
                            val intent = android.content.Intent(context, MovieDetailActivity::class.java)
                            intent.putExtra("type", streamType)
                            intent.putExtra("model", streamModel)
                            context.startActivity(intent)
                        }
                    }

                    "series" -> {
                        val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                        // Same rule as for movies: M3U logins play directly when active, and other
                        // logins open the series detail screen.
                        if (loginType == "xtream code m3u") {
                            if (AppUtils.isActive() && AppPreferences.prefs?.getBoolean("isActive", true) != false) {
                                PlayerLauncher.launch(context, view, streamModel, categoryId, streamType)
                            }
                        } else {
                            val intent = android.content.Intent(context, SeriesDetailActivity::class.java)
                            intent.putExtra("type", streamType)
                            intent.putExtra("model", streamModel)
                            context.startActivity(intent)
                        }
                    }

                    "live", "radio" -> {
                        PlayerLauncher.launch(context, view, streamModel, categoryId, streamType)
                    }

                    else -> {
                        // No action for unknown stream types
                    }
                }
            }
        }
    }

    /** The long-press action under the name the Java click listeners use. */
    fun onItemLongClick(view: View) = showOptionsDialog(view)

    fun showOptionsDialog(view: View) {
        val streamModel = model ?: return

        // Category -3 maps to favourite and -4 to a recent-watch type: a series list in -4 gives
        // recent_watch_series, and any other list type gives recent_watch_movie. Other categories
        // pass the list type through.
        val streamTypeValue = when (categoryId) {
            "-3" -> "favourite"
            "-4" -> {
                if (streamType == "series") "recent_watch_series"
                else "recent_watch_movie"
            }
            else -> streamType
        }

        StreamMenuHelper.showStreamOptionsMenu(context, view, streamModel, streamTypeValue, object : ChannelMenuListener {
            override fun onAddToPlaylist() {
                callback.onStreamClick(streamModel)
            }

            // The heart is updated at once, before the refresh request. Rows in the -3 category
            // are also reported as deleted.
            override fun onFavouriteChanged(isFavourite: Boolean) {
                heartIcon.visibility = if (isFavourite) View.VISIBLE else View.GONE
                callback.onRefreshRequested(0)
                if (categoryId == "-3") {
                    favouriteListener.onStreamDeleted(model)
                }
            }

            override fun onPlaylistRemoved() {
                callback.onRefreshRequested(1)
            }

            // Deletion passes the list type to onListEmpty, and in the -4 category also reports
            // the row's current model.
            override fun onDeleted() {
                callback.onListEmpty(streamType)
                if (categoryId == "-4") {
                    favouriteListener.onStreamDeleted(model)
                }
            }
        })
    }
}
