/*
 * Shows the app's update status. onCreate first shows a "no update" state for version "1.0"
 * through UpdateStatusRunnable, then calls checkForUpdate. That method runs UpdateCheckCallable on
 * an RxJava io thread and passes the result, on the main thread, to VersionCheckCallback, built
 * with "1.0" and this activity as its VersionCallback. onUpdateChecked then shows the real status
 * and hides the progress bar that checkForUpdate turned on. onResume refreshes the clock and date
 * text.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.VersionCallback
import com.velbevel.vultureplay.R
import app.listeners.AppUpdateClickListener
import app.listeners.BaseActivity
import app.listeners.UpdateStatusRunnable
import app.core.AppUtils
import app.core.FocusScaleListener
import app.core.ThemeHelper
import helpers.UpdateCheckCallable
import app.core.VersionCheckCallback

class AppUpdateActivity : BaseActivity(), VersionCallback {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    @JvmField var updateAvailable: Boolean = false
    var viewCache = mutableMapOf<Int, View>()

    /**
     * The progress bar is shown before the subscription starts, and only onUpdateChecked hides it
     * again.
     */
    fun checkForUpdate() {
        findCachedView<View>(R.id.progressBar)?.let { it as ProgressBar }?.visibility = View.VISIBLE

        io.reactivex.Observable.fromCallable(UpdateCheckCallable.INSTANCE)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(VersionCheckCallback("1.0", this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_app_update)

        findCachedView<View>(R.id.tv_title)?.let { view ->
            (view as TextView).text = getString(R.string.check_update)
        }
        // setOnClickListener keeps only the last listener set, so ivBack ends up with index 2,
        // which is set below.
        findCachedView<View>(R.id.ivBack)?.let { view ->
            (view as ImageView).setOnClickListener(AppUpdateClickListener(this, 0))
        }
        findCachedView<View>(R.id.btn_negative)?.let { view ->
            (view as Button).text = getString(R.string.back)
        }
        findCachedView<View>(R.id.btn_positive)?.let { view ->
            (view as Button).text = getString(R.string.check_update)
        }

        findCachedView<View>(R.id.btn_positive)?.let { view ->
            (view as Button).setOnClickListener(AppUpdateClickListener(this, 1))
        }
        findCachedView<View>(R.id.ivBack)?.let { view ->
            (view as ImageView).setOnClickListener(AppUpdateClickListener(this, 2))
        }
        findCachedView<View>(R.id.btn_negative)?.let { view ->
            (view as Button).setOnClickListener(AppUpdateClickListener(this, 3))
        }

        // Each FocusScaleListener gets the same button it listens to.
        findCachedView<View>(R.id.btn_positive)?.let { view ->
            (view as Button).setOnFocusChangeListener(
                FocusScaleListener(
                    findCachedView<View>(R.id.btn_positive)?.let { it as Button }!!,
                    this
                )
            )
        }
        findCachedView<View>(R.id.btn_negative)?.let { view ->
            (view as Button).setOnFocusChangeListener(
                FocusScaleListener(
                    findCachedView<View>(R.id.btn_negative)?.let { it as Button }!!,
                    this
                )
            )
        }
        // Sets the starting status (no update, version "1.0") before the asynchronous result
        // arrives.
        runOnUiThread(UpdateStatusRunnable(this, false, "1.0"))
        checkForUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Time and date are read again on each resume, so they stay current after returning to
        // this screen.
        findCachedView<View>(R.id.tv_time)?.let { view ->
            (view as TextView).text = AppUtils.getCurrentTime()
        }
        findCachedView<View>(R.id.tv_date)?.let { view ->
            (view as TextView).text = AppUtils.getCurrentDate()
        }
        hideLayouts(
            findCachedView(R.id.rl_ads) as RelativeLayout?,
            findCachedView(R.id.rl_ads2) as RelativeLayout?
        )
    }

    /**
     * Called with the result of the check. It pushes the result to the status views, then hides
     * the progress bar.
     */
    override fun onUpdateChecked(updateAvailable: Boolean, version: String) {
        runOnUiThread(UpdateStatusRunnable(this, updateAvailable, version))
        findCachedView<View>(R.id.progressBar)?.let { it as ProgressBar }?.visibility = View.GONE
    }

    /**
     * A failed lookup returns null and is not cached; the cast to T is unchecked.
     */
    override fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null } as T?
    }
}
