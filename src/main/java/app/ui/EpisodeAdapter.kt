/*
 * Binds a series' episodes into rows showing title, duration, release date, plot and an image, and
 * hides each field whose value is empty. The image is the episode's own URL when it passes two URL
 * checks. Otherwise it is a random entry from trailerUrls, or an empty string when there are none.
 * A tap on any of three row views calls playEpisode, which either starts PlayerLauncher directly
 * or, off TV with a connected cast session, offers a cast menu. showPlayerMenu builds a popup of
 * cast and external-player entries. Both paths do nothing unless AppUtils.isCastAvailable() holds
 * and the "isActive" preference is true or unset.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.CastMenuItemListener
import app.core.ExternalPlayerMenuListener2
import app.core.PlayerLauncher
import app.core.loadImage
import app.core.StreamMenuHelper.populateExternalPlayerMenu
import app.db.AppPreferences
import app.db.ExternalPlayerDatabase
import kotlin.jvm.internal.Ref
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import java.net.MalformedURLException
import java.util.Random

class EpisodeAdapter(
    var episodes: ArrayList<EpisodeSeasonModel>,
    val context: Context,
    var trailerUrls: ArrayList<String>?,
    var streamData: StreamDataModel?
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    override fun getItemCount(): Int = episodes.size

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodes[position]


        // Title
        val title = episode.title
        if (!title.isNullOrEmpty()) {
            holder.title.visibility = View.VISIBLE
            holder.title.text = title
        } else {
            holder.title.visibility = View.GONE
        }


        // Duration
        val duration = episode.duration
        if (!duration.isNullOrEmpty()) {
            holder.duration.visibility = View.VISIBLE
            // On TV only the bare duration value is shown. Elsewhere it is prefixed with the
            // localized duration label.
            if (AppUtils.isTv(context)){
                holder.duration.text = duration.toString()
            }else {
                holder.duration.text = context.getString(R.string.duration) + " $duration"
            }
        } else {
            holder.duration.visibility = View.GONE
        }


        // Release date
        val releaseDate = episode.releaseDate
        if (!releaseDate.isNullOrEmpty()) {
            holder.releaseDate.visibility = View.VISIBLE
            holder.releaseDate.text = context.getString(R.string.release_date) + " $releaseDate"
        } else {
            holder.releaseDate.visibility = View.GONE
        }


        // Image
        val imagePath = episode.imageUrl
        val trailers = trailerUrls
        var validUrl = false
        // A path counts as valid only when it passes URLUtil.isValidUrl and also fully matches
        // Patterns.WEB_URL. Any exception thrown here leaves it invalid.
        if (!imagePath.isNullOrEmpty()) {
            try {
                val isValid = URLUtil.isValidUrl(imagePath)
                if (isValid && Patterns.WEB_URL.matcher(imagePath).matches()) validUrl = true
            } catch (e: MalformedURLException) {
                validUrl = false
            } catch (e: Exception) {
                e.printStackTrace()
                validUrl = false
            }
        }


        // For example, an image path of "poster" with three trailer URLs fails the checks, so
        // Random picks index 0, 1 or 2. With null or empty trailerUrls, loadImage receives "".
        val selectedImage: String? = when {
            validUrl -> imagePath
            trailers.isNullOrEmpty() -> ""
            else -> {
                val tIndex = Random().nextInt(trailers.size)
                trailers[tIndex]
            }
        }


        loadImage(context, selectedImage, holder.image)


        // Click listener
        val clickListener = View.OnClickListener { playEpisode(it, episode) }
        holder.rlOuter.setOnClickListener(clickListener)
        holder.llOneOuter.setOnClickListener(clickListener)
        holder.rlPlay.setOnClickListener(clickListener)


        // Long-click listener
        holder.rlPlay.setOnLongClickListener(
            MultiActionLongClickListener(this@EpisodeAdapter, holder, episode, 0)
        )
        holder.llOneOuter.setOnLongClickListener(
            MultiActionLongClickListener(this@EpisodeAdapter, holder, episode, 1)
        )
        holder.rlOuter.setOnLongClickListener(
            MultiActionLongClickListener(this@EpisodeAdapter, holder, episode, 2)
        )


        // Plot
        val plot = episode.plot
        // A plot of "N/A" in any letter case is treated as no plot.
        if (!plot.isNullOrEmpty() && !plot.equals("N/A", ignoreCase = true)) {
            // Both views are made visible because a recycled row may have had them hidden by an
            // earlier bind.
            holder.llPlot.visibility = View.VISIBLE
            holder.plot.visibility = View.VISIBLE
            holder.plot.text = plot
        } else {
            holder.plot.visibility = View.GONE
            // The empty-plot path hides llPlot; the plot path shows it again.
            holder.llPlot.visibility = View.GONE
        }
    }

    /** The episode click under the name EpisodeClickListener uses. */
    fun onEpisodeClick(view: View, episode: EpisodeSeasonModel) = playEpisode(view, episode)

    fun playEpisode(view: View, episode: EpisodeSeasonModel) {


            if (AppUtils.isCastAvailable()) {

                // A null preferences object and a missing key both count as true here.
                if (AppPreferences.preferences?.getBoolean("isActive", true) ?: true) {
                    if (AppUtils.isTv(context)) {
                        PlayerLauncher.launch(context, episode, episodes, streamData)
                    } else {
                        try {

                        // CastContext.getSharedInstance can throw when cast services are
                        // unavailable. The catch below then falls back to PlayerLauncher.launch,
                        // so playback still starts.
                        val castSession: CastSession? = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                        if (castSession != null && castSession.isConnected) {
                            // The poster is null when trailerUrls is null, "" when it is empty,
                            // and otherwise a random entry.
                            val selectedPoster: String? = trailerUrls?.let { p_list ->
                                if (p_list.isEmpty()) {
                                    ""
                                } else {
                                    val randomIndex = Random().nextInt(p_list.size)
                                    p_list[randomIndex]
                                }
                            }
                            // Cast available – show popup menu
                            val popup = PopupMenu(context, view)
                            popup.inflate(R.menu.menu_play_cast)
                            popup.setOnMenuItemClickListener(
                                CastMenuItemListener(context, episode, episodes, castSession, selectedPoster))
                            popup.show()
                        } else {
                            PlayerLauncher.launch(context, episode, episodes, streamData)
                        }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("df", "" + e)
                            PlayerLauncher.launch(context, episode, episodes, streamData)
                        }
                    }
                }

            }

    }

    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val duration: TextView = itemView.findViewById(R.id.tv_episode_duration)
        val plot: TextView = itemView.findViewById(R.id.tv_plot)
        val releaseDate: TextView = itemView.findViewById(R.id.tv_episode_release_date)
        val image: ImageView = itemView.findViewById(R.id.img)
        val rlOuter: RelativeLayout = itemView.findViewById(R.id.rl_outer)
        val llPlot: LinearLayout = itemView.findViewById(R.id.ll_plot)
        val llOneOuter: LinearLayout = itemView.findViewById(R.id.ll_one_outer)
        val rlPlay: RelativeLayout = itemView.findViewById(R.id.rl_play)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_episode_view_adapter, parent, false)
        return EpisodeViewHolder(view)
    }

    fun showPlayerMenu(holder: EpisodeViewHolder, episode: EpisodeSeasonModel) {
        // Unlike playEpisode, a null trailerUrls gives "" here, because isNullOrEmpty covers both
        // cases.
        val poster: String? = if (trailerUrls.isNullOrEmpty()) "" else trailerUrls?.let { list -> list[Random().nextInt(list.size)] }

        if (AppUtils.isCastAvailable()) {

            if (AppPreferences.preferences?.getBoolean("isActive", true) ?: true) {

                val popup = PopupMenu(context, holder.llOneOuter)
                popup.inflate(R.menu.menu_only_vls_mx)

                // The holder passes the session to ExternalPlayerMenuListener2. It stays null when
                // getting the cast context throws, and it holds a session only when one exists.
                val castSessionHolder = Ref.ObjectRef<Session?>()
                // Count visible menu items
                var visibleCount = 0
                var hasCastSession = false

                try {
                    if ("series" == "recent_watch_series") {
                        visibleCount++ // cast episode item counts as visible
                        val casteEpisodesItem = popup.menu.getItem(3)
                        casteEpisodesItem.setVisible(true)
                    }

                    // Obtaining the cast context may fail if cast services are missing/not initialized.
                    val castContext = CastContext.getSharedInstance(context)
                    val castSession = castContext.sessionManager.currentCastSession
                    castSessionHolder.element = castSession
                    // visibleCount counts groups of entries rather than single menu items: cast
                    // counts as one, and the external players count as one.
                    hasCastSession =  castSession != null && castSession.isConnected
                    if (hasCastSession) visibleCount++
                    popup.menu.getItem(2).setVisible(hasCastSession)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Don't let this exception crash the app.
                }

                // Get external players
                val epDb = ExternalPlayerDatabase(context)
                val players = epDb.getExternalPlayers()
                // Populate external player menu items
                if (!players.isEmpty()) {
                    visibleCount++
                    populateExternalPlayerMenu(popup, players)
                }

                popup.setOnMenuItemClickListener(ExternalPlayerMenuListener2(

                    players, context, episode, popup, castSessionHolder, poster,null))
                // The popup appears only when a connected cast session or at least one external
                // player was found. Otherwise the long press shows nothing.
                if (visibleCount > 0) popup.show()
            }

        }

    }

}
