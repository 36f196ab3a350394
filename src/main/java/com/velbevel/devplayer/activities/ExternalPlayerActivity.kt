/*
 * Hands the stream from the "url" extra to an external player app chosen by the "player_type"
 * extra, which defaults to "mx" and can also be "vlc", and then finishes. There is no layout,
 * because the activity only launches another app or shows a dialog. If the player cannot be found
 * or started, an install dialog appears, and its buttons go to ExternalPlayerDialogListener with a
 * distinct index for each. onAppSelected does nothing.
 */
package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.listeners.ExternalPlayerDialogListener
import app.ui.AppListAdapter
import com.velbevel.vultureplay.R

class ExternalPlayerActivity : AppCompatActivity(), AppListAdapter.AppSelectListener {
    /**
     * Parsed from the "url" extra and used as the data of the launch intent in both player
     * branches.
     */
    var videoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        var playerType = intent?.getStringExtra("player_type")

        // A missing or empty extra selects the "mx" branch.
        if (playerType.isNullOrEmpty()) {
            playerType = "mx"
        }

        val streamUrl = intent?.extras?.getString("url")

        if (!streamUrl.isNullOrEmpty()) {
            videoUri = Uri.parse(streamUrl)

            if (playerType == "mx") {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which this turns into false.
                    val isMxPlayerInstalled = try {
                        packageManager.getPackageInfo(
                            "com.mxtech.videoplayer.pro",
                            PackageManager.GET_ACTIVITIES
                        )
                        true
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        false
                    }

                    // Only the ".pro" package is checked for. The ".ad" component is launched
                    // without a check, so if it is absent startActivity throws
                    // ActivityNotFoundException, which the outer catch turns into the dialog.
                    if (isMxPlayerInstalled) {

                        val vlcIntent = Intent().apply {
                            setClassName(
                                "com.mxtech.videoplayer.pro",
                                "com.mxtech.videoplayer.pro.ActivityScreen"
                            )
                            // The "package" extra carries this app's own package name.
                            putExtra("package", packageName)
                            // The HLS playlist MIME type is set together with the stream URI.
                            setDataAndType(videoUri, "application/x-mpegURL")
                            setPackage("com.mxtech.videoplayer.pro")
                        }
                        startActivity(vlcIntent)
                        finish()
                    } else {
                        val vlcIntent = Intent().apply {
                            setClassName(
                                "com.mxtech.videoplayer.ad",
                                "com.mxtech.videoplayer.ad.ActivityScreen"
                            )
                            putExtra("package", packageName)
                            setDataAndType(videoUri, "application/x-mpegURL")
                        }
                        startActivity(vlcIntent)
                        finish()
                    }
                } catch (e: ActivityNotFoundException) {
                    // The dialog is not cancelable, so it closes only through its buttons, which
                    // use listener index 0 for the positive button and 1 for the negative one.
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle("" + getString(R.string.media_player))
                    alertDialog.setMessage(getString(R.string.alert_mx_player))
                    alertDialog.setPositiveButton(
                        "" + getString(R.string.install_it),
                        ExternalPlayerDialogListener(this, 0)
                    )
                    alertDialog.setNegativeButton(
                        "" + getString(R.string.cancel),
                        ExternalPlayerDialogListener(this, 1)
                    )
                    alertDialog.setCancelable(false)
                    val alert: AlertDialog = alertDialog.create()
                    alert.show()
                }
            } else if (playerType == "vlc") {
                val isVlcInstalled = try {
                    packageManager.getPackageInfo(
                        "org.videolan.vlc",
                        PackageManager.GET_ACTIVITIES
                    )
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    false
                }

                if (isVlcInstalled) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setPackage("org.videolan.vlc")
                            setDataAndTypeAndNormalize(videoUri!!, "video/*")
                        }
                        startActivityForResult(intent, 42)
                        // A fade transition runs as this activity finishes.
                        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
                        finish()
                    } catch (e: ActivityNotFoundException) {
                        showPlayerInstallDialog()
                    }
                } else {
                    showPlayerInstallDialog()
                }
            } else {
                // A player_type other than "mx" or "vlc" closes the screen through back handling.
                onBackPressed()
            }
        } else {
            finish()
        }

        // This runs on every path, even after finish() has been called above.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    /**
     * Called by the "vlc" branch when the package is missing or the launch fails, and uses
     * listener indices 2 and 3.
     */
    fun showPlayerInstallDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("" + getString(R.string.media_player))
        alertDialog.setMessage(getString(R.string.alert_vlc_player))
        alertDialog.setPositiveButton(
            "" + getString(R.string.install_it),
            ExternalPlayerDialogListener(this, 2)
        )
        alertDialog.setNegativeButton(
            "" + getString(R.string.cancel),
            ExternalPlayerDialogListener(this, 3)
        )
        alertDialog.setCancelable(false)
        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    override fun onAppSelected(appName: String?, packageName: String?) {

    }
}
