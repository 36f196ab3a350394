/*
 * Lists the external players saved in ExternalPlayerDatabase and shows them in a RecyclerView, or
 * shows the add-player panel when there are none. Before it shows anything, it deletes every saved
 * player whose package is no longer installed. onCreate sets the click listeners and the layout
 * manager once. onResume calls loadPlayers each time, so the list is pruned and rebuilt whenever
 * the screen comes back into view. All view lookups go through findCachedView, which keeps found
 * views in viewCache by id.
 */
package com.velbevel.devplayer.activities

import app.ui.ExternalPlayerAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.vultureplay.R
import app.listeners.BaseActivity
import app.listeners.ExternalPlayerClickListener
import app.listeners.RecyclerViewUtils
import app.core.ThemeHelper
import app.db.ExternalPlayerDatabase

class AddedExternalPlayerActivity : BaseActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Views keyed by resource id, filled lazily by findCachedView; an id whose lookup returns null
     * is never stored, so it is looked up again on the next call.
     */
    var viewCache = mutableMapOf<Int, View>()
    var players = arrayListOf<ExternalPlayerModelClass>()
    var playerDatabase: ExternalPlayerDatabase? = null

    fun openPlayerList() {
        startActivity(Intent(this, ShowExternalPlayerListActivity::class.java))
    }

    /**
     * Hides the progress indicator in both cases, then shows exactly one of the two: the list when
     * hasPlayers is true, the add-player panel otherwise.
     */
    fun setPlayerListVisible(hasPlayers: Boolean) {
        findCachedView<View>(R.id.include_progress_bar)?.visibility = View.GONE

        if (hasPlayers) {
            findCachedView<View>(R.id.ll_add_player)?.let { it as LinearLayout }?.visibility = View.GONE
            findCachedView<View>(R.id.recyclerView)?.let { it as RecyclerView }?.visibility = View.VISIBLE
        } else {
            findCachedView<View>(R.id.ll_add_player)?.let { it as LinearLayout }?.visibility = View.VISIBLE
            findCachedView<View>(R.id.recyclerView)?.let { it as RecyclerView }?.visibility = View.GONE
        }
    }

    /**
     * Works in two passes: it prunes the database while walking the list it has in memory, then
     * reads the database again so the adapter only gets rows that still exist. Example: three
     * saved players, one of them uninstalled; that row is deleted, the second read returns two
     * players, and the list is shown.
     */
    fun loadPlayers() {
        playerDatabase = ExternalPlayerDatabase(this)
        players = playerDatabase!!.getAllPlayers()
        if (players.isNotEmpty()) {
            for (i in players.indices) {
                val playerName = players[i].playerName
                val playerPackageName = players[i].packageName

                // Players whose app is no longer installed are removed
                val isInstalled = try {
                    // The returned info is discarded; the call is made only because it throws
                    // NameNotFoundException when the package is absent.
                    packageManager.getPackageInfo(playerPackageName, PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (!isInstalled) {
                    // Rows are deleted by player name, not by package name.
                    playerDatabase?.deletePlayer(playerName)
                }
            }
        }

        players = arrayListOf()
        players = playerDatabase!!.getAllPlayers()
        if (players.isNotEmpty()) {
            setPlayerListVisible(true)
            // A new adapter is attached on every load and replaces any earlier one.
            findCachedView<View>(R.id.recyclerView)?.let { rv ->
                (rv as RecyclerView).adapter = ExternalPlayerAdapter(this, players, this)
            }
        } else {
            setPlayerListVisible(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_select_external_player)

        // ll_add starts visible and ll_add_player hidden; loadPlayers in onResume then sets the
        // final visibility.
        findCachedView<View>(R.id.ll_add)?.let { it as LinearLayout }?.visibility = View.VISIBLE
        findCachedView<View>(R.id.ll_add_player)?.let { it as LinearLayout }?.visibility = View.GONE

        // Each clickable view gets an ExternalPlayerClickListener with the activity and its own
        // integer, from 0 for ivBack to 3 for iv_add.
        findCachedView<View>(R.id.ivBack)?.let { view ->
            (view as ImageView).setOnClickListener(ExternalPlayerClickListener(this, 0))
        }
        findCachedView<View>(R.id.tv_title)?.let { view ->
            (view as TextView).text = getString(R.string.external_player)
        }

        findCachedView<View>(R.id.ll_add)?.let { view ->
            (view as LinearLayout).setOnClickListener(ExternalPlayerClickListener(this, 1))
        }

        findCachedView<View>(R.id.ll_add_player)?.let { view ->
            (view as LinearLayout).setOnClickListener(ExternalPlayerClickListener(this, 2))
        }

        findCachedView<View>(R.id.iv_add)?.let { view ->
            (view as ImageView).setOnClickListener(ExternalPlayerClickListener(this, 3))
        }
        // The layout manager is set here, before onResume runs loadPlayers and attaches the
        // adapter.
        findCachedView<View>(R.id.recyclerView)?.let { view ->
            RecyclerViewUtils.setLinearLayoutManager(1, false, view as RecyclerView)
        }
    }

    override fun onResume() {
        super.onResume()
        loadPlayers()

        hideLayouts(
            findCachedView(R.id.rl_ads) as RelativeLayout?,
            findCachedView(R.id.rl_ads2) as RelativeLayout?
        )
    }

    /**
     * If findViewById returns null, the non-local return leaves getOrPut without caching anything.
     * The cast to T is unchecked, so a wrong type fails only where the caller uses the result.
     */
    override fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null } as T?
    }
}
