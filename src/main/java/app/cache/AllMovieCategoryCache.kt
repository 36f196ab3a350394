package app.cache

import com.velbevel.devplayer.models.CategoryModel

/**
 * The movie category list as last built by StreamCatViewModel.loadCategories. Setting it to null
 * makes the next load read the database again. list, cache and items are categories.
 */
object AllMovieCategoryCache {
    /**
     * This is the one stored list. list, cache and items read and write this field, so clearing
     * any of them clears all of them.
     */
    @JvmField var categories: ArrayList<CategoryModel>? = null

    var list: ArrayList<CategoryModel>?
        get() = categories
        set(value) { categories = value }
    var cache: ArrayList<CategoryModel>?
        get() = categories
        set(value) { categories = value }
    var items: ArrayList<CategoryModel>?
        get() = categories
        set(value) { categories = value }
}
