/*
 * Lists the folders that hold the device's videos or audio files, as a list or a grid, with
 * pull-to-refresh, search and sort controls. onCreate picks the mode string from saved state or
 * arguments. Each onResume or refresh calls loadFolders, which runs a background task off the main
 * thread and then, on the main thread, shows either the recycler view or an empty view depending
 * on the Boolean it emits. scanFolders, which returns such a Boolean, reads media paths, groups
 * them by parent directory and, for audio, also publishes the song list through AudioFilesHolder.
 * Every view lookup goes through findCachedView, whose cache is emptied when the view is
 * destroyed.
 */
package app.folder

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.files.FilterableAdapter

import app.data.AudioFilesHolder

import app.core.showErrorImage

import app.listeners.BackgroundTask
import app.listeners.CallbackAdapter as FolderRefreshListener
import app.listeners.RecyclerViewUtils

import app.prefs.AppPrefs

import app.utils.ActivityUtils

import app.widget.RecyclerViewSetup

import com.velbevel.ndplayer.models.FileModel
import com.velbevel.ndplayer.models.FolderModel
import com.velbevel.vultureplay.R

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class FolderFragment : Fragment() {

    /**
     * One entry per distinct parent directory, in the order each first appears in the scanned
     * paths. scanFolders replaces it only when paths were found, so an empty scan leaves the
     * previous list in place.
     */
    var folders: ArrayList<FolderModel>? = null
    /**
     * Rebuilt on every successful load; closeSearch filters through it, so it stays null until the
     * first load finds folders.
     */
    var adapter: FilterableAdapter? = null

    /**
     * "type_video" selects video scanning; any other value takes the audio branch in scanFolders.
     */
    var type = "type_video"

    /**
     * Maps a view id to its found view, so repeated casts in this class do not search the
     * hierarchy again.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        // Holds the fragment most recently built by newInstance.
        @JvmField
        var current: FolderFragment? = null

        @JvmStatic
        fun newInstance(type: String): FolderFragment {
            current = FolderFragment()
            val args = Bundle()
            // An empty type stores nothing, so onCreate falls back to "type_video".
            if (type.isNotEmpty())
                args.putString("type", type)
            current?.arguments = args
            return current!!
        }
    }

    /**
     * Sets the title from the mode and wires the refresh and toolbar listeners. Each
     * FolderClickListener gets this fragment and its own index from 0 to 6. Views cast without '?'
     * must exist in fragment_folders, or the cast throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (findCachedView(R.id.tv_title) as android.widget.TextView?)?.setText(getString(if (type == "type_video") R.string.videos else R.string.audio))
        (findCachedView(R.id.swipeRefreshLayout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout?)?.setOnRefreshListener(FolderRefreshListener(this))
        updateViewToggle()
        (findCachedView(R.id.iv_list_view) as android.widget.ImageView).setOnClickListener(FolderClickListener(this, 0))
        (findCachedView(R.id.iv_grid_view) as android.widget.ImageView).setOnClickListener(FolderClickListener(this, 1))
        (findCachedView(R.id.iv_search_cancel) as android.widget.ImageView).setOnClickListener(FolderClickListener(this, 2))
        (findCachedView(R.id.ivBack) as android.widget.ImageView).setOnClickListener(FolderClickListener(this, 3))
        (findCachedView(R.id.iv_search) as android.widget.ImageView).setOnClickListener(FolderClickListener(this, 4))
        (findCachedView(R.id.iv_sort) as android.widget.ImageView).setOnClickListener(FolderClickListener(this, 5))
        (findCachedView(R.id.ivBack) as android.widget.ImageView?)?.setOnClickListener(FolderClickListener(this, 6))
        (findCachedView(R.id.et_search) as android.widget.EditText?)?.addTextChangedListener(SearchTextWatcher(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("type", type)

    }

    /**
     * Saved state wins over arguments, so a recreated fragment keeps the mode it was showing. Both
     * sources default to "type_video" when the key is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = if (savedInstanceState != null) {
            savedInstanceState.getString("type") ?: "type_video"
        } else {
            arguments?.getString("type") ?: "type_video"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_folders, container, false)
        return view
    }

    /**
     * Clears the cache because its views belong to the destroyed hierarchy. Without this, lookups
     * after the view is recreated would return detached views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        loadFolders()
    }

    /**
     * Returns from search mode: shows the normal app bar, hides the search bar, filters the
     * adapter with an empty query and empties the search field.
     */
    fun closeSearch() {
        (findCachedView(R.id.rl_appbar) as android.widget.RelativeLayout?)?.visibility = View.VISIBLE
        (findCachedView(R.id.rl_search_appbar) as android.widget.RelativeLayout?)?.visibility = View.GONE
        adapter?.filter("", findCachedView(R.id.ll_no_data_found) as android.widget.LinearLayout)
        (findCachedView(R.id.et_search) as android.widget.EditText?)?.setText("")
    }

    /**
     * The preference value 0 means list layout, as loadFolders also reads it. In that case only
     * the grid icon is shown, so the user can switch to the other layout. A missing preference
     * store counts as 0.
     */
    fun updateViewToggle() {
        (findCachedView(R.id.ll_toolbar_option) as android.widget.LinearLayout?)?.visibility = View.VISIBLE
        if ((AppPrefs.preferences?.getInt("folderviewtype", 0) ?: 0) == 0) {
            (findCachedView(R.id.iv_grid_view) as android.widget.ImageView?)?.visibility = View.VISIBLE
            (findCachedView(R.id.iv_list_view) as android.widget.ImageView?)?.visibility = View.GONE
        } else {
            (findCachedView(R.id.iv_grid_view) as android.widget.ImageView?)?.visibility = View.GONE
            (findCachedView(R.id.iv_list_view) as android.widget.ImageView?)?.visibility = View.VISIBLE
        }
    }

    /** The pull-to-refresh reload (FolderRefreshListener). */
    fun refresh() = loadFolders()

    fun loadFolders() {
        // Only onNext, onError and onComplete are moved to the main thread by observeOn.
        // onSubscribe runs on the caller's thread, which is the main thread when called from
        // onResume or refresh.
        Observable.fromCallable(BackgroundTask(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    // Shows the progress view and hides both result views before the background
                    // work starts.
                    override fun onSubscribe(d: Disposable) {
                        (findCachedView(R.id.ll_progress) as android.widget.LinearLayout?)?.visibility = View.VISIBLE
                        (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.visibility = View.GONE
                        (findCachedView(R.id.ll_no_data_found) as android.widget.LinearLayout?)?.visibility = View.GONE
                    }

                    // Only logs the error; onComplete is not called after an error.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(value: Any) {
                        // The emitted value must be a Boolean, or this cast throws.
                        val isPresent = value as Boolean

                        if (isPresent) {
                            (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.visibility = View.VISIBLE
                            (findCachedView(R.id.ll_no_data_found) as android.widget.LinearLayout?)?.visibility = View.GONE
                        } else {
                            (findCachedView(R.id.ll_no_data_found) as android.widget.LinearLayout?)?.visibility = View.VISIBLE
                            showErrorImage(context, findCachedView(R.id.gifImage) as android.widget.ImageView?)
                            (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.visibility = View.GONE
                        }

                        // The layout manager and adapter are set only when folders were found. An
                        // empty result leaves whatever the recycler view held before.
                        if (isPresent) {
                            context?.let { context ->
                                if ((AppPrefs.preferences?.getInt("folderviewtype", 0) ?: 0) == 0) {
                                    (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.let { RecyclerViewUtils.setLinearLayoutManager(LinearLayout.VERTICAL, false, it) }
                                } else {
                                    // Grid columns come from the screen width in dp divided by
                                    // 180, plus one. For example, 1080 px at density 3 gives 360
                                    // dp, 360 / 180 = 2, so 3 columns. Any screen narrower than
                                    // 180 dp still gets 1 column.
                                    val displayMetrics = context.resources.displayMetrics
                                    val dpWidth = displayMetrics.widthPixels / displayMetrics.density
                                    val scalingFactor = 180
                                    val columns = (dpWidth / scalingFactor).toInt()
                                    (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.layoutManager = GridLayoutManager(context, columns + 1)
                                }
                                (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.let { recyclerView -> RecyclerViewSetup.configure(recyclerView, 1) }
                                // A fresh adapter over the current folders list and mode replaces
                                // any earlier one.
                                adapter = FilterableAdapter(context, folders, type)
                                (findCachedView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?)?.adapter = adapter
                            }
                        }
                    }

                    override fun onComplete() {
                        // The spinner is only active for a pull-to-refresh, so the toast appears
                        // for a user refresh and not for the load started by onResume.
                        if (findCachedView(R.id.swipeRefreshLayout) != null && (findCachedView(R.id.swipeRefreshLayout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout?)?.isRefreshing == true) {
                            (findCachedView(R.id.swipeRefreshLayout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout?)?.setRefreshing(false)
                            Toast.makeText(context, getString(R.string.refreshed_video_sucessfully), Toast.LENGTH_SHORT).show()
                        }
                        (findCachedView(R.id.ll_progress) as android.widget.LinearLayout?)?.visibility = View.GONE
                    }
                })
    }

    /**
     * Returns null when the fragment has no view yet or the id is absent. Misses are not cached,
     * so a later call retries the lookup.
     */
    fun findCachedView(resourceId: Int): View? {
        var view = viewCache[resourceId]
        if (view == null) {
            view = this.view?.findViewById<View>(resourceId) ?: return null
            viewCache[resourceId] = view
        }
        return view
    }


    /**
     * Returns true only when at least one folder was built. It returns false when the fragment is
     * detached, there is no activity, no paths were found, or counting throws.
     */
    fun scanFolders(): Boolean {
        if (!isAdded) {
            return false
        }

        val context = activity ?: return false
        val paths: ArrayList<String>?
        if (type == "type_video") {
            // The list comes from ActivityUtils, which may return null; null is treated like an
            // empty list further down.
            paths = ActivityUtils.getVideoPaths(context)
        } else {
            val songs= ArrayList<FileModel>()
            val musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID)

            // Keeps only MediaStore rows flagged as music. The cursor indices 0 to 3 used below
            // follow the projection order: DATA, DISPLAY_NAME, DURATION, _ID.
            val selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"
            val cursor: Cursor? = context.contentResolver.query(musicUri, projection, selection, null, null)
            paths = ArrayList()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val file = File(cursor.getString(0))
                    // File.length() is 0 for missing or empty files, so those rows are dropped
                    // from both the song list and the paths.
                    if (file.length() > 0) {
                        val fileModel = FileModel()
                        fileModel.path = cursor.getString(0)
                        fileModel.file = File(cursor.getString(0))
                        fileModel.title = cursor.getString(1) ?: ""
                        fileModel.duration = cursor.getString(2) ?: ""
                        fileModel.setId(cursor.getString(3))
                        fileModel.type = "type_audio"
                        songs.add(fileModel)

                        paths.add(cursor.getString(0))
                    }
                }
                cursor.close()
            }
            // The holder is created on first use and its files are replaced on every audio scan,
            // even with an empty list.
            if (AudioFilesHolder.instance == null) {
                AudioFilesHolder.instance = AudioFilesHolder()
            }
            AudioFilesHolder.instance?.files = songs
        }

        var fl = false
        if (paths?.isNotEmpty() == true) {
            val folderSet = HashSet<String>()
            folders = ArrayList()
            for (f: String in paths) {
                // Parent directory path and its last segment as the folder name
                val idx = f.lastIndexOf("/")
                // Example: for "/storage/emulated/0/Movies/a.mp4", idx points at the slash before
                // "a.mp4" and idx1 at the one before "Movies". That gives folder
                // "/storage/emulated/0/Movies" and name "Movies".
                val idx1 = f.lastIndexOf("/", idx - 1)
                val folder = f.substring(0, idx)
                val folder_name = f.substring(idx1 + 1, idx)
                // The set makes each parent directory produce only one FolderModel, however many
                // files it holds.
                if (!folderSet.contains(folder)) {
                    folderSet.add(folder)
                    val folderModel = FolderModel()
                    folderModel.path = folder
                    folderModel.name = folder_name
                    try {
                        var countVideos = 0
                        // Counts every path whose parent equals this folder. This rescans the
                        // whole list for each new folder, so the cost grows with the number of
                        // paths times the number of folders.
                        for (s in paths) {
                            val m = s.substring(0, s.lastIndexOf("/"))
                            if (m == folder) countVideos++
                        }
                        folderModel.fileCount = countVideos

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception while counting ends the scan with false. Folders already
                        // added stay in the list.
                        return false
                    }
                    folderModel.type = type
                    folders?.add(folderModel)
                }
            }
            fl = folders?.isNotEmpty() ?: false
        }
        return fl
    }

}
