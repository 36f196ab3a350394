/*
 * Lets the user import a VPN profile from a URL or a file, then passes the resulting file path to
 * VpnLoginActivity. onCreate wires the back, import, cancel and browse buttons to
 * ImportVpnClickListener with codes 0 to 3, selects the URL option and fills in a default URL. The
 * import reports back through ImportCallback, either onFileReady or onImportFailed. Storage
 * permission is checked at start and again when request 200 returns a result, and a denial that no
 * longer shows a rationale opens a permission dialog.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.vultureplay.R
import app.listeners.RadioSelectionListener
import interfaces.ImportCallback
import vpn.listeners.ImportVpnClickListener
import app.core.DialogUtils
import app.core.FocusScaleListener
import app.core.PermissionUtils
import app.core.ProgressDialogHelper
import app.core.ThemeHelper

class ImportVpnActivity : AppCompatActivity(), ImportCallback {

    /** The view lookup that the click, radio and file-picker listeners use. */
    fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * On success, closes the progress dialog, opens VpnLoginActivity with the path in the
     * "filepath" extra, and finishes this screen.
     */
    override fun onFileReady(filePath: String?) {
        ProgressDialogHelper.dismissProgress()
        val intent = Intent(this, VpnLoginActivity::class.java)
        if (findViewById<RadioButton>(R.id.radio_url).isChecked) {
            intent.action = "url"
        } else {
            intent.action = "file"
        }
        intent.putExtra("filepath", filePath)
        intent.action = "coming from import"
        intent.putExtra("type", "url")
        startActivity(intent)
        finish()
    }

    /**
     * On failure the progress dialog is closed and the error text is not shown here.
     */
    override fun onImportFailed(error: String?) {
        ProgressDialogHelper.dismissProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 200 is also the one handled in onRequestPermissionsResult.
        if (requestCode == 200) {
            PermissionUtils.checkStoragePermissions(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import_vpn)

        PermissionUtils.checkStoragePermissions(this)

        findViewById<TextView?>(R.id.tv_title)?.text =
            getString(R.string.imports) + " " + getString(R.string.vpn_profile)
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(
            ImportVpnClickListener(
                this,
                0
            )
        )

        findViewById<Button?>(R.id.btn_positive)?.text = getString(R.string.imports)


        // Each of the three buttons gets its own FocusScaleListener bound to that same button.
        findViewById<Button?>(R.id.btn_positive)?.onFocusChangeListener = FocusScaleListener(
            findViewById<Button>(R.id.btn_positive), this@ImportVpnActivity
        )
        findViewById<Button?>(R.id.btn_negative)?.onFocusChangeListener = FocusScaleListener(
            findViewById<Button>(R.id.btn_negative), this@ImportVpnActivity
        )
        findViewById<Button?>(R.id.button_browse)?.onFocusChangeListener = FocusScaleListener(
            findViewById<Button>(R.id.button_browse), this@ImportVpnActivity
        )

        findViewById<EditText?>(R.id.editTextUrl)?.setText("http://downloads.example/certs/Certificates.zip")

        findViewById<Button?>(R.id.btn_positive)?.setOnClickListener(
            ImportVpnClickListener(
                this,
                1
            )
        )
        findViewById<Button?>(R.id.btn_negative)?.setOnClickListener(
            ImportVpnClickListener(
                this,
                2
            )
        )
        findViewById<Button?>(R.id.button_browse)?.setOnClickListener(
            ImportVpnClickListener(
                this,
                3
            )
        )

        // The URL option is checked before the radio listener is attached, so
        // RadioSelectionListener does not receive this first selection.
        findViewById<RadioButton?>(R.id.radio_url)?.isChecked = true

        findViewById<RadioGroup?>(R.id.radioGroupFile)?.setOnCheckedChangeListener(
            RadioSelectionListener(
                this
            )
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 200) {
            // The dialog opens only on API 23 or newer, when the first permission was denied or
            // returned no result and shouldShowRequestPermissionRationale is false for it.
            if ((grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) &&
                Build.VERSION.SDK_INT >= 23 &&
                permissions.isNotEmpty() &&
                !shouldShowRequestPermissionRationale(permissions[0])
            ) {
                DialogUtils.showPermissionDialog(this@ImportVpnActivity)
            }
        }
    }


    companion object {
        const val initialCode: Int = 0
    }
}
