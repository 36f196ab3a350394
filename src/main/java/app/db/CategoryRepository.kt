package app.db

import android.content.ContentValues
import android.content.Context
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Parental control (locked categories and the parental password, per user) and the live-category
 * reads of the live player, in the streams database. isLocked/isCategoryLocked and
 * getPassword/getParentalPassword are one body each.
 */
class CategoryRepository(context: Context?) : StreamsOpenHelper(context) {

    companion object {
        private var repository: CategoryRepository? = null

        /**
         * Built once on the application context, so it outlives any screen.
         */
        @JvmStatic
        fun getInstance(): CategoryRepository =
            repository ?: CategoryRepository(AppActivity.appContext).also { repository = it }
    }

    /**
     * Whether this user locked the category. Rows are matched by category and user only, the way
     * the unlock in DispatchClickListener deletes them; the type and the flag (false at every call
     * site) are not part of the match.
     */
    fun isLocked(categoryId: String?, type: String?, flag: Boolean): Boolean {
        // A null category is never locked.
        if (categoryId == null) return false
        // Any count above zero means locked, so a category locked twice still reads as one lock.
        return readLong(
            "SELECT COUNT(*) FROM table_parental_control WHERE category_id=? AND userid=?",
            arrayOf(categoryId, currentUserId())
        ) > 0
    }

    /**
     * Same body as isLocked, so type and flag are ignored here too.
     */
    fun isCategoryLocked(categoryId: String?, type: String?, flag: Boolean): Boolean =
        isLocked(categoryId, type, flag)

    /** The user's parental password, or [default] when none is set. */
    fun getPassword(default: String): String =
        readRows(
            "SELECT password FROM table_parental_controls_password WHERE userid=? ORDER BY id DESC LIMIT 1",
            arrayOf(currentUserId())
        ) { it.getString(0) }.firstOrNull() ?: default

    /**
     * Same body as getPassword: the newest row by id wins, so a password saved without replace
     * still takes effect.
     */
    fun getParentalPassword(default: String): String = getPassword(default)

    /** Sets the user's parental password from category.password; [replace] drops a previous one. */
    fun save(category: CategoryModel, replace: Boolean): Long {
        val userId = currentUserId()
        val values = ContentValues()
        values.put("userid", userId)
        values.put("password", category.password)
        // With replace, the user's old rows are deleted before the insert; without it they stay,
        // and the newest one is read.
        return write { db ->
            if (replace) db.delete("table_parental_controls_password", "userid=?", arrayOf(userId))
            db.insert("table_parental_controls_password", null, values)
        }
    }

    /** Locks a category for the user (or, from a backup, for the user the row names). */
    fun addParentalControl(category: CategoryModel, fromBackup: Boolean): Long {
        val values = ContentValues()
        // A restore keeps the backed-up owner. An empty userId falls back to the current user, as
        // every normal lock does.
        values.put("userid", if (fromBackup && category.userId.isNotEmpty()) category.userId else currentUserId())
        values.put("category_id", category.categoryId)
        values.put("category_name", category.categoryName)
        values.put("category_type", category.categoryType)
        // No duplicate check: locking twice adds two rows, and the unlock by category and user
        // removes both.
        return write { db -> db.insert("table_parental_control", null, values) }
    }

    /** Before a restore: every lock goes; the backup brings its own back. */
    fun clear(): Long = write { db -> db.delete("table_parental_control", null, null) }

    /** Whether a category ("-2" uncategorised, "-3" favourites) has anything to show. */
    fun hasStreams(categoryId: String?, type: String, streamType: String): Boolean =
        countStreams(categoryId, type, streamType) > 0

    /** The live channel with this number, for zapping by number. */
    fun findStreamByNumber(number: String): StreamDataModel? =
        readStreams("SELECT * FROM table_live_stream WHERE num=? LIMIT 1", arrayOf(number)).firstOrNull()
}
