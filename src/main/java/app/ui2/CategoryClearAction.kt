package app.ui2

import android.content.Context
import app.db.FavouriteStore
import app.callbacks.ActionCallback
import com.velbevel.devplayer.models.CategoryModel

/**
 * ActionCallback that removes the category from the favourite store and then
 * reloads the owner's category list.
 */
class CategoryClearAction(
    private val context:  Context,
    private val category: CategoryModel,
    private val owner:    CategoryFragment
) : ActionCallback {
    /**
     * The favourite is removed before the reload so the refreshed list no longer contains the
     * category.
     */
    override fun onAction() {
        FavouriteStore(context).removeFavourite(category.categoryId)
        owner.loadCategories()
    }
}
