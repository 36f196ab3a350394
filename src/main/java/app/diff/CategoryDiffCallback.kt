package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.velbevel.devplayer.models.CategoryModel

/**
 * Diff of two category lists for the category adapters. Rows are the same category when their
 * ids match; a matching row is redrawn when its name or lock state changed.
 */
class CategoryDiffCallback(
    private val newList: List<CategoryModel>,
    private val oldList: List<CategoryModel>
) : DiffUtil.Callback() {

    /**
     * The constructor takes the new list first and the old one second.
     */
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].categoryId == newList[newItemPosition].categoryId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Other fields are not compared, so a change only there leaves the row as it was drawn.
        return old.categoryName == new.categoryName && old.isLocked == new.isLocked
    }
}
