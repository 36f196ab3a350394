/*
 * Shows a screen listing apps that can be added as external players. onCreate builds the view and
 * starts a background load whose result PlayerListObserver receives on the main thread.
 * updateListVisibility then swaps the spinner for either the list or the empty-state layout.
 * Picking an app in AppListAdapter calls onAppSelected, which adds the player only after the user
 * confirms in a dialog.
 */
package com.velbevel.devplayer.activities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogUtils
import app.core.ThemeHelper
import app.db.ExternalPlayerDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.listeners.AddExternalPlayerTask
import app.listeners.BackgroundTask
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.PlayerListObserver
import io.reactivex.schedulers.Schedulers
import app.ui.AppListAdapter
import com.velbevel.vultureplay.R

/**
 * Implementing AppListAdapter.AppSelectListener is what routes a tapped row back into
 * onAppSelected.
 */
class ShowExternalPlayerListActivity : BaseActivity(),
    AppListAdapter.AppSelectListener {

    var installedApps: List<ApplicationInfo>? = null
    var filteredApps: ArrayList<ApplicationInfo>? = null
    /**
     * Stays null until onCreate runs, then holds this same activity.
     */
    var activityContext: Context? = null
    var playerAdapter: ExternalPlayerDatabase? = null

    companion object {
        const val defaultSelection: Int = 0

        /**
         * JvmStatic exposes this as a plain static method to Java callers. The progress bar is
         * always hidden, and exactly one of the list or the no-data layout is shown: true shows
         * the RecyclerView and hides the empty view, false does the reverse. Each lookup is
         * null-safe, so a layout missing one of these views just skips it.
         */
        @JvmStatic
        fun updateListVisibility(
            activity: ShowExternalPlayerListActivity,
            listVisible: Boolean
        ) {
            val progressBar = activity.findViewById<View?>(R.id.include_progress_bar)
            progressBar?.visibility = View.GONE
            if (listVisible) {
                val dataLayout = activity.findViewById<View?>(R.id.includeNoDataLayout)
                dataLayout?.visibility = View.GONE

                val recyclerView = activity.findViewById<RecyclerView?>(R.id.recyclerView)
                recyclerView?.visibility = View.VISIBLE
            } else {
                val dataLayout = activity.findViewById<View?>(R.id.includeNoDataLayout)
                dataLayout?.visibility = View.VISIBLE

                val recyclerView = activity.findViewById<RecyclerView?>(R.id.recyclerView)
                recyclerView?.visibility = View.GONE
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_show_external_player)
        findViewById<TextView?>(R.id.tv_title)?.text =
            getString(R.string.external_player)
        // Set only after setContentView, so code reading it during earlier setup would still see
        // null.
        activityContext = this@ShowExternalPlayerListActivity

        // Loads the player list off the main thread and hands the result to the observer
        BackgroundTask(this).apply {
            // Inside apply, this is the BackgroundTask, which fromCallable runs on the io
            // scheduler. observeOn hands the result to the main thread so the observer can change
            // views.
            Observable.fromCallable(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlayerListObserver(this@ShowExternalPlayerListActivity))
        }
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))
    }

    override fun onResume() {
        super.onResume()
        hideLayouts(findViewById<RelativeLayout?>(R.id.rl_ads), findViewById<RelativeLayout?>(R.id.rl_ads2))
    }

    /**
     * Both values may be null here and are passed on unchanged. The dialog has an empty title, and
     * AddExternalPlayerTask runs only if the user confirms.
     */
    override fun onAppSelected(packageName: String?, label: String?) {
        DialogUtils.showConfirmationDialog(
            this,
            "",
            getString(R.string.are_you_sure_you_want_add_player),
            AddExternalPlayerTask(this, packageName, label)
        )
    }


}
