/*
 * Feeds a ViewPager one slide per entry of backdropList, each showing the title, a randomly chosen
 * backdrop and the item's favourite state. instantiateItem adds the slide to the pager itself and
 * returns that same view as the page key, which isViewFromObject and destroyItem then compare and
 * remove. The info row goes through onBackdropClick, and the heart and playlist rows go to
 * FavouriteOrSortClickListener and StreamClickListener, both given this adapter.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callbacks.ChannelTypeSetter
import app.core.AppUtils
import app.core.PlayerLauncher
import app.core.ThemeHelper
import app.core.loadImage
import app.db.FavouriteStore
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import com.flaviofaria.kenburnsview.KenBurnsView
import java.util.Random

/**
 * Pager adapter that renders backdrop slides and wires their click actions.
 */
class BackdropPagerAdapter(
    val activity: Activity,
    val backdropList: ArrayList<StreamDataModel>,
    @JvmField val fragment: Fragment,
    val router: ChannelTypeSetter,
) : PagerAdapter() {

    /** The host activity under the name the Java click listeners read. */
    @JvmField val context: Activity = activity

    /**
     * Pages match only by identity with the key returned from instantiateItem; the cast throws if
     * a key is not a RelativeLayout, so the slide layout's root must be one.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj as RelativeLayout

    /**
     * The count reads the list live, so the pager must be told through notifyDataSetChanged after
     * backdropList changes.
     */
    override fun getCount(): Int = backdropList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val model = backdropList[position]
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.viewpagerswipe_layout, container, false)

        val ivVideoImageMotion: KenBurnsView = view.findViewById(R.id.iv_videoimage_motion)
        val tvMovieName = view.findViewById<TextView>(R.id.tv_movie_name)
        val llInfo = view.findViewById<LinearLayout>(R.id.ll_info)
        val llHeartFavourite = view.findViewById<LinearLayout>(R.id.ll_heart_favourite)
        val llAddPlaylist = view.findViewById<LinearLayout>(R.id.ll_add_playlist)
        val ivFavouriteHeart = view.findViewById<ImageView>(R.id.iv_favourite_heart)
        val tvFavourite = view.findViewById<TextView>(R.id.tv_favourite)
        val rlShadow = view.findViewById<RelativeLayout>(R.id.rl_shadow)

        // The safe calls leave untouched any view the layout does not contain; a null title shows
        // as empty text.
        rlShadow?.background = ThemeHelper.getShadowDrawable(activity)
        tvMovieName?.text = model.title ?: ""

        // Pick a random backdrop, falling back to the cover, poster and image
        val backdropUrls = model.backdropUrls
        // With no backdrop list, the first non-empty of cover, poster and image is used, else
        // empty. With backdropUrls "a.jpg,b.jpg", split gives two parts and nextInt(2) picks index
        // 0 or 1, so the picture can differ each time the page is re-created.
        val backdropUrl = if (backdropUrls.isNullOrEmpty()) {
            model.coverImage.takeIf { !it.isNullOrEmpty() }
                ?: model.posterImage.takeIf { !it.isNullOrEmpty() }
                ?: model.imageUrl.takeIf { !it.isNullOrEmpty() } ?: ""
        } else {
            backdropUrls.split(",").let { parts ->
                if (parts.isNotEmpty()) parts[Random().nextInt(parts.size)] else ""
            }
        }

        loadImage(activity, backdropUrl, ivVideoImageMotion)

        llInfo?.setOnClickListener { onBackdropClick(it, model) }

        // The favourite flag is read from the store on every page creation, so a re-created slide
        // reflects changes made while it was off screen.
        val favourite = FavouriteStore(activity).checkFavourite(model, "favourite")
        AppUtils.setFavouriteState(ivFavouriteHeart, favourite)
        llHeartFavourite?.setOnClickListener(
            FavouriteOrSortClickListener(
                this,
                model,
                tvFavourite,
                ivFavouriteHeart,
            )
        )

        // The add-playlist row hands the stream to the host HomeFragment's add-to-playlist dialog.
        llAddPlaylist?.setOnClickListener(StreamClickListener(this, model, 1))

        (container as ViewPager).addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }

    /**
     * Stream types other than "movie" and "series" make the click do nothing. Movies go straight
     * to the player with their container extension; series open SeriesDetailActivity with action
     * "backdrop" and the whole model as an extra.
     */
    fun onBackdropClick(view: View, model: StreamDataModel) {
        when (model.streamType) {
            "movie" -> PlayerLauncher.launch(activity, view, model, model.containerExtension, "movie")
            "series" -> {
                val intent = Intent(activity, SeriesDetailActivity::class.java)
                intent.action = "backdrop"
                intent.putExtra("type", "series")
                intent.putExtra("model", model)
                activity.startActivity(intent)
            }
        }
    }

    /** The backdrop click under the name StreamClickListener uses. */
    fun openStream(view: View, model: StreamDataModel) = onBackdropClick(view, model)
}
