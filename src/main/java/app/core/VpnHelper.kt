package app.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.velbevel.vultureplay.R

/**
 * Help and support: a mail to the support address that the About screen names. The login screen's
 * help link asks for login help, the About screen's entry for general support.
 */
object VpnHelper {

    private const val SUPPORT_ADDRESS = "helpdesk@mail.example"

    /**
     * Returns the object itself, for callers that ask for an instance.
     */
    @JvmStatic
    val instance: VpnHelper
        get() = this

    @JvmStatic
    fun showSupport(context: Context, fromLogin: Boolean) {
        val subject = context.getString(if (fromLogin) R.string.login_help else R.string.help_support)
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_ADDRESS"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no mail app, a three-second error-kind toast is shown instead of a crash.
            ToastHelper.makeText(context, context.getString(R.string.device_not_supported), 3000, 3).show()
        }
    }

    @JvmStatic
    fun openHelp(context: Context, fromLogin: Boolean) = showSupport(context, fromLogin)
}
