/*
 * Saves one category's favourite state through FavouriteStore, keyed only by its category id, then
 * has the home fragment reload so its lists show the change.
 */
package app.ui2

import android.content.Context
import app.db.FavouriteStore
import com.velbevel.devplayer.models.CategoryModel
import app.callbacks.ActionCallback

class CategorySaveCallback(
    private val context: Context,
    private val category: CategoryModel,
    private val parent: HomeFragment
) : ActionCallback {
    override fun onAction() {
        FavouriteStore(context).updateCategory(category.categoryId)
        parent.reloadData()
    }
}
