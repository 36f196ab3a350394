/*
 * Builds the live category list from the repository and adds two synthetic entries, uncategorised
 * with id "-2" and favourites with id "-3". Each is added only when its preference does not hide
 * it and queryDelegate returns true for it.
 */
package viewmodels

import app.db.AppPreferences
import com.velbevel.devplayer.models.CategoryModel

suspend fun StreamCatViewModel.getLiveChannelCategory(
    unCategoryTitle: String,
    favouriteTitle: String
) {
    val categoryModels = repository.loadCategories("live", "live")
    val hideUnCategory: Boolean =
        AppPreferences.preferences?.getBoolean("hideUnCategoryLiveEnable", false) ?: false

    if (!hideUnCategory) {
        if (repository.queryDelegate("-2", "live", "live")) {
            val category = CategoryModel()
            category.categoryName = unCategoryTitle
            category.categoryId = "-2"
            categoryModels.add(category)
        }
    }

    val hideFavourite = AppPreferences.preferences?.getBoolean("hideFavLive", false) ?: false
    if (!hideFavourite) {
        if (repository.queryDelegate("-3", "favourite", "live")) {
            val category = CategoryModel()
            category.categoryName = favouriteTitle
            category.categoryId = "-3"
            // Index 0 puts favourites first while uncategorised was appended last, so [A, B]
            // becomes [favourites, A, B, uncategorised].
            categoryModels.add(0, category)
        }
    }
    categories.value = categoryModels
}
