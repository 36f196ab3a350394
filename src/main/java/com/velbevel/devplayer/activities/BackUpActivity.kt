/*
 * A single screen used for both backup and restore, chosen by the intent action "BackUp" or
 * "restore". The action sets isBackup, the labels and the path shown. Document-picker results
 * arrive through two launchers that are routed to BackUpResultListener with index 0 or 1.
 * runBackupOrRestore runs RestoreOrImportTask off the main thread behind a progress dialog,
 * reports a failure with a message, and on a successful restore finishes with RESULT_OK. Storage
 * permissions are checked at the end of onCreate, and their result is handled for request code
 * 200.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.velbevel.vultureplay.R
import app.listeners.BackUpClickListener
import app.listeners.BackUpResultListener
import app.listeners.BaseActivity
import app.listeners.DispatchTask
import app.listeners.RestoreOrImportTask
import app.core.AppUtils
import app.core.getBackupDirectory
import app.core.getBackupPath
import app.core.DialogUtils
import app.core.FocusScaleListener
import app.core.PermissionUtils
import app.core.ProgressDialogHelper
import app.core.ThemeHelper

class BackUpActivity : BaseActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    var viewCache = mutableMapOf<Int, View>()
    /**
     * Only the "restore" action sets this to false. Any other action, or none, leaves it true, and
     * the labels and path set in the branches below are not applied.
     */
    @JvmField var isBackup = true
    @JvmField var autoCloseEnabled = true
    @JvmField var showProgress = true
    @JvmField var storageReady = true
    @JvmField var dialogShown = true
    @JvmField var confirmEnabled = true
    @JvmField var retryEnabled = true
    /**
     * Path shown in tvPath: a directory for backup, a file for restore.
     */
    @JvmField var backupPath: String = ""

    /**
     * registerForActivityResult has to run before the activity is started. As a property
     * initialiser it runs during construction, which meets that rule.
     */
    val createDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BackUpResultListener(this, 0))

    @JvmField val openDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BackUpResultListener(this, 1))

    /**
     * Asks the system document creator for a file named backup plus a timestamp plus ".dev". Any
     * exception from launching is caught and printed, so the screen stays open with nothing
     * chosen.
     */
    fun createBackupFile() {
        try {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/whatever"
                putExtra(Intent.EXTRA_TITLE, "backup${AppUtils.getTimeStamp()}.dev")
            }
            createDocumentLauncher.launch(intent, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * treeUri may be null and is passed to the task unchanged. The task's Boolean result decides
     * whether an error is shown and whether the screen closes.
     */
    fun runBackupOrRestore(treeUri: Uri?) {
        val task = RestoreOrImportTask(this, treeUri)

        io.reactivex.Observable.fromCallable(task)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Any> {
                // The progress dialog opens on subscribe and is dismissed in either onComplete or
                // onError.
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    ProgressDialogHelper.showProgress(this@BackUpActivity)
                }

                override fun onComplete() {
                    ProgressDialogHelper.dismissProgress()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    ProgressDialogHelper.dismissProgress()
                }

                override fun onNext(o: Any) {
                    // The task's single emission is read as a success flag.
                    val isSuccess = o as Boolean
                    if (!isSuccess) {
                        // The failure message depends on the mode: backup_error for backup,
                        // unable_to_restore for restore.
                        val errorMessage = if (isBackup) {
                            getString(R.string.backup_error)
                        } else {
                            getString(R.string.unable_to_restore)
                        }
                        // observeOn already delivers onNext on the main thread, so runOnUiThread
                        // runs DispatchTask straight away.
                        runOnUiThread(DispatchTask(this@BackUpActivity, errorMessage))
                    }
                    // The four outcomes are: a successful backup stays on screen, a failed backup
                    // shows backup_error, a failed restore shows unable_to_restore, and a
                    // successful restore returns RESULT_OK and closes.
                    if (!isBackup && isSuccess) {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            })
    }

    /**
     * The activity is recreated only when the new orientation is landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_back_up)

        findCachedView<View>(R.id.btn_negative)?.let { view ->
            (view as Button).text = getString(R.string.back)
        }
        // BackUpClickListener gets a different index for each view: 0 for positive, 1 for back, 2
        // for negative and 3 for browse.
        findCachedView<View>(R.id.btn_positive)?.let { view ->
            (view as Button).setOnClickListener(BackUpClickListener(this, 0))
        }
        findCachedView<View>(R.id.ivBack)?.let { view ->
            (view as ImageView).setOnClickListener(BackUpClickListener(this, 1))
        }

        findCachedView<View>(R.id.btn_negative)?.let { view ->
            (view as Button).setOnClickListener(BackUpClickListener(this, 2))
        }

        findCachedView<View>(R.id.btn_positive)?.let { view ->
            (view as Button).setOnFocusChangeListener(
                FocusScaleListener(findCachedView<View>(R.id.btn_positive)?.let { it as Button }!!, this)
            )
        }
        findCachedView<View>(R.id.btn_negative)?.let { view ->
            (view as Button).setOnFocusChangeListener(
                FocusScaleListener(findCachedView<View>(R.id.btn_negative)?.let { it as Button }!!, this)
            )
        }

        findCachedView<View>(R.id.btnBrowse)?.let { view ->
            (view as Button).setOnFocusChangeListener(
                FocusScaleListener(findCachedView<View>(R.id.btnBrowse)?.let { it as Button }!!, this)
            )
        }
        findCachedView<View>(R.id.btnBrowse)?.let { view ->
            (view as Button).setOnClickListener(BackUpClickListener(this, 3))
        }

        // Any action other than these two leaves the default labels and the default isBackup value
        // of true.
        when (intent?.action) {
            "restore" -> {
                isBackup = false
                findCachedView<View>(R.id.btn_positive)?.let { view ->
                    (view as Button).text = getString(R.string.restore)
                }
                findCachedView<View>(R.id.tv_title)?.let { view ->
                    (view as TextView).text = getString(R.string.restore)
                }
                findCachedView<View>(R.id.text_title)?.let { view ->
                    (view as TextView).text = getString(R.string.restore)
                }
                findCachedView<View>(R.id.btnBrowse)?.let { view ->
                    (view as Button).visibility = View.VISIBLE
                }

                // This is the default path. The lines below replace it when a matching file
                // exists. listFiles returns null if the directory is missing, and then this
                // default stays.
                backupPath = getBackupPath(null)
                // Backups are written as backup<timestamp>.dev where file intents exist: the newest is restored.
                java.io.File(getBackupDirectory()).listFiles { f -> f.name.endsWith(".dev") }?.maxByOrNull { it.name }?.let { backupPath = it.path }
                findCachedView<View>(R.id.tvPath)?.let { view ->
                    (view as TextView).text = backupPath
                }
            }
            "BackUp" -> {
                isBackup = true
                findCachedView<View>(R.id.btn_positive)?.let { view ->
                    (view as Button).text = getString(R.string.back_up)
                }
                findCachedView<View>(R.id.tv_title)?.let { view ->
                    (view as TextView).text = getString(R.string.back_up)
                }
                findCachedView<View>(R.id.text_title)?.let { view ->
                    (view as TextView).text = getString(R.string.back_up)
                }
                // For backup only the target directory is shown; the file name is chosen later
                // through createBackupFile.
                backupPath = getBackupDirectory()
                findCachedView<View>(R.id.tvPath)?.let { view ->
                    (view as TextView).text = backupPath
                }
                findCachedView<View>(R.id.btnBrowse)?.let { view ->
                    (view as Button).visibility = View.VISIBLE
                }
            }
        }

        hideLayouts(
            findCachedView(R.id.rl_ads) as RelativeLayout?, findCachedView(R.id.rl_ads2) as RelativeLayout?
        )

        // Runs last, after the layout and listeners are in place; the outcome arrives in
        // onRequestPermissionsResult.
        PermissionUtils.checkStoragePermissions(this)
    }

    /**
     * Only request code 200 is handled. A grant is only logged. On API 23 and up, a denial for
     * which shouldShowRequestPermissionRationale returns false opens the permission dialog. Any
     * other denial does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            200 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("BackUpActivity", "Permission granted")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.isNotEmpty() && !this.shouldShowRequestPermissionRationale(
                    permissions[0]
                )
            ) {
                DialogUtils.showPermissionDialog(this@BackUpActivity)
            }
        }
    }

    /**
     * A failed lookup returns null and is not cached; the cast to T is unchecked.
     */
    override fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null } as T?
    }
}
