/*
 * Lists the categories of one type from StreamDatabase, adds an "UnCategories" entry with id "-2"
 * when queryDelegate allows it, then reads parental-control rows from ParentalControlDatabase.
 * Every listed category whose id matches a locked row gets isLocked set before the list is posted
 * to categories. The read runs inside a transaction that is always ended and its database closed
 * in finally.
 */
package viewmodels

import android.database.Cursor
import app.db.AppPreferences
import app.db.ParentalControlDatabase
import app.db.StreamDatabase
import com.velbevel.devplayer.models.CategoryModel

suspend fun StreamCatViewModel.getParentalControlCategory(
    type: String,
    dbType: String,
    showHidden: Boolean,
) {
    val categoryModels = ArrayList<CategoryModel>()
    val loadedCategories = StreamDatabase.getInstance().getCategories(type, type, showHidden)
    for (category in loadedCategories) {
        repository.queryDelegate(category.categoryId, type, type)
        categoryModels.add(category)
    }
    if (repository.queryDelegate("-2", type, type)) {
        val category = CategoryModel()
        category.categoryName = "UnCategories"
        category.categoryId = "-2"
        categoryModels.add(category)
    }
    // With nothing to show, categories keeps its previous value rather than receiving an empty
    // list.
    if (categoryModels.isEmpty()) {
        return
    }

    val lockedCategories = ArrayList<CategoryModel>()
    val helper = ParentalControlDatabase.getInstance()
    val readableDatabase = helper.readableDatabase
    // Storing the handle on the helper lets the later helper.database calls use the same
    // connection that begins the transaction.
    helper.database = readableDatabase
    readableDatabase?.beginTransaction()
    val userId = AppPreferences.preferences?.getString("userId", "-1") ?: "-1"
    val query: String
    val args: Array<String>?
    if (type == "all") {
        query = "SELECT * FROM table_parental_control"
        args = null
    } else if (type.isNotEmpty()) {
        query = "SELECT * FROM table_parental_control WHERE userid=? AND category_type=?"
        args = arrayOf(userId, type)
    } else {
        query = "SELECT * FROM table_parental_control WHERE userid=?"
        args = arrayOf(userId)
    }
    var cursor: Cursor? = null
    try {
        cursor = helper.database?.rawQuery(query, args)
        if (cursor != null && cursor.moveToFirst()) {
            do {
                lockedCategories.add(helper.readCategory(cursor))
            } while (cursor.moveToNext())
        }
        // Reached only when every row was read; after an exception, endTransaction in finally ends
        // the transaction without it being marked successful.
        helper.database?.setTransactionSuccessful()
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        cursor?.close()
        helper.database?.endTransaction()
        helper.database?.close()
    }

    // Flag every category that is under parental control
    if (lockedCategories.isNotEmpty()) {
        // Matching is by categoryId across every pair, so with locked ids [5] and categories [3,
        // 5, -2] only 5 is flagged, and duplicate locked rows just set the flag again.
        for (locked in lockedCategories) {
            for (category in categoryModels) {
                if (locked.categoryId == category.categoryId) {
                    category.isLocked = true
                }
            }
        }
    }

    categories.value = categoryModels
}
