/*
 * Saves a VPN profile record built from the intent and, in "url" mode, from a list of .ovpn files
 * found on the device. onCreate reads filename, filepath and type from the intent; type "url",
 * also the default, starts LoadCertificatesTask and shows the spinner, and "file" hides it. The
 * task scans the vpncertificate folder under getVpnDirectory on a background thread and fills two
 * parallel lists that back the spinner. saveProfile turns either the spinner choice or the given
 * file path into a path and name, stores a VpnModel with the intent's id through VpnDatabase, and
 * can finish with RESULT_OK.
 */
package com.velbevel.devplayer.vpn.activties

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import app.core.FocusScaleListener
import app.core.ProgressDialogHelper
import app.core.ThemeHelper
import app.core.getVpnDirectory
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.vultureplay.R
import app.db.VpnDatabase
import java.io.File
import java.util.regex.Pattern
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import vpn.listeners.StreamListFragment2
import vpn.listeners.VpnLoginClickListener

class VpnLoginActivity : AppCompatActivity() {

    /**
     * Index i here and in certificateFiles describe the same file, since both are filled in one
     * loop; both are null until the task runs.
     */
    var serverFileNameList: ArrayList<String>? = null
    var certificateFiles: ArrayList<File>? = null
    var profileName = ""
    var filePath = ""
    var certificateType = ""

    // Views of activity_vpn_login, looked up by id (this class used the synthetic properties).
    private val ivBack: ImageView? get() = findViewById(R.id.ivBack)
    private val tv_title: TextView? get() = findViewById(R.id.tv_title)
    private val ll_spinner: LinearLayout? get() = findViewById(R.id.ll_spinner)
    private val spinner: Spinner get() = findViewById(R.id.spinner)
    private val btn_negative: Button? get() = findViewById(R.id.btn_negative)
    private val btn_positive: Button? get() = findViewById(R.id.btn_positive)
    private val button_save_connect: Button? get() = findViewById(R.id.button_save_connect)

    fun saveProfile(isFinish: Boolean) {
        // In "url" mode the profile comes from the spinner choice, whose index lines up with
        // certificateFiles because both lists are filled together; selectedItemPosition is -1 when
        // nothing is selected, which leaves both values empty.
        if (certificateType == "url") {
            filePath = certificateFiles?.getOrNull(spinner.selectedItemPosition)?.absolutePath ?: ""
            profileName = serverFileNameList?.getOrNull(spinner.selectedItemPosition) ?: ""
        } else {
            // File mode takes the last path segment and drops ".ovpn", e.g.
            // "/sdcard/vpn/home.ovpn" gives "home"; an empty path gives an empty name.
            val list = filePath.split("/")
            profileName = list[list.size - 1].replace(".ovpn", "")
        }
        val model = VpnModel()
        // A missing "id" extra gives 0.
        model.id = intent.getIntExtra("id", 0)
        model.setFilePath(filePath)
        model.setFileName(profileName)
        VpnDatabase(this@VpnLoginActivity).saveVpnModel(model)

        // With false the activity stays open and no result is set.
        if (isFinish) {
            val intent = Intent()
            setResult(RESULT_OK, intent)
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_vpn_login)
        profileName = intent.getStringExtra("filename") ?: ""
        filePath = intent.getStringExtra("filepath") ?: ""
        intent.getStringExtra("directoty_path")
        // A type other than "url" or "file" leaves the spinner's visibility as the layout sets it.
        certificateType = intent.getStringExtra("type") ?: "url"
        if (certificateType == "url") {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            ll_spinner?.visibility = View.VISIBLE
        } else if (certificateType == "file") {
            ll_spinner?.visibility = View.GONE
        }
        tv_title?.text = getString(R.string.vpn_profile)

        ivBack?.setOnClickListener(VpnLoginClickListener(this, 0))
        btn_positive?.setOnClickListener(VpnLoginClickListener(this, 1))
        button_save_connect?.setOnClickListener(VpnLoginClickListener(this, 2))
        btn_negative?.setOnClickListener(VpnLoginClickListener(this, 3))

        btn_positive?.onFocusChangeListener = FocusScaleListener(btn_positive, this)
        button_save_connect?.onFocusChangeListener = FocusScaleListener(button_save_connect, this)
        btn_negative?.onFocusChangeListener = FocusScaleListener(btn_negative, this)
    }

    @SuppressLint("StaticFieldLeak")
    inner class LoadCertificatesTask : AsyncTask<Boolean, Any?, Boolean>() {
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Boolean?): Boolean {
            // Fresh lists on each run keep a second scan from adding duplicates.
            certificateFiles = ArrayList()
            serverFileNameList = ArrayList()

            val directory = File("${getVpnDirectory()}/vpncertificate")
            val files = directory.listFiles()
            // listFiles returns null when the folder does not exist or cannot be read, which, like
            // an empty folder, yields false.
            if (!(files == null || files.isEmpty())) {

                for (file in files) {
                    // Only names ending in ".ovpn" are kept, in the order listFiles returns them,
                    // which then becomes the spinner order.
                    if (file.name.endsWith(".ovpn")) {
                        certificateFiles?.add(file)
                        // Extract file name for display (without extension)
                        var fileName = file.name
                        if (fileName.endsWith(".ovpn")) {
                            // The pattern is a regular expression in which the dot matches any
                            // character, and replaceAll drops every match, so "home.ovpn" becomes
                            // "home".
                            val patternTags = Pattern.compile(".ovpn")
                            val matcherTags = patternTags.matcher(fileName)
                            fileName = matcherTags.replaceAll("")
                        }
                        serverFileNameList?.add(fileName)
                    }
                }
                // true only when at least one .ovpn file was found.
                return serverFileNameList.isNullOrEmpty().not()
            }


            return false
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            ProgressDialogHelper.dismissProgress()
            if (result) {
                // Create an ArrayAdapter using the list of certificate names and a default spinner layout
                val adapterCurrentCategory = ArrayAdapter(
                    this@VpnLoginActivity, android.R.layout.simple_spinner_item, serverFileNameList!!
                )
                adapterCurrentCategory.setDropDownViewResource(android.R.layout.simple_list_item_1)
                spinner.adapter = adapterCurrentCategory
                spinner?.onItemSelectedListener = StreamListFragment2()
            }
        }


        /**
         * Does nothing beyond the base call.
         */
        override fun onPreExecute() {
            super.onPreExecute()
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }


}
