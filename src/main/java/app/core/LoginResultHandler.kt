/*
 * Handles the result of a login attempt, and both outcomes first close the shared progress dialog.
 * On success it stores userLogin as true, opens ImportActivity as a fresh task and finishes the
 * current activity. On error it shows the message as a toast, but only when the message is
 * non-empty.
 */
package app.core

import android.app.Activity
import android.content.Intent
import app.callbacks.LoginCallback
import app.db.AppPreferences
import app.listeners.ToastUtils
import com.velbevel.devplayer.activities.ImportActivity

class LoginResultHandler(val activity: Activity) : LoginCallback {
    override fun onSuccess() {
        ProgressDialogHelper.dismissProgress()

        AppPreferences.editor?.putBoolean("userLogin", true)
        AppPreferences.editor?.apply()

        val intent = Intent(activity, ImportActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes the existing activities, so going back
            // does not return to this screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
        activity.finish()
    }

    override fun onError(error: String?) {
        ProgressDialogHelper.dismissProgress()
        if (error?.isNotEmpty() == true) {
            ToastUtils.showToast(error, 3000, 3)
        }
    }
}
