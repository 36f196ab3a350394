package app.core

import android.content.Context
import android.widget.Toast
import com.velbevel.devplayer.activities.AppActivity

/**
 * The app's toasts. Callers pass the message, a duration in milliseconds (2000, 3000, ...) and a
 * kind (0 info, 1 success, 2 warning, 3 error) that tells what the message is about; the system
 * toast shows every kind alike. makeText, create, makeToast, toast and showToast are one builder.
 */
object ToastHelper {

    /** Durations up to two seconds are short toasts; longer ones are long toasts. */
    @JvmStatic
    fun makeText(context: Context, message: String?, duration: Int, type: Int): Toast =
        Toast.makeText(
            context,
            message ?: "",
            if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        )

    /**
     * This and the three aliases below forward unchanged, so a change to makeText reaches them
     * all. A 2000 ms duration gives a short toast, 3000 a long one.
     */
    @JvmStatic
    fun create(context: Context, message: String?, duration: Int, type: Int): Toast =
        makeText(context, message, duration, type)

    @JvmStatic
    fun makeToast(context: Context, message: String?, duration: Int, type: Int): Toast =
        makeText(context, message, duration, type)

    @JvmStatic
    fun toast(context: Context, message: String?, duration: Int, type: Int): Toast =
        makeText(context, message, duration, type)

    @JvmStatic
    fun showToast(context: Context, message: String?, duration: Int, type: Int): Toast =
        makeText(context, message, duration, type)

    /** Builds and shows the toast at once, with the application context. */
    @JvmStatic
    fun show(message: String?, duration: Int, type: Int) {
        // The application context lets code with no Activity show a toast.
        makeText(AppActivity.appContext, message, duration, type).show()
    }
}
