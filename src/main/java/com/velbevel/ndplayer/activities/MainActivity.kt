package com.velbevel.ndplayer.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.core.ThemeHelper
import app.folder.FolderFragment
import app.listeners.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.velbevel.vultureplay.R

/**
 * Local media browser: a Videos and an Audio tab, each showing the device's media folders in a
 * FolderFragment. Reading media needs the storage (or, from Android 13, media) read permission,
 * which is asked for first; the fragment scans again on its next resume.
 */
class MainActivity : BaseActivity() {

    private var currentType = "type_video"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_local_media)
        // Restores the tab that was last shown. A fresh start opens Videos.
        currentType = savedInstanceState?.getString("type") ?: "type_video"
        // The answer is not awaited; the tabs and the folder list are set up straight away.
        requestMediaPermission()

        val tabs = findCachedView<TabLayout>(R.id.tabLayout)
        // The second argument selects the tab as it is added. The listener is attached only after
        // both tabs exist, so this selection does not replace the fragment.
        tabs?.addTab(tabs.newTab().setText(R.string.videos), currentType == "type_video")
        tabs?.addTab(tabs.newTab().setText(R.string.audio), currentType == "type_audio")
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is Videos and anything else is Audio. This must match the order of
                // the addTab calls above.
                showFolders(if (tab.position == 0) "type_video" else "type_audio")
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A recreated activity keeps the fragment the manager restored.
        if (savedInstanceState == null) showFolders(currentType)
    }

    private fun showFolders(type: String) {
        currentType = type
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, FolderFragment.newInstance(type))
            .commit()
    }

    private fun requestMediaPermission() {
        // From Android 13, READ_EXTERNAL_STORAGE no longer grants access to media, so the two
        // media permissions are asked for instead.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // Only missing permissions are requested; when all are granted, no dialog appears. 100 is
        // the request code.
        if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 100)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", currentType)
    }
}
