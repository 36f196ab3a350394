package app.ui

import com.velbevel.devplayer.models.CategoryModel

/**
 * After a name sort of a category list: the rows StreamCatViewModel adds go back where it put
 * them, in its order (All, Recent watch and Favorites before the categories, Uncategorised
 * after). The sort is stable, so the categories keep their sorted order between them.
 */
fun MutableList<CategoryModel>.keepAddedRows(unsorted: List<CategoryModel>) = sortBy {
    // Key "-2" goes last. Other negative ids go in front, by their position in unsorted (index
    // minus size is always negative). Categories key 0. A row not in unsorted gets -1 - size,
    // ahead of all.
    when {
        it.categoryId == "-2" -> Int.MAX_VALUE
        it.categoryId?.startsWith("-") == true -> unsorted.indexOf(it) - unsorted.size
        else -> 0
    }
}
