package app.ui2

import app.db.AppPreferences
import app.ui.CategoryAdapter
import com.velbevel.devplayer.models.CategoryModel

/**
 * Forwards a category tap from the [CategoryAdapter] to the
 * [StreamFragment] so it can load the streams of that category.
 *
 * In small-view mode (isStreamSmallView = true) the category list is also
 * rebuilt.
 */
class CategorySelectListener(
    private val fragment: StreamFragment
) : CategoryAdapter.OnCategoryClickListener {

    /**
     * The category is loaded first. Small view then also rebuilds the category list so it shows
     * the new selection. The preference defaults to small view when it is missing.
     */
    override fun onCategoryClick(model: CategoryModel) {
        fragment.setSelectedCategory(model)

        val isSmall = AppPreferences.preferences
            ?.getBoolean("isStreamSmallView", true)
            ?: true

        if (isSmall) fragment.setupCategoryList()
    }
}
