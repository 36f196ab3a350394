/*
 * Shows a detail screen for one stream item passed in through the intent: its name, favourite
 * state, a backdrop image pager, related items from local storage and a remote info request. Taps
 * on its controls lead to playback, download, playlists, favourites, the trailer and back.
 * onCreate must read the intent into movie, type and categoryID before loadMovieDetails runs,
 * because that method uses all three for the related-items query and the info request. A download
 * passes through checkPermissionAndDownload, then either straight to downloadMovie or to a
 * permission request whose answer comes back through onRequestPermissionsResult.
 */
package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.core.AppUtils
import app.core.ApiService
import app.core.PlayerLauncher
import app.core.PlaylistDialogs
import app.core.RetrofitClient
import app.core.StreamMenuHelper
import app.core.ThemeHelper
import app.core.VodInfoCallback
import app.db.AppPreferences
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.listeners.BaseActivity
import app.listeners.DialogClickListener
import app.listeners.FavouriteHeartListener
import app.listeners.FavouriteToggleListener
import app.listeners.MovieDetailCancelListener
import app.listeners.MovieDetailDataListener
import app.listeners.MovieDetailDismissListener
import app.listeners.NoOpListener
import app.listeners.NoOpModelListener
import app.listeners.RecyclerViewUtils
import app.listeners.ToastUtils
import app.pager.CubePageTransformer
import app.ui.ImagePagerAdapter
import app.ui.StreamListAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import com.flaviofaria.kenburnsview.KenBurnsView
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher
import java.io.File
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * The activity registers itself as the click listener for its controls, and onClick dispatches on
 * the view id; a registered id with no branch there, such as the backdrop, does nothing when
 * tapped.
 */
class MovieDetailActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Request code shared by the runtime permission request and by both result callbacks; each
         * callback ignores results that carry any other code.
         */
        private const val CODE_READ_WRITE = 101
    }

    /**
     * Item read from the "model" extra; it stays null when the intent has no extras or no such
     * parcelable, while several later steps dereference it with !!, so they expect it to be
     * supplied.
     */
    var movie: StreamDataModel? = null
    /**
     * Resolved in onCreate: "-3" is kept as given, any other value is replaced by one of the
     * item's own category ids.
     */
    var categoryID: String? = null
    /**
     * Comes from the "type" extra and defaults to "movie"; it selects the category id and is
     * handed to the related-items lookup, the list adapter and the player.
     */
    var type: String = ""
    /**
     * Holds up to 15 items from the local store for the same category, minus the item being shown.
     */
    var relatedMovies: ArrayList<StreamDataModel>? = null
    /**
     * Decides whether a heart tap adds or removes the item; it is read from the store each time
     * loadMovieDetails runs.
     */
    var isFavourite = false
    /**
     * The "Downloads" folder inside the custom folder; downloadMovie sets it only when the custom
     * folder exists or could be created.
     */
    var downloadDir: File? = null
    /**
     * Backing list of the image pager; loadMovieDetails clears and refills it, and
     * scrollToNextImage bounds its page index by its size.
     */
    val imageUrls: ArrayList<String> = ArrayList()
    /**
     * Mirrors whether ll_detail is visible; it starts false because onCreate hides that panel, and
     * name or info taps flip both together.
     */
    var detailVisible = false
    /**
     * Last directory downloadMovie could resolve; it stays empty until a download is attempted,
     * and each later successful candidate overwrites the previous one.
     */
    var saveDirectory =""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because requestWindowFeature must run before any content is added to the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        applyNavigationBarStyle()
        setContentView(R.layout.activity_movie_new_detail)
        // Apply themed shadow drawable to the detail overlay wrapper
        findViewById<RelativeLayout?>(R.id.rl_shadow)?.background = ThemeHelper.getShadowDrawable(this)
        Handler(Looper.getMainLooper())
        intent.action
        val extras = intent.extras
        type = extras?.getString("type") ?: "movie"
        if (intent.extras != null)
            movie = intent.extras!!.getParcelable("model")
        // Example: a "category_id" extra of "-3" survives the next assignment; "5", or a missing
        // extra read as "-1", is replaced by movie.playlistCategoryId when type is "playlist" and
        // by movie.categoryId otherwise, and becomes null when movie is null.
        categoryID = intent.getStringExtra("category_id") ?: "-1"
        categoryID =
            if (categoryID == "-3") categoryID else if (type == "playlist") movie?.playlistCategoryId else movie?.categoryId

        // Runs after the layout is inflated and the intent is read, since it writes into views and
        // uses movie, type and categoryID.
        loadMovieDetails()

        findViewById<RelativeLayout?>(R.id.ll_detail)?.visibility = View.GONE
        findViewById<RelativeLayout?>(R.id.rl_movie_name)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_info)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_add_playlist)?.setOnClickListener(this)

        findViewById<LinearLayout?>(R.id.ll_play)?.setOnClickListener(this)
        findViewById<View?>(R.id.rl_videolayout)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_download)?.setOnClickListener(this)
        findViewById<KenBurnsView?>(R.id.ivBackdrop)?.setOnClickListener(this)

        findViewById<ImageView?>(R.id.iv_play)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_watch_tailler)?.setOnClickListener(this)
        findViewById<View?>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_heart_favourite)?.setOnClickListener(this)
        // Apply themed shadow drawable to the detail overlay wrapper
        findViewById<RelativeLayout?>(R.id.rl_shadow)?.background = ThemeHelper.getShadowDrawable(this)
    }

    /**
     * Each return to the foreground puts focus back on the play button and reloads the ad area.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout?>(R.id.ll_play)?.isFocusable = true
        findViewById<LinearLayout?>(R.id.ll_play)?.requestFocus()
        findViewById<LinearLayout?>(R.id.ll_play)?.requestFocusFromTouch()

        // 🔄 Refresh ads
        loadAds(findViewById<RelativeLayout?>(R.id.rl_ads))

    }

    /**
     * Returning with CODE_READ_WRITE runs the permission check again, which either downloads now
     * or asks for the permissions once more.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_READ_WRITE) {
            checkPermissionAndDownload()
        }
    }

    /**
     * Fills the screen from local data right away and starts the info request, whose result goes
     * to a MovieDetailDataListener; the progress bar shown and inner detail hidden here make up
     * the loading state.
     */
    fun loadMovieDetails() {
        findViewById<ImageView?>(R.id.iv_play)?.isFocusable = true
        findViewById<ImageView?>(R.id.iv_play)?.requestFocus()
        findViewById<ImageView?>(R.id.iv_play)?.requestFocusFromTouch()

        // Set movie name
        findViewById<TextView?>(R.id.tv_movie_name)?.text = movie?.name ?: ""

        // Favourite
        isFavourite = FavouriteStore(this@MovieDetailActivity).isFavourite(movie, "favourite")
        AppUtils.setFavouriteIcon(findViewById<ImageView?>(R.id.iv_favourite_heart), isFavourite)

        // Show loading
        findViewById<ProgressBar?>(R.id.progress)?.visibility = View.VISIBLE
        findViewById<LinearLayout?>(R.id.ll_inner_detail)?.visibility = View.GONE
        findViewById<View?>(R.id.ivBack)?.isFocusable = true
        findViewById<View?>(R.id.ivBack)?.requestFocus()
        findViewById<View?>(R.id.ivBack)?.requestFocusFromTouch()
        findViewById<ProgressBar?>(R.id.progress_relatedVideos)?.visibility = View.VISIBLE
        findViewById<RecyclerView?>(R.id.recyclerView)?.isNestedScrollingEnabled = false
        findViewById<RecyclerView?>(R.id.recyclerView)?.setHasFixedSize(false)


        // Related movies logic: drop the current movie from the list
        relatedMovies =
            FavouriteStore(this).getRelatedItems(categoryID, type, 15, "movie")
        // The isEmpty call and movie!! rely on getRelatedItems returning a list and on movie being
        // set. Only the first entry with the same streamId is removed, so 15 results with one
        // match leave 14.
        if (!relatedMovies!!.isEmpty()) {
            relatedMovies!!.firstOrNull { it.streamId == movie!!.streamId }?.let { relatedMovies?.remove(it) }
        }
        // Checked again after the removal: a category that holds only this item ends up empty here
        // and takes the else branch.
        if (!relatedMovies.isNullOrEmpty()) {

            findViewById<ProgressBar?>(R.id.progress_relatedVideos)?.visibility =
                View.GONE
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
            val no_related_movies: TextView? = findViewById(R.id.tv_no_related_movies_found)
            no_related_movies?.visibility = View.GONE
            findViewById<RecyclerView?>(R.id.recyclerView)?.let {
                RecyclerViewUtils.setLinearLayoutManager(0, false, it)
            }
            findViewById<TextView?>(R.id.tv_related_movies)?.visibility = View.VISIBLE
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
            val adapter = StreamListAdapter(
                relatedMovies!!, this, type, categoryID, false, NoOpModelListener()
            )
            findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
        } else {
            // This local name shadows the relatedMovies field; it hides the whole related section.
            val relatedMovies: RelativeLayout? = findViewById(R.id.ll_relatedVideos)
            relatedMovies?.visibility = View.GONE

            findViewById<TextView?>(R.id.tv_related_movies)?.visibility = View.GONE
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            findViewById<TextView?>(R.id.tv_no_related_movies_found)?.visibility = View.VISIBLE
            findViewById<ProgressBar?>(R.id.progress_relatedVideos)?.visibility = View.GONE
        }

        // Backdrop images
        imageUrls.clear()
        // Only a non-empty icon URL is added, so the pager gets an adapter only when at least one
        // image exists.
        movie?.streamIcon?.takeIf { it.isNotEmpty() }?.let {
            imageUrls.add(it)
            setupImagePager()
        }
        // Fetch movie info (get_vod_info)
        movie?.let { currentMovie ->
            val urlString = LoginPreferences.prefs?.getString("url", "").orEmpty()
            val callback = MovieDetailDataListener(this)
            // An exception while building the client or enqueuing the call is reported to the same
            // listener as a load failure for "movie", the path a failed response would take.
            try {
                val apiService = RetrofitClient.getClient(urlString).create(ApiService::class.java)
                val username = LoginPreferences.prefs?.getString("username", "").orEmpty()
                val password = LoginPreferences.prefs?.getString("password", "").orEmpty()
                val call = apiService.getVodInfo(username, password, "get_vod_info", currentMovie.streamId)
                call?.enqueue(
                    VodInfoCallback(currentMovie, callback, "movie")
                )
            } catch (_: Exception) {
                callback.onLoadFailed("movie")
            }
        }

    }

    /**
     * Below API 23 storage permissions are granted at install time, so the download starts without
     * a runtime check.
     */
    fun checkPermissionAndDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each of the two permissions is checked by its own name; both must be granted.
            if (checkSelfPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                    "android.permission.READ_EXTERNAL_STORAGE"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                downloadMovie()
            } else {
                // The user's answer arrives in onRequestPermissionsResult with CODE_READ_WRITE.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ), CODE_READ_WRITE
                )
            }
        } else downloadMovie()
    }

    fun downloadMovie() {
        // The candidates are tried in order: the public Downloads folder, then "SAMPLE PLAYER" at
        // the storage root, then its "Downloads" child; each one that exists or is created
        // overwrites saveDirectory, so the deepest reachable folder wins.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
        if (dir.exists()) saveDirectory = dir.absolutePath
        val dir2 = File( Environment.getExternalStorageDirectory(), "SAMPLE PLAYER")
        // Example: when "SAMPLE PLAYER" is missing and mkdirs fails, saveDirectory keeps the
        // public Downloads path, or stays empty if that folder did not exist either.
        if (!dir2.exists()) {
            if (dir2.mkdirs()) {
                saveDirectory = dir2.absolutePath
                downloadDir = File(Environment.getExternalStorageDirectory().toString() + "/SAMPLE PLAYER", "Downloads")
                if (!downloadDir!!.exists()) {
                    if (downloadDir!!.mkdirs()) {
                        saveDirectory = downloadDir!!.absolutePath
                    }
                } else saveDirectory = downloadDir!!.absolutePath
            }
        } else {
            // Example: when "SAMPLE PLAYER" exists but its "Downloads" child can neither be found
            // nor created, files go directly into "SAMPLE PLAYER".
            saveDirectory = dir2.absolutePath
            downloadDir = File(Environment.getExternalStorageDirectory().toString() + "/SAMPLE PLAYER", "Downloads")
            if (!downloadDir!!.exists()) {
                if (downloadDir!!.mkdirs()) saveDirectory = downloadDir!!.absolutePath
            } else saveDirectory = downloadDir!!.absolutePath
        }
        val url = PlayerLauncher.getStreamUrl(movie)
        // Any exception from the download service, URI parsing, request setup or the movie!!
        // dereference ends in the error toast, with nothing queued.
        try {
            val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val m = movie!!
            // The file name is the trimmed movie name plus the container extension, e.g.
            // "The Long Winter.mp4".
            val name = (m.name ?: "").trim() + "." + m.containerExtension
            // saveDirectory is an absolute path, so the destination is given as a file URI in it.
            request.setDestinationUri(Uri.fromFile(File(saveDirectory, name)))
            manager.enqueue(request)
        } catch (_: Exception) {
            Toast.makeText(this, "Error : Sorry we can't Download this video", Toast.LENGTH_SHORT).show()
        }
    }
    override fun onClick(v: View) {
        when (v.id) {

            // Playback needs a loaded item and a connection; the "isActive" preference counts as
            // true when missing or when prefs is null.
            R.id.rl_videolayout, R.id.ll_play, R.id.iv_play -> if (movie != null && AppUtils.isConnected()) {
                val isActive = AppPreferences.prefs?.getBoolean("isActive", true) ?: true
                if (isActive) PlayerLauncher.launch(this, findViewById<LinearLayout>(R.id.ll_play), movie!!, categoryID, type)
            }

            // Shows a confirmation dialog; download starts only through its positive button's
            // listener.
            R.id.ll_download -> AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setCancelable(true)
                .setTitle("Download")
                .setMessage("Do you want to download ${movie?.name ?: ""}  movie")
                .setNegativeButton("No", MovieDetailDismissListener.instance)
                .setPositiveButton("yes", DialogClickListener(this, 1))
                .show()

            R.id.ll_add_playlist -> movie?.let { PlaylistDialogs.showAddToPlaylistDialog(this, it, NoOpListener()) }
            R.id.rl_movie_name, R.id.ll_info -> {
                if (!detailVisible) {
                    detailVisible = true
                    findViewById<RelativeLayout?>(R.id.ll_detail)?.visibility = View.VISIBLE
                } else {
                    detailVisible = false
                    findViewById<RelativeLayout?>(R.id.ll_detail)?.visibility = View.GONE
                }
            }

            // The branch is picked by isFavourite; this handler does not change isFavourite itself
            // but leaves that to the listener passed in.
            R.id.ll_heart_favourite -> if (!isFavourite) StreamMenuHelper.addToFavourites(this, movie, FavouriteHeartListener(this))
            else StreamMenuHelper.removeFromFavourites(this, movie, "favourite", FavouriteToggleListener(this))

            // A non-empty trailer link opens YouTubePlayerActivity with it as the
            // "youtube_trailer" extra; a null or empty link shows an error toast.
            R.id.ll_watch_tailler -> {
                val link = movie?.youtubeTrailer
                if (!link.isNullOrEmpty()) {
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", link)
                    startActivity(intent)
                } else ToastUtils.showToast(getString(R.string.no_trailer_error), 3000, 3)
            }


            R.id.ivBack -> onBackPressed()


        }
    }

    override fun onBackPressed() {
        // Resets the screen's toggles before the default back handling runs.
        detailVisible = false
        isFavourite = false
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation is taken from the activity's current resources rather than from newConfig.
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }

    // Handle permission result
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only grantResults[0], the result for the first requested permission, decides whether the
        // download starts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_READ_WRITE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadMovie()
            } else {
                // The dialog appears only when shouldShowRequestPermissionRationale is false for
                // the first permission; when it is true, nothing more is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.isNotEmpty() &&
                    !shouldShowRequestPermissionRationale(permissions[0])
                ) {
                    AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle("Download")
                        .setMessage("Do you want to download ${movie?.name ?: ""}  movie")
                        .setNegativeButton(
                            "cancel",
                            MovieDetailCancelListener.instance
                        )
                        .setPositiveButton("Grant", DialogClickListener(this, 0))
                        .show()
                }
            }
        }
    }

    /**
     * Moves the pager one page forward with animation. Example with 3 images: position 1 moves to
     * page 2, position 2 only logs, and a position beyond the range does nothing.
     */
    fun scrollToNextImage(position: Int) {
        try {
            if (imageUrls.isNotEmpty()) {
                when {
                    position == imageUrls.size - 1 -> {
                        // Last page
                        Log.i("MovieDetailActivity", position.toString())
                    }
                    position + 1 < imageUrls.size -> {
                        findViewById<ViewPager?>(R.id.viewPager)?.setCurrentItem(position + 1, true)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Swaps the loading state for the "no detail" message by hiding both the inner detail and the
     * progress bar.
     */
    fun showNoDetailFound() {
        findViewById<TextView?>(R.id.tv_no_Detail_found)?.visibility =
            View.VISIBLE
        findViewById<LinearLayout?>(R.id.ll_inner_detail)?.visibility =
            View.GONE
        findViewById<ProgressBar?>(R.id.progress)?.visibility = View.GONE
    }


    /**
     * Builds a fresh adapter on every call from imageUrls and the item's icon, sets the cube page
     * transformer and attaches the indicator; exceptions are only printed.
     */
    fun setupImagePager() {
        try {
            findViewById<ViewPager?>(R.id.viewPager)?.apply {
                val transformation = CubePageTransformer()
                adapter = ImagePagerAdapter(
                    this@MovieDetailActivity,
                    imageUrls,
                    movie?.streamIcon
                )
                // The true argument asks ViewPager to draw its pages in reverse order while the
                // transformer runs.
                setPageTransformer(true, transformation)
                this@MovieDetailActivity.findViewById<ScrollingPagerIndicator?>(R.id.indicator)?.let { indicator ->
                    indicator.attachToPager(this, ViewPagerAttacher())
                }
                adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
