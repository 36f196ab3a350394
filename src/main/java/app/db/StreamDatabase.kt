package app.db

import android.content.Context
import com.velbevel.devplayer.activities.AppActivity

/** The category reads of the streams database for the parental-control screen. */
class StreamDatabase(context: Context?) : StreamsOpenHelper(context) {

    companion object {
        private var instance: StreamDatabase? = null

        /**
         * Created on first call and shared for the rest of the process.
         */
        @JvmStatic
        fun getInstance(): StreamDatabase =
            instance ?: StreamDatabase(AppActivity.appContext).also { instance = it }
    }
}
