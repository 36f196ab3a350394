/*
 * Stores a parsed M3U stream list. It groups the streams by category name and by stream type,
 * saves the categories and each non-empty type group through FavouriteStore, marks the login as an
 * M3U login in preferences, then opens the dashboard and closes the import screen. An empty list
 * instead shows a load-failure toast and closes the screen, and errors are only printed.
 */
package app.listeners

import app.core.ToastRunnable as ToastMessageRunnable
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.core.ToastRunnable
import app.db.AppPreferences
import app.db.FavouriteStore
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import java.util.ArrayList
import java.util.HashSet
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Observer for the parsed M3U list: stores it and navigates to DashboardActivity on success. */
class M3uSaveObserver(val activity: ImportM3uActivity) : Observer<Any> {
    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onNext(obj: Any) {
        val modelList = obj as ArrayList<StreamDataModel>
        if (modelList.isNotEmpty()) {
            (activity.findCachedViewById(R.id.tvLoading) as TextView?)?.text = activity.getString(R.string.saving_file)
            val movieModels = ArrayList<StreamDataModel>()
            val seriesModels = ArrayList<StreamDataModel>()
            val liveModels = ArrayList<StreamDataModel>()
            val movieCategories = ArrayList<CategoryModel>()
            // Categories are de-duplicated by name only: the first stream with a given name
            // decides the stored id and type, and a null name is merged into the empty name.
            val movieCategoryNames = HashSet<String>()

            for (model in modelList) {
                val categoryName = model.categoryName ?: ""
                val streamType = model.streamType

                if (!movieCategoryNames.contains(categoryName)) {
                    movieCategoryNames.add(categoryName)
                    val categoryModel = CategoryModel()
                    categoryModel.categoryName = categoryName
                    categoryModel.categoryId = model.categoryId
                    categoryModel.categoryType = streamType
                    movieCategories.add(categoryModel)
                }

                // Only "movie" and "series" get their own groups; any other stream type, including
                // null, is saved as live.
                when (streamType) {
                    "movie" -> movieModels.add(model)
                    "series" -> seriesModels.add(model)
                    else -> liveModels.add(model)
                }
            }

            // Categories of every type are saved under one "xtream code m3u" label, the same value
            // stored as login_type below.
            FavouriteStore(activity).saveCategories(movieCategories, "xtream code m3u", false)
            if (movieModels.isNotEmpty()) FavouriteStore(activity).saveStreams(movieModels, "movie", false)
            if (seriesModels.isNotEmpty()) FavouriteStore(activity).saveStreams(seriesModels, "series", false)
            if (liveModels.isNotEmpty()) FavouriteStore(activity).saveStreams(liveModels, "live", false)

            // Each preference write is applied on its own, so both values are stored before the
            // dashboard opens.
            AppPreferences.editor?.putString("login_type", "xtream code m3u")?.apply()
            AppPreferences.editor?.putBoolean("userLogin", true)?.apply()
            activity.runOnUiThread(ToastRunnable(activity, "Movies, Series and Live updated successfully", 3000))
            activity.startActivity(Intent(activity, DashboardActivity::class.java))
            activity.finish()
        } else {
            activity.runOnUiThread(ToastMessageRunnable(activity as Activity, activity.getString(R.string.unable_load_file)))
            activity.finish()
        }
    }

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }
}
