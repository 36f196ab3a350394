/*
 * Shows the two playlist dialogs for a stream. showAddToPlaylistDialog lists the saved playlists.
 * Tapping one copies that playlist's name and id onto the stream and checks table_playlist_stream
 * for an existing entry for this user and playlist. It inserts the stream only when no entry is
 * found, then dismisses and calls the callback. Its new-playlist controls close it and open
 * showCreatePlaylistDialog with the same stream and callback. That dialog only stores a new
 * playlist category, of the type picked in its spinner, and then calls the callback.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.EmptyAction
import app.db.AppPreferences
import app.db.FavouriteStore
import app.listeners.RecyclerViewUtils
import app.listeners.ToastUtils
import app.ui.PlaylistCategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PlaylistDialogs {
    @JvmStatic
    fun showCreatePlaylistDialog(
        context: Context,
        streamModel: StreamDataModel,
        callBack: EmptyAction?
    ) {
        // Starts as the stream's type and is overwritten by the spinner listener. Whatever value
        // it holds when Create is pressed becomes the new playlist's stream type.
        var categoryType: String? = streamModel.streamType
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.create_new_playlist_alertbox)
        // Without a window the dialog is abandoned before any view is set up or shown.
        if (dialog.window == null) return
        val btn_create = dialog.findViewById<Button>(R.id.btn_create)
        val btn_cancel = dialog.findViewById<Button>(R.id.btn_cancel)

        // Force-unwrapped below, so the layout must contain this spinner.
        val spinner = dialog.findViewById(R.id.spinner) as Spinner?
        val categoryList = ArrayList<String>()
        // This order fixes the indices 0 movie, 1 series, 2 live, which setSelection below and
        // onItemSelected rely on. Reordering these lines must be matched in both places.
        categoryList.add(context.getString(R.string.movies))
        categoryList.add(context.getString(R.string.series))
        categoryList.add(context.getString(R.string.live))

        val adapter =
            ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, categoryList)
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        spinner!!.adapter = adapter
        // Preselects the stream's own type. Any other type leaves the first item, movies,
        // selected.
        when (categoryType) {
            "live" -> spinner.setSelection(2)
            "movie" -> spinner.setSelection(0)
            "series" -> spinner.setSelection(1)
            else -> {
            }
        }

        // remember the stream type picked in the spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Any index outside 0 to 2 falls back to movie.
                categoryType = when (i) {
                    0 -> "movie"
                    1 -> "series"
                    2 -> "live"
                    else -> "movie"
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
        btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        // create playlist edit text
        val et_create_playlist = dialog.findViewById<EditText>(R.id.et_create_playlist)
        btn_create.setOnClickListener {
            val playlist_name = et_create_playlist.text.toString()

            // Only an empty name is refused, so a name made of spaces is accepted. The dialog
            // stays open after the toast.
            if (playlist_name.isEmpty()) {
                val title = context.getString(R.string.is_empty_msg).replace(
                    "####",
                    context.getString(R.string.playlist_name),
                    ignoreCase = true
                )
                ToastUtils.showToast(
                    title,
                    2000,
                    3
                )
            } else {
                val createdDate = Date()
                // The id is the creation time to the second. The kk pattern gives hours 1 to 24,
                // so a playlist made at 00:05:09 gets an id ending in 24:05:09.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault())
                val modelClass = CategoryModel()
                modelClass.categoryName = playlist_name
                modelClass.categoryId = dateFormat.format(createdDate)
                modelClass.categoryType = "playlist"
                modelClass.streamType = categoryType

                FavouriteStore(context).insertCategory(modelClass)
                // hide the soft keyboard after pressing create
                if (context is Activity) {
                    val `in` = context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    `in`.hideSoftInputFromWindow(context.currentFocus?.windowToken, 0)
                }
                // The category is already inserted when the callback runs, so the caller can
                // reload its list.
                dialog.dismiss()
                callBack?.onAction()
            }
        }

        btn_create.onFocusChangeListener = FocusScaleListener(btn_create, context);
        btn_cancel.onFocusChangeListener =FocusScaleListener(btn_cancel, context);
        val window: Window? = dialog.getWindow()
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    }
    

    @JvmStatic
    fun showAddToPlaylistDialog(context: Context, streamModel: StreamDataModel, callBack: EmptyAction?) {
        val dialog = Dialog(context)

        val lp = dialog.window?.attributes
        lp?.windowAnimations = R.style.DialogAnimationBottomToTop

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_playlist_dialog)
        if (dialog.window == null) return


        val recyclerView = dialog.findViewById<RecyclerView?>(R.id.playlist_recyclerView)
        val tvNewPlaylist = dialog.findViewById<TextView?>(R.id.tv_new_playlist)
        val ivCreatePlaylist = dialog.findViewById<ImageView?>(R.id.iv_create_playlist)

        recyclerView?.let { RecyclerViewUtils.setLinearLayoutManager(1, false, it) }

        // Both new-playlist controls open the create dialog with the same stream and callback, and
        // then close this one.
        tvNewPlaylist?.setOnClickListener {
            showCreatePlaylistDialog(context, streamModel, callBack)
            dialog.dismiss()
        }

        ivCreatePlaylist?.setOnClickListener {
            showCreatePlaylistDialog(context, streamModel, callBack)
            dialog.dismiss()
        }

        val favouriteDB = FavouriteStore(context)
        val playlistList= favouriteDB.getCategories("playlist_category",streamModel.streamType,true)

        // Initialize and attach adapter
        val adapter = PlaylistCategoryAdapter(context, playlistList , object : PlaylistCategoryAdapter.OnCategoryClickListener {

            override fun onCategoryClick(category: CategoryModel) {
                // The caller's stream object is changed in place before insertStreams receives it.
                // It then carries the chosen playlist's name and id, and keeps them after the
                // dialog closes.
                streamModel.categoryName = category.categoryName
                streamModel.categoryId =category.categoryId

                val favpref= FavouriteStore(context)

                var cursor: Cursor? = null
                // a failed lookup is treated as already added
                val isAlreadyExistInFav = try {
                    val query: String
                    val key: Any?
                    if (streamModel.streamType == "series") {
                        val loginType = AppPreferences.sharedPreferences?.getString("login_type", "xtream code api")
                            ?: "xtream code api"
                        if (loginType == "xtream code m3u") {
                            query = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=?  LIMIT 1"
                            key = streamModel.streamId
                        } else {
                            query = "SELECT * FROM table_playlist_stream WHERE series_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                            key = streamModel.seriesId
                        }
                    } else {
                        query = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                        key = streamModel.streamId
                    }
                    // A missing userId is looked up as -1.
                    val userId = AppPreferences.sharedPreferences?.getString("userId", "-1") ?: "-1"
                    val readableDatabase = favpref.readableDatabase
                    // Kept on the store so the finally block can close this same database handle.
                    favpref.database = readableDatabase
                    // A null key or category id is sent as the text null, because toString on a
                    // null Kotlin value returns that word.
                    cursor = readableDatabase?.rawQuery(
                        query,
                        arrayOf(key.toString(), userId, category.categoryId.toString())
                    )
                    cursor?.moveToFirst()
                    (cursor?.count ?: 0) > 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    true
                } finally {
                    // Runs on every path, including after an exception, so the cursor and database
                    // are released before the separate FavouriteStore below is created.
                    cursor?.close()
                    favpref.database?.close()
                }
                if (!isAlreadyExistInFav){
                    val addToFavList = ArrayList<StreamDataModel>()
                    addToFavList.add(streamModel)
                    // The success toast appears only when insertStreams returns more than zero. On
                    // zero no toast is shown, yet the dialog still closes and the callback still
                    // runs.
                    if ( FavouriteStore(context).insertStreams(addToFavList, "playlist", false) > 0
                    ) {
                        ToastUtils.showToast(
                            context.getString(R.string.added_to_playlist),
                            2000,
                            1
                        )
                    }
                }else{
                    ToastUtils.showToast(
                        context.getString(R.string.already_added),
                        3000,
                        3
                    )
                }
                dialog.dismiss()
                callBack?.onAction()
            }

        })
        recyclerView?.adapter = adapter



        val window: Window? = dialog.getWindow()
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    }


}
