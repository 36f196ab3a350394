package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.velbevel.vultureplay.R
import app.listeners.BaseActivity
import app.listeners.MarketDialogClickListener
import java.io.File

class PlayExternalPlayerActivity : BaseActivity() {

    var context: Context? = null
    var url: String? = null
    var targetPackage: String = ""
    var appName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        window.apply {
            addFlags(Int.MIN_VALUE)
            statusBarColor = ContextCompat.getColor(this@PlayExternalPlayerActivity, R.color.colorPrimaryDark)
        }

        context = this@PlayExternalPlayerActivity

        // A missing extra leaves an empty package name, and that empty name is what getPackageInfo
        // is then asked for.
        targetPackage = intent.getStringExtra("package_name")?: ""
        "$targetPackage.ActivityScreen"
        appName = intent.getStringExtra("app_name")?: ""


        url = intent.getStringExtra("url")

        var installed = false
        context?.let { ctx ->
            val packageManager: PackageManager = ctx.packageManager
            // NameNotFoundException means the package is not installed, and that leads to the
            // install prompt.
            installed = try {
                packageManager.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        if (!installed) {
            showInstallPrompt()
        } else {
            context?.let {
                try {
                    Intent(Intent.ACTION_VIEW).apply {
                        setPackage(targetPackage)
                        setDataAndType(Uri.parse(url), "video/*")
                        // Assigning flags replaces any others. The read grant is what lets the
                        // player open the content URI in the FileProvider retry.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }.also {
                        startActivity(it)
                        // finish runs right after the hand-off, so this activity does not stay on
                        // the back stack.
                        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
                        finish()
                    }
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    showInstallPrompt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        val newFile = File(url ?: "")

                        // The authority must match a provider declared for this app. getUriForFile
                        // throws for a path outside its configured roots, and that ends in the
                        // install prompt.
                        val contentUri = FileProvider.getUriForFile(
                            this,
                            "${applicationContext.packageName}.provider",
                            newFile
                        )

                        Intent(Intent.ACTION_VIEW).apply {
                            setPackage(targetPackage)
                            setDataAndType(contentUri, "video/*")
                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        }.also {
                            startActivity(it)
                            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
                            finish()
                        }
                    } catch (e: Exception) {
                        showInstallPrompt()
                    }
                }
            }
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun showInstallPrompt() {
        // Not cancelable, so the dialog can only be closed with one of its two buttons. The
        // message puts appName in front of the alert_player text.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.media_player))
        builder.setMessage(appName + " " + resources.getString(R.string.alert_player))
        builder.setPositiveButton(
            resources.getString(R.string.install_it),
            MarketDialogClickListener(this, 0)
        )
        builder.setNegativeButton(
            resources.getString(R.string.cancel),
            MarketDialogClickListener(this, 1)
        )
        builder.setCancelable(false)
        builder.create().show()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
