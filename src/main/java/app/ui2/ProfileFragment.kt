/*
 * Builds the profile menu screen. onViewCreated fills items with ClearItem entries in display
 * order, each holding a fixed key, a localized title and an icon. It then hands the list to a
 * ProfileAdapter together with a MenuItemClickListener bound to this fragment. Two entries depend
 * on state: Catch Up is left out in M3U mode, and Recording is left out when the "hideLiveTv"
 * preference is true. The header shows the stored name, or the username when no name is stored,
 * plus the account expiry date, and hides parts of itself for the "xtream code m3u" login type.
 * closeDrawer and openEpgSetup are not called within this class; openEpgSetup either asks for an
 * EPG URL in a dialog or opens ImportEPGActivity.
 */
package app.ui2

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.DialogUtils
import app.core.EpgUrlSaveClickListener
import app.core.FocusScaleListener
import app.db.AppPreferences
import app.db.LoginPreferences
import app.listeners.ClickHandler
import app.models.ClearItem
import app.ui.ProfileAdapter
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.vultureplay.R

class ProfileFragment : Fragment() {

    companion object {
        var instance: ProfileFragment? = null
    }

    /**
     * Cleared and rebuilt each time the view is created, so entries never pile up across view
     * recreation.
     */
    var items = ArrayList<ClearItem>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When there is no context, no menu is built and the adapter is never attached further
        // down.
        context?.let { ctx ->
            items.clear()
            if (!AppUtils.isM3uMode()) {
                // The first argument is the key stored on the item, and the second is the
                // localized title shown to the user.
                addMenuItem(
                    "Catch Up",
                    getString(R.string.catch_up),
                    ContextCompat.getDrawable(ctx, R.drawable.ic_catch_up)
                )
            }
            addMenuItem(
                "settings",
                getString(R.string.settings),
                ContextCompat.getDrawable(ctx, R.drawable.ic_data_flow)
            )
            addMenuItem(
                "Refresh Data",
                getString(R.string.refresh_movie_data),
                ContextCompat.getDrawable(ctx, R.drawable.ic_refresh)
            )
            addMenuItem(
                "Refresh Epg",
                getString(R.string.refresh_epg),
                ContextCompat.getDrawable(ctx, R.drawable.ic_refresh)
            )
            addMenuItem(
                "Player Selection",
                getString(R.string.player_selection),
                ContextCompat.getDrawable(ctx, R.drawable.ic_player_setting)
            )
            addMenuItem(
                "Parental Control",
                getString(R.string.parental_control),
                ContextCompat.getDrawable(ctx, R.drawable.ic_password)
            )
            // RECORD / RECORDING (ocultable si hideLiveTv)
            if (!(AppPreferences.prefs?.getBoolean("hideLiveTv", false) ?: false)) {
                // A missing preferences object counts as false here, so Recording is shown by
                // default.
                addMenuItem(
                    key = "Recording",
                    titleName = getString(R.string.recording),
                    icon = ContextCompat.getDrawable(ctx, R.drawable.ic_record)
                )
            }
            addMenuItem(
                "Playlist",
                getString(R.string.playlist),
                ContextCompat.getDrawable(ctx, R.drawable.ic_play_playlist_nav)
            )
            addMenuItem(
                "External Player",
                getString(R.string.external_player),
                ContextCompat.getDrawable(ctx, R.drawable.ic_play_accent)
            )
            addMenuItem(
                "themes",
                getString(R.string.app_themes),
                ContextCompat.getDrawable(ctx, R.drawable.ic_theme)
            )
            addMenuItem(
                "language",
                getString(R.string.app_language),
                ContextCompat.getDrawable(ctx, R.drawable.ic_language)
            )
            addMenuItem(
                "Speed Test",
                getString(R.string.speed_test),
                ContextCompat.getDrawable(ctx, R.drawable.ic_motor)
            )
            addMenuItem(
                "Clear Data",
                getString(R.string.clear_data),
                ContextCompat.getDrawable(ctx, R.drawable.ic_delete_nav)
            )
            addMenuItem(
                "Logout",
                getString(R.string.logout),
                ContextCompat.getDrawable(ctx, R.drawable.ic_logout_gray)
            )
        }

        // Shows the raw stored name, which may be empty; the username fallback below applies only
        // to tvUsername.
        requireView().findViewById<TextView>(R.id.tvName)?.text =
            LoginPreferences.prefs?.getString("name", "") ?: ""

