/*
 * Checks that external storage read and write access is held and, when it is not, asks the calling
 * screen for the missing permissions. Only the eight listed activity types are accepted; any other
 * context yields false with no request made. A request uses code 200 and returns false at once, so
 * the caller must act on the grant in its own permission-result callback for code 200, not on this
 * return value. Below API 23 permissions are granted at install time, and the check returns true.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity

object PermissionUtils {

    /**
     * Returns true only when both permissions count as held or the device predates API 23. Any
     * exception is printed and gives false.
     */
    fun checkStoragePermissions(context: Context): Boolean{
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var activity: Activity? = null
                if (context is DashboardActivity) {
                    activity = context as Activity
                } else if (context is StreamActivity) {
                    activity = context as Activity
                }else if (context is StreamLivePlayerActivity) {
                    activity = context as Activity
                }else if (context is IJKLivePlayerActivity) {
                    activity = context as Activity
                } else if (context is ImportVpnActivity) {
                    activity = context as Activity
                } else if (context is BackUpActivity) {
                    activity = context as Activity
                } else if (context is VPNConnectActivity) {
                    activity = context as Activity
                } else if (context is ConnectVpnActivity) {
                   activity = context as Activity
                } else {
                    return false
                }

                val read_permission =
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                // Write access also counts as held when AppUtils.isWritePermissionExempt returns
                // true, and then no write request is made.
                val write_permission =
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED || AppUtils.isWritePermissionExempt()
                // For example, read granted and write denied with no exemption gives a list
                // holding only WRITE_EXTERNAL_STORAGE, one request, and a result of false.
                val listPermissionsNeeded: MutableList<String> = ArrayList()
                if (!write_permission) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (!read_permission) {
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                if (listPermissionsNeeded.isNotEmpty()) {
                    // Activity.requestPermissions exists only from API 23, which the version check
                    // above guarantees. Each branch sends the same array and code 200.
                    when (activity) {
                        is DashboardActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                        is StreamActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                        is StreamLivePlayerActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                       is IJKLivePlayerActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                       is ImportVpnActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                       is BackUpActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                       is VPNConnectActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                       is ConnectVpnActivity -> activity.requestPermissions(listPermissionsNeeded.toTypedArray(), 200)
                    }
                    return false
                }
            }
            // Reached when nothing is missing, or on API levels below 23.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
