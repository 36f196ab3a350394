/*
 * Lists six delete actions, covering watch history and favourites for movies, series and live
 * streams, and asks for confirmation before one is carried out. onCreate builds the ClearItem rows
 * with createItem and gives them to a DeleteAdapter, passing this activity as its
 * ClearItemListener. deleteItem, the listener method, opens a confirmation dialog whose action is
 * a ClearCacheTask carrying the chosen item.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ClearCacheTask
import app.listeners.ClickHandler
import app.listeners.RecyclerViewUtils
import app.repository.StreamRepository
import app.ui.DeleteAdapter
import com.velbevel.vultureplay.R
import app.factory.ViewModelFactory
import app.callbacks.ClearItemListener
import app.models.ClearItem
import viewmodels.StreamCatViewModel

class ClearActivity : BaseActivity(), ClearItemListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_clear)
        val streamRepository = StreamRepository()
        val streamCatViewModelFactory = ViewModelFactory(streamRepository)
        val streamCatViewModel = ViewModelProvider(this, streamCatViewModelFactory)[StreamCatViewModel::class.java]
        (findViewById<android.view.View>(R.id.tv_title) as TextView?)?.text = getString(R.string.delete)
        (findViewById<android.view.View>(R.id.ivBack) as ImageView?)?.setOnClickListener(
            ClickHandler(this))
        (findViewById<android.view.View>(R.id.textDeleteFav) as TextView?)?.setText(
            getString(R.string.delete) + " " + getString(
                R.string.favorites))
        findViewById<RecyclerView>(R.id.recyclerView)?.let { RecyclerViewUtils.setLinearLayoutManager(1, false, it) }

        // Types 1 to 3 are the watch-history rows and 4 to 6 the favourite rows. Each name appears
        // twice, for example movie at 1 and 4, so only the type number tells the two kinds apart.
        val clearList: ArrayList<ClearItem> = ArrayList<ClearItem>()
        clearList.add(createItem(1, "movie", getString(R.string.delete_movie_watch)))
        clearList.add(createItem(2, "series", getString(R.string.delete_series_watch)))
        clearList.add(createItem(3, "live", getString(R.string.delete_live_watch)))
        clearList.add(createItem(4, "movie", getString(R.string.delete_movie_fav)))
        clearList.add(createItem(5, "series", getString(R.string.delete_series_fav)))
        clearList.add(createItem(6, "live", getString(R.string.delete_live_fav)))

        val clearAdapter = DeleteAdapter(this, clearList, this )
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = clearAdapter
    }
    /**
     * Fills a new ClearItem: type is the row number, name is the content kind and title is the
     * label shown to the user.
     */
    fun createItem(type: Int, name: String, title: String): ClearItem {
        return ClearItem().apply {
            this.type = type
            this.name = name
            this.title = title
        }
    }
    override fun deleteItem(clear: ClearItem) {
        // Nothing is cleared here directly: the dialog gets an empty title, a null argument and
        // the ClearCacheTask holding the item and this activity.
        DialogUtils.showConfirmationDialog(this, "", null, ClearCacheTask(clear, this))
    }
    override fun onResume() {
        super.onResume()
        // Ads are set up in both ad containers on every resume.
        showAds(findViewById<RelativeLayout>(R.id.rl_ads),findViewById<RelativeLayout>(R.id.rl_ads2))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
