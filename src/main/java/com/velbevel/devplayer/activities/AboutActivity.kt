/*
 * Shows an About screen made of social-icon buttons, a version label and a vertical list of action
 * entries. onCreate builds the entries with addItem into menuItems and then hands that list to a
 * ProfileAdapter, so every entry has to be added before the adapter is created. Each entry's key
 * is the string that onItemClicked matches to choose an action. Any key with no matching branch
 * does nothing when passed in.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.core.AppUtils
import app.core.ThemeHelper
import app.core.VpnHelper
import app.listeners.AboutClickListener
import app.listeners.AboutTypeListener
import app.listeners.BaseActivity
import app.listeners.RecyclerViewUtils
import app.listeners.ToastUtils
import app.models.ClearItem
import app.ui.ProfileAdapter

import com.velbevel.vultureplay.R

class AboutActivity : BaseActivity() {

    /**
     * This list is shared by reference with the adapter built at the end of onCreate.
     */
    private val menuItems = ArrayList<ClearItem>()
    fun addItem(name: String, shortName: String, imageResId: Drawable?) {
        val item = ClearItem()
        // The key is what onItemClicked dispatches on; the title is the visible, localised label.
        item.key = name
        item.setTitle(shortName)
        item.icon = imageResId
        menuItems.add(item)
    }

    /**
     * The string comparisons are exact, so a key must match the literal passed to addItem
     * character for character.
     */
    fun onItemClicked(itemName: String) {
        when (itemName) {
            "youtube" -> {
                // startActivity throws if no app can handle ACTION_VIEW. The catch turns that into
                // a toast instead of a crash.
                try {
                    val i = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://www.youtube.com/channel/example-channel"
                        )
                    )
                    startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(getString(R.string.device_not_supported), 3000, 3)
                }
            }

            "share" -> {
                try {
                    val shareBody = getString(R.string.share_app_message) + " https://play.google.com/store/apps/details?id=com.example.player&hl=en " +
                            "\n\n Android Smart Tv:\nhttps://tv-player.example/app"
                    // This is a plain ACTION_SEND with no chooser, so the system decides which
                    // share target to show.
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    startActivity(sharingIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "Help and Support" -> {
                VpnHelper.instance.showSupport(this, false)
            }

            "Check Update" -> {
                // Explicit in-app activity intents are not wrapped in try/catch, unlike the
                // external ones.
                startActivity(Intent(this, AppUpdateActivity::class.java))
            }

            "Other App" -> {
                    val i = Intent(this, OtherAppActivity::class.java)
                    startActivity(i)
            }

            "Get app for android tv" -> {
                try {
                    var intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://tv-player.example/app"
                        )
                    )
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_about)
        // The integer passed to each AboutClickListener identifies which icon was tapped. The back
        // arrow uses 0 and the others 1 to 5.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(AboutClickListener(this, DEFAULT_VALUE))
        findViewById<ImageView>(R.id.ivGram)?.setOnClickListener(AboutClickListener(this, 1))
        findViewById<ImageView>(R.id.ivSkype)?.setOnClickListener(AboutClickListener(this, 2))
        findViewById<ImageView>(R.id.ivTele)?.setOnClickListener(AboutClickListener(this, 3))
        findViewById<ImageView>(R.id.ivWhatsApp)?.setOnClickListener(AboutClickListener(this, 4))
        // The WhatsApp icon keeps its listener but is removed from layout.
        findViewById<ImageView>(R.id.ivWhatsApp)?.setVisibility(View.GONE)
        findViewById<ImageView>(R.id.ivYoutube)?.setOnClickListener(AboutClickListener(this, 5))
        // The label is the localised version word followed by a fixed "-1.0" suffix.
        val versionName = getString(R.string.version) + "-1.0"
        findViewById<TextView>(R.id.tv_app_version)?.setText(versionName)
        val howUseLabel = getString(R.string.how_use_app)
        // Entries appear in the list in the order they are added here.
        this.addItem(
            "youtube",
            howUseLabel,
            ContextCompat.getDrawable(this, R.drawable.ic_youtube)
        )
        val strGetAppTv = getString(R.string.get_app_tv)

            this.addItem(
                "Get app for android tv",
                strGetAppTv,
                ContextCompat.getDrawable(this, R.drawable.ic_live_selected)
            )
        val strInAppPurchase = getString(R.string.in_app_purchase)
        this.addItem(
            "In App Purchase",
            strInAppPurchase,
            ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart)
        )
        val strRecommendedFriends = getString(R.string.recommended_to_friends)
        this.addItem(
            "share",
            strRecommendedFriends,
            ContextCompat.getDrawable(this, R.drawable.ic_share)
        )
        val StrRateUs = getString(R.string.rate_us)
        this.addItem(
            "Rate Us",
            StrRateUs,
            ContextCompat.getDrawable(this, R.drawable.ic_like)
        )
        val HelpSuportlabel = getString(R.string.help_support)
        this.addItem(
            "Help and Support",
            HelpSuportlabel,
            ContextCompat.getDrawable(this, R.drawable.ic_support)
        )
        val str = getString(R.string.check_update)
        this.addItem(
            "Check Update",
            str,
            ContextCompat.getDrawable(this, R.drawable.ic_refresh)
        )
        // The "Other App" entry is added only when AppUtils.shouldHideOtherApps returns false.
        if (!AppUtils.shouldHideOtherApps(this )) {
            val str2 = getString(R.string.other_application)
            this.addItem(
                "Other App",
                str2,
                ContextCompat.getDrawable(this, R.drawable.ic_mobile_application)
            )
        }
            // The layout manager is set before the adapter so the list can lay out as soon as it
            // has data.
            findViewById<RecyclerView>(R.id.recyclerView)?.let {
                RecyclerViewUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false,
                    it
                )
            }

        findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(ProfileAdapter(this, menuItems, AboutTypeListener(this)))
    }
}
