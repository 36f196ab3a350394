/*
 * Shows the parental control screen only after the parental password dialog succeeds. On success,
 * onRefresh fills the ViewPager with category tabs for movies and series, plus live unless
 * hideLiveTv is true, followed by a password update tab. Cancelling the dialog goes back.
 * onBackPressed reads passwordVerified to choose between finishing with RESULT_OK and the normal
 * back handling.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.callbacks.RefreshListener
import com.velbevel.vultureplay.R
import com.google.android.material.tabs.TabLayout
import app.core.DialogUtils
import app.core.ThemeHelper
import app.db.AppPreferences
import app.db.CategoryRepository
import app.ui2.ParentalCategoryFragment
import app.ui2.ParentalPasswordFragment
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.ui.TabPagerAdapter

class ParentalControlActivity: BaseActivity() {
    @JvmField var passwordVerified = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_parental_control)

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.parental_control)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))

        val databaseHandler = CategoryRepository(this)
        DialogUtils.showParentalPasswordDialog(
            this, databaseHandler.getParentalPassword(""),
            object : RefreshListener {
                override fun onRefresh() {
                    // The tabs are built only after the password check passes, so the category
                    // fragments never exist before it.
                    val adapter = TabPagerAdapter(supportFragmentManager)
                    adapter.addTab(
                        ParentalCategoryFragment.newInstance("movie"),
                        getString(R.string.movies)
                    )
                    adapter.addTab(
                        ParentalCategoryFragment.newInstance("series"),
                        getString(R.string.series)
                    )
                    // Compared with != true, so missing preferences (null) also show the live tab;
                    // only a stored true hides it.
                    if (AppPreferences.getInstance()?.getBoolean("hideLiveTv", false) != true) {
                        adapter.addTab(
                            ParentalCategoryFragment.newInstance("live"),
                            getString(R.string.live)
                        )
                    }
                    adapter.addTab(ParentalPasswordFragment(), getString(R.string.update))

                    // setupWithViewPager takes its tab titles from the adapter, so the titles
                    // passed to addTab are the ones shown.
                    findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
                    findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(
                        findViewById<ViewPager>(R.id.viewPager)
                    )
                }

                override fun onCancel() {
                    // Cancelling the password dialog leaves the screen through the same back logic
                    // as the Back key.
                    onBackPressed()
                }
            })

    }

    override fun onResume() {
        super.onResume()
        hideLayouts(
            findViewById<RelativeLayout>(R.id.rl_ads),
            findViewById<RelativeLayout>(R.id.rl_ads2)
        )
    }

    override fun onBackPressed() {
        if (passwordVerified) {
            setResult(RESULT_OK)
            finish()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }
}
