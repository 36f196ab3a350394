package app.listeners

import app.db.AppPreferences
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import app.ui.CategoryAdapter

/** Category click listener that selects the category and, in small stream view, sets up the category list. */
class StreamCategoryListener(val activity: StreamActivity) : CategoryAdapter.OnCategoryClickListener {
    override fun onCategoryClick(model: CategoryModel) {
        activity.selectCategory(model)
        // A missing preference store or unset key counts as small view, so the category list is
        // set up by default.
        if (AppPreferences.prefs?.getBoolean("isStreamSmallView", true) ?: true) {
            activity.setupCategoryList()
        }
    }
}
