package com.velbevel.ndplayer.activities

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
import app.listeners.RecyclerViewUtils
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.vultureplay.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The media files of one folder, opened from the folder list with the extras "type"
 * ("type_video" or "type_audio"), "folder_path" and "folder_name". BackgroundTask picks the
 * folder's files out of all scanned files and makes them the player's playlist; the list then
 * scrolls to the file played last.
 */
class DetailActivity : BaseActivity() {

    var mediaType: String = "type_video"
    /** The folder's directory with a trailing "/", as the file paths are cut to compare. */
    var folderPath: String = ""
    var folderName: String = ""
    /** Every scanned file of the media type. */
    var allFiles: ArrayList<FileModel>? = null
    /**
     * Read by showFiles only after the background task has finished.
     */
    var folderFiles: ArrayList<FileModel>? = null
    /**
     * Index into folderFiles that the list scrolls to once it is shown. At 0 the list stays at the
     * top.
     */
    var lastPlayedPosition = 0
    var adapter: RecordingListAdapter? = null
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_detail)
        mediaType = intent.getStringExtra("type") ?: "type_video"
        val path = intent.getStringExtra("folder_path") ?: ""
        // The folder list gives the directory without its trailing slash.
        folderPath = if (path.endsWith("/")) path else "$path/"
        folderName = intent.getStringExtra("folder_name") ?: ""
        findCachedView<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))
        findCachedView<TextView>(R.id.tv_title)?.text = folderName
        findCachedView<RecyclerView>(R.id.recyclerView)?.let {
            RecyclerViewUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it)
        }
        loadFiles()
    }

    private fun loadFiles() {
        // The progress bar is hidden only in showFiles. The error path below only prints the stack
        // trace, so after an error the bar stays visible.
        findCachedView<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        loading = Observable.fromCallable<Any>(BackgroundTask(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found -> showFiles(found == true) }, { it.printStackTrace() })
    }

    private fun showFiles(found: Boolean) {
        findCachedView<View>(R.id.include_progress_bar)?.visibility = View.GONE
        val files = folderFiles
        // An empty folder and a failed search look the same: both show the no-data layout and the
        // error image.
        if (found && files != null && files.isNotEmpty()) {
            findCachedView<LinearLayout>(R.id.ll_no_data_found)?.visibility = View.GONE
            adapter = RecordingListAdapter(this, files, null)
            findCachedView<RecyclerView>(R.id.recyclerView)?.let {
                it.visibility = View.VISIBLE
                it.adapter = adapter
                it.scrollToPosition(lastPlayedPosition)
            }
        } else {
            findCachedView<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            findCachedView<LinearLayout>(R.id.ll_no_data_found)?.visibility = View.VISIBLE
            showErrorImage(this, findCachedView(R.id.gifImage))
        }
    }

    override fun onDestroy() {
        // Disposing keeps showFiles from touching the views after the activity has been destroyed.
        loading?.dispose()
        super.onDestroy()
    }
}
