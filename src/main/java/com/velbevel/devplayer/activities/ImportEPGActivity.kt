/*
 * Shows a status screen while stored EPG data is deleted and a new guide is then imported, both
 * through ImportViewModel. The deletion is launched on the main dispatcher. The import runs on IO
 * only after joining that job, so the two never overlap. Progress reaches the screen through
 * ImportEpgObserver instances watching the view model's completed and loading data.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.core.EpgImportCoroutine
import app.core.EpgStatusCoroutine
import app.core.ThemeHelper
import app.factory.ViewModelFactory
import app.listeners.BaseActivity
import app.listeners.ImportEpgObserver
import app.repository.StreamRepository
import com.velbevel.vultureplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import viewmodels.DeleteEpgDataCoroutine
import viewmodels.HandleEpgCoroutine
import viewmodels.ImportViewModel

class ImportEPGActivity : BaseActivity() {
    /**
     * Assigned in onCreate before the coroutines and observers that use it are created.
     */
    lateinit var viewModel: ImportViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import)

        findViewById<TextView>(R.id.tvImportingStreams)?.text = resources.getString(R.string.downloading_tv_guide)

        val factory = ViewModelFactory(StreamRepository())
        // Scoped to this activity's ViewModelStore, so the same ImportViewModel instance survives
        // recreation. The factory supplies the StreamRepository.
        viewModel = ViewModelProvider(this.viewModelStore, factory).get(ImportViewModel::class.java)
        val deleteEpgDataCoroutine = DeleteEpgDataCoroutine(viewModel, null)
        // Deletion of old EPG data starts on the main scope; the import started at the end of
        // onCreate waits for it to finish.
        val deleteEpgJob = CoroutineScope(Dispatchers.Main).launch(block = EpgStatusCoroutine(deleteEpgDataCoroutine, null))
        findViewById<RelativeLayout>(R.id.rl_ads)?.setVisibility(View.GONE)
        findViewById<TextView>(R.id.tvEPGStatus)?.text = getString(R.string.updating)
        // This builds the text from the now_update and epg strings plus ". ", then please_wait on
        // a new line.
        val sb: String = getString(R.string.now_update) + " " + getString(R.string.epg) + ". \n" + getString(R.string.please_wait)
        findViewById<TextView>(R.id.tvImportingStreams)?.text = sb
        findViewById<LinearLayout>(R.id.ll_status_bar)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_EPG)?.visibility = View.VISIBLE

        // The two observers get indices 0 and 1 to tell the completed and loading data apart.
        viewModel.completed.observe(this, ImportEpgObserver(this, 0))
        viewModel.loading.observe(this, ImportEpgObserver(this, 1))

        val handleEpgCoroutine = HandleEpgCoroutine(viewModel, null)
        CoroutineScope(Dispatchers.IO).launch {
            // Suspends until the deletion job ends, so the import never starts on old data.
            deleteEpgJob.join()
            launch(block = EpgImportCoroutine(handleEpgCoroutine, null))
        }
    }
}
