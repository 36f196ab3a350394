/*
 * Turns a menu label string into an action for the ProfileFragment it wraps. setType acts only
 * while the fragment has an activity, closes the drawer, then matches the label exactly against a
 * fixed set of strings. Most labels open an activity, some build an intent with extras first, and
 * a few hand off to the fragment or to DialogUtils. Any exception is printed and dropped, so the
 * caller never sees a failure.
 */
package app.ui2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.core.DialogUtils
import app.core.ToastHelper
import com.velbevel.devplayer.activities.AboutActivity
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.activities.AppLanguageActivity
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.activities.StreamFragmentActivity
import com.velbevel.devplayer.activities.ThemeActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.ndplayer.activities.MainActivity
import com.velbevel.vultureplay.R
import app.callbacks.ChannelTypeSetter

/**
 * Keeps no state apart from the fragment; each call reads the fragment's current activity and
 * context.
 */
class MenuItemClickListener(private val fragment: ProfileFragment) : ChannelTypeSetter {
    override fun setType(type: String) {
        try {
            // When the fragment is detached, activity is null and nothing happens; otherwise the
            // drawer is closed before any branch runs.
            fragment.activity?.let { activity ->
                fragment.closeDrawer()
                // Matching is exact and case-sensitive, so "Settings" falls to the else branch and
                // does nothing, while "settings" opens SettingActivity. Parental Control is
                // started through the activity, so its result, with request code 1010, goes to the
                // activity's onActivityResult and not to the fragment's.
                when (type) {
                    "Speed Test" -> activity.startActivity(
                        Intent(
                            activity, SpeedTestActivity::class.java
                        )
                    )

                    "Android Local" -> activity.startActivity(
                        Intent(
                            activity, MainActivity::class.java
                        )
                    )

                    "language" -> activity.startActivity(
                        Intent(
                            activity, AppLanguageActivity::class.java
                        )
                    )

                    "External Player" -> activity.startActivity(
                        Intent(
                            activity, AddedExternalPlayerActivity::class.java
                        )
                    )

                    "Player Selection" -> activity.startActivity(
                        Intent(
                            activity, PlayerSelectionActivity::class.java
                        )
                    )

                    "Recording" -> activity.startActivity(
                        Intent(
                            activity, RecordingActivity::class.java
                        )
                    )

                    "Parental Control" -> activity.startActivityForResult(
                        Intent(
                            activity, ParentalControlActivity::class.java
                        ), 1010
                    )

                    "themes" -> activity.startActivity(
                        Intent(
                            activity, ThemeActivity::class.java
                        )
                    )

                    "Check Update" -> activity.startActivity(
                        Intent(
                            activity, AppUpdateActivity::class.java
                        )
                    )

                    "VPN" -> activity.startActivity(
                        Intent(
                            activity, VPNConnectActivity::class.java
                        )
                    )

                    "Other App" -> fragment.activity?.let { context ->
                        try {
                            // Opens a store page through ACTION_VIEW; when no app can handle it,
                            // startActivity throws ActivityNotFoundException, which the inner
                            // catch handles.
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=" + "com.example.otherapp"
                                    )
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            // The toast uses the app-wide context from AppActivity, not this
                            // activity, to show the device_not_supported message.
                            val message = context.getString(R.string.device_not_supported)
                            ToastHelper.toast(
                                AppActivity.appContext,
                                message,
                                3000,
                                3
                            ).show()
                        }
                    }

                    "Refresh Data" -> fragment.context?.let {
                        // RefreshCallback is the listener given to the dialog: its onRefresh calls
                        // AppUtils.drop with "drop all", and its onCancel does nothing.
                        DialogUtils.refreshData(it, "all", RefreshCallback(it))
                    }

                    "radio" -> Intent(
                        fragment.context, StreamFragmentActivity::class.java
                    ).let { intent ->
                        Bundle().also {
                            it.putString("type", "radio")
                        }.let {
                            intent.putExtras(it)
                        }
                        // This writes the same "type" key the bundle already set, so the intent
                        // carries one "type" extra equal to "radio".
                        intent.putExtra("type", "radio")
                        fragment.startActivity(intent)
                    }


                    "Catch Up" -> CategoryModel().also {
                        // Catch Up and Playlist build the same kind of CategoryModel, named with
                        // the "all" string and given id "-1", and differ only in categoryType;
                        // StreamActivity receives it as the "model" extra.
                        it.categoryName = fragment.getString(R.string.all)
                        it.categoryId = "-1"
                        it.categoryType = "tv_archive"
                        Intent(
                            activity, StreamActivity::class.java
                        ).also { intent ->
                            intent.putExtra("model", it)
                            fragment.startActivity(intent)
                        }
                    }

                    "Refresh Epg" -> {
                        // EPG setup is left to the fragment.
                        fragment.openEpgSetup()
                    }

                    "Clear Data" -> activity.startActivity(
                        Intent(
                            activity, ClearActivity::class.java
                        )
                    )

                    "settings" -> activity.startActivity(
                        Intent(
                            activity, SettingActivity::class.java
                        )
                    )

                    "About Us" -> activity.startActivity(
                        Intent(
                            activity, AboutActivity::class.java
                        )
                    )

                    "Playlist" -> {
                        fragment.closeDrawer()
                        CategoryModel().also {
                            it.categoryName = fragment.getString(R.string.all)
                            it.categoryId = "-1"
                            it.categoryType = "playlist"
                            Intent(
                                fragment.context, StreamActivity::class.java
                            ).also { intent ->
                                intent.putExtra("model", it)
                                // Unlike Catch Up, which uses fragment.startActivity, this branch
                                // starts StreamActivity through the activity.
                                activity.startActivity(intent)
                            }
                        }

                    }

                    "BackUp" -> activity.startActivity(
                        Intent(
                            activity, BackUpActivity::class.java
                        ).setAction("BackUp")
                    )

                    "Logout" -> DialogUtils.showLogoutDialog(activity)

                    else -> Unit
                }
            }
        } catch (e: Exception) {
            // Catches anything thrown outside the Other App branch, such as a failing
            // startActivity, and only prints it.
            e.printStackTrace()
        }
    }
}