        // Any stored name of length 1 or more wins; otherwise the username is used, and "" when
        // neither is stored.
        val name = if ((LoginPreferences.prefs?.getString("name", "")?.length ?: 0) > 0) {
            LoginPreferences.prefs?.getString("name", "") ?: ""
        } else {
            LoginPreferences.prefs?.getString("username", "") ?: ""
        }

        // Produces a white bold "Name:" label followed by the chosen name, rendered from HTML.
        requireView().findViewById<TextView>(R.id.tvUsername)?.text =
            AppUtils.fromHtml("<font color='#ffffff'><b>".plus(getString(R.string.name))
                .plus(":</b></font> ").plus(name))

        val tvURL = requireView().findViewById<TextView>(R.id.tvURL)
        // The login type defaults to "xtream code api", and a null preferences object compares
        // unequal, so in both cases the URL line stays visible.
        if (AppPreferences.prefs?.getString("login_type", "xtream code api").equals("xtream code m3u")) {
            tvURL?.visibility = View.GONE
        }

        // The expiry text is set even when the view was hidden just above.
        tvURL?.text =
            AppUtils.fromHtml("<font color='#ffffff'><b>".plus(getString(R.string.account_expiry_date))
                .plus("</b></font> ").plus(AppUtils.getExpiryDate(context)))

        requireView().findViewById<TextView>(R.id.tvManageProfile)?.visibility = View.GONE

        val ivNext = requireView().findViewById<ImageView>(R.id.iv_next)
        // The click goes to ClickHandler, which receives this fragment.
        ivNext.setOnClickListener(ClickHandler(this))

        if (AppPreferences.prefs?.getString("login_type", "xtream code api")
                .equals("xtream code m3u")) {
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            ivNext?.visibility = View.INVISIBLE
        }

        context?.let { ctx ->
            val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // TVs and tablets get a two-column grid, and every other device gets a single vertical
            // list.
            rv?.layoutManager = if (AppUtils.isTvDevice(ctx) || AppUtils.isTablet(ctx)) {
                GridLayoutManager(ctx, 2)
            } else {
                LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                ProfileAdapter(ctx, items, MenuItemClickListener(this))
        }
    }

    /**
     * Acts only on non-TV devices hosted by DashboardActivity, and closes the start-edge drawer
     * only if it is open.
     */
    fun closeDrawer() {
        val activity = activity
        if (activity != null && !AppUtils.isTvDevice(activity)) {
            if (activity is DashboardActivity) {
                val dl: androidx.drawerlayout.widget.DrawerLayout? = activity.findViewById(R.id.drawer)
                if (dl != null && dl.isDrawerOpen(GravityCompat.START)) {
                    dl.closeDrawer(GravityCompat.START)
                }
            }
        }
    }

    /**
     * Only M3U mode with an empty saved "epg_url" asks for a URL; every other case goes straight
     * to ImportEPGActivity.
     */
    fun openEpgSetup() {
        context?.let { ctx ->
            if (AppUtils.isM3uMode()) {
                val epg = AppPreferences.prefs?.getString("epg_url", "") ?: ""
                if (epg.isEmpty()) {
                    val dialog = DialogUtils.createDialog(ctx, R.layout.dialog_epg_url)
                    dialog.setCanceledOnTouchOutside(true)
                    // The dialog is wired up and shown only when it has a window; otherwise
                    // nothing appears.
                    dialog.window?.let {
                        val btnyes = dialog.findViewById<Button>(R.id.btn_positive)
                        val btnno  = dialog.findViewById<Button>(R.id.btn_negative)
                        val etUrl  = dialog.findViewById<EditText>(R.id.etUrl)
                        btnno.setOnClickListener { dialog.dismiss() }
                        // Saving the entered URL is handled by EpgUrlSaveClickListener, which
                        // receives the field, the dialog and the context.
                        btnyes.setOnClickListener(EpgUrlSaveClickListener(etUrl, dialog, false, ctx))
                        btnyes.onFocusChangeListener = FocusScaleListener(btnyes, ctx)
                        btnno.onFocusChangeListener  = FocusScaleListener(btnno, ctx)
                        // A transparent window background lets the layout's own shape show without
                        // the default dialog frame.
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                    }
                } else {
                    ctx.startActivity(Intent(ctx, ImportEPGActivity::class.java))
                }
            } else {
                ctx.startActivity(Intent(ctx, ImportEPGActivity::class.java))
            }
        }
    }

    /**
     * Appends to the end of items without checking for duplicate keys, so call order sets the menu
     * order.
     */
    fun addMenuItem(key: String, titleName: String, icon: Drawable?) {
        val dd = ClearItem()
        dd.key = key
        dd.title = titleName
        dd.icon = icon
        items.add(dd)
    }
}
