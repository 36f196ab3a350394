package app.db

import android.content.Context
import com.velbevel.devplayer.activities.AppActivity

/**
 * The streams database as the parental-control screen reads it: callers query
 * table_parental_control themselves and map rows with readCategory.
 */
class ParentalControlDatabase(context: Context?) : StreamsOpenHelper(context) {

    companion object {
        private var instance: ParentalControlDatabase? = null

        /**
         * Built once from the app context on first call and kept for the rest of the process.
         */
        @JvmStatic
        fun getInstance(): ParentalControlDatabase =
            instance ?: ParentalControlDatabase(AppActivity.appContext).also { instance = it }
    }
}
