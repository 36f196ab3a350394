/*
 * Loads the recording list off the main thread and shows it. onCreate sets up the views, then
 * calls refreshData. refreshData runs BackgroundTask on the io scheduler and hands its result to
 * showRecordings on the main thread. showRecordings then shows either the list or the empty view.
 * The task fills recordings before its result arrives, and loading holds the one running read so
 * it can be cancelled.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeHelper
import app.core.showErrorImage
import app.files.RecordingListAdapter
import app.listeners.BackgroundTask
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.RecordingItemListener
import app.listeners.RecyclerViewUtils
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.vultureplay.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The recordings (.ts files of the recording folder): tap to play one in the local file player,
 * or open its options to delete, share or see its details.
 */
class RecordingActivity : BaseActivity() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /** Filled by BackgroundTask from the recording folder; the player's video playlist shares it. */
    var recordings: ArrayList<FileModel>? = null
    var adapter: RecordingListAdapter? = null
    /**
     * Disposed before each new read and in onDestroy, so an older read cannot overwrite a newer
     * one and no result reaches the views after the screen is gone.
     */
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_recording)
        findCachedView<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))
        findCachedView<TextView>(R.id.tv_title)?.text = getString(R.string.recording)
        findCachedView<RecyclerView>(R.id.recyclerView)?.let {
            RecyclerViewUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it)
        }
        // Runs after the layout manager is set, so a fast result finds the list ready to take an
        // adapter.
        refreshData()
    }

    /** Reads the recording folder again in the background and shows the list or the empty view. */
    fun refreshData() {
        // Cancels a read still in progress, so its result never reaches showRecordings.
        loading?.dispose()
        findCachedView<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        // Only a Boolean true counts as found; any other value leads to the empty view. On error
        // the stack trace is printed and the progress bar stays visible.
        loading = Observable.fromCallable<Any>(BackgroundTask(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found -> showRecordings(found == true) }, { it.printStackTrace() })
    }

    private fun showRecordings(found: Boolean) {
        findCachedView<View>(R.id.include_progress_bar)?.visibility = View.GONE
        val list = recordings
        // Both checks are needed: a read that reports found but leaves recordings empty still gets
        // the empty view.
        if (found && list != null && list.isNotEmpty()) {
            findCachedView<LinearLayout>(R.id.ll_no_data_found)?.visibility = View.GONE
            findCachedView<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
            // A new adapter is built on each refresh over the current recordings list.
            adapter = RecordingListAdapter(this, list, RecordingItemListener(this))
            findCachedView<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        } else {
            findCachedView<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            findCachedView<LinearLayout>(R.id.ll_no_data_found)?.visibility = View.VISIBLE
            showErrorImage(this, findCachedView(R.id.gifImage))
        }
    }

    /**
     * Dispose first, so a pending result is dropped before the activity tears down.
     */
    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
