/*
 * Shows an import status screen, refreshes the favourites store, then runs a BackgroundTask on the
 * io scheduler and hands its result to an M3uLoadObserver on the main thread. Through the
 * ChannelTypeSetter hook, setType posts a DispatchTask to the UI thread, so it may be called from
 * a worker thread.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.ChannelTypeSetter
import com.velbevel.vultureplay.R
import app.core.ThemeHelper
import app.db.FavouriteStore
import app.listeners.BackgroundTask
import app.listeners.BaseActivity
import app.listeners.DispatchTask
import app.listeners.M3uLoadObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImportM3uActivity : BaseActivity(), ChannelTypeSetter {
    /**
     * Built when the activity is constructed, with the activity as its argument; onCreate calls
     * refresh on it before the import starts.
     */
    private val importHelper = FavouriteStore(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Let the window draw outside the screen limits
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The window flags are set before super.onCreate and setContentView, so they are in place
        // before any content view is attached.
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import)
        intent.action

        // Show status log, hide EPG view
        findViewById<LinearLayout>(R.id.llStatus)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_EPG)?.visibility = View.GONE

        importHelper.refresh()

        findViewById<TextView>(R.id.tvLoading)?.text = getString(R.string.downloading_file)

        loadBannerAds(findViewById<RelativeLayout>(R.id.rl_ads))
        // Run the import in the background and deliver the result on the main thread
        val m3uPlaylist = BackgroundTask(this)
        // fromCallable defers the task until subscription, so it runs on the io scheduler chosen
        // below and not on the calling thread.
        val obs = Observable.fromCallable(m3uPlaylist)
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(M3uLoadObserver(this@ImportM3uActivity))
    }

    override fun setType(type: String) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it there.
        runOnUiThread(DispatchTask(this, type))
    }
}
