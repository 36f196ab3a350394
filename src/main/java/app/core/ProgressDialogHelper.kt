/*
 * Keeps one progress spinner for the whole app in a shared field. showProgress builds a spinner
 * dialog that cannot be cancelled, stores it and shows it. dismissProgress closes the stored
 * dialog if it is showing. The field is never set back to null, so it keeps a reference to the
 * last dialog even after that dialog has been dismissed.
 */
package app.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity

object ProgressDialogHelper {
    var progressDialog: Dialog? = null

    @JvmStatic
    fun showProgress(context: Context) {
        try {
            // A second call dismisses the earlier dialog before replacing the reference, so
            // dismissProgress always closes the only one left.
            dismissProgress()
            progressDialog = Dialog(context)
            progressDialog?.setContentView(com.velbevel.vultureplay.R.layout.spinkitanimation)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.window?.setGravity(Gravity.CENTER)
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        } catch (e: Exception) { e.printStackTrace() }
    }

    @JvmStatic
    fun dismissProgress() {
        try {
            // The isShowing check makes a repeated dismiss, or a dismiss before any show, do
            // nothing.
            if (progressDialog?.isShowing == true) progressDialog?.dismiss()
        } catch (e: Exception) { e.printStackTrace() }
    }
}
