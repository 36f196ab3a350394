/*
 * Lists saved user profiles in swipe-to-reveal rows showing a display name and username, and
 * passes login, edit and delete taps to the UserEventListener. Each bind compares the stored login
 * details with the item. The active profile gets a white icon and the others a plain one, with a
 * playlist icon for the "xtream code m3u" type. Listeners are re-attached on every bind and
 * capture that item, and taps on the outer parts only close an open swipe layout.
 */
package app.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.UserEventListener
import androidx.core.content.ContextCompat
import app.core.AppUtils
import app.db.AppPreferences
import app.db.LoginPreferences
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.utils.SwipeRevealLayout
import com.velbevel.vultureplay.R

class UserProfileAdapter(
    @JvmField var context: Activity,
    @JvmField var listener: UserEventListener,
    val usersList: ArrayList<MultiUserDBModel>,
) : RecyclerView.Adapter<UserProfileAdapter.UserViewHolder>() {

    /**
     * Views are looked up once per inflated row; ivNext and swipeLayout are plain fields so Java
     * code can read them.
     */
    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvURL: TextView = itemView.findViewById(R.id.tvURL)
        val tvUsername: TextView = itemView.findViewById(R.id.tvUsername)
        val cardOuter: CardView = itemView.findViewById(R.id.cardOuter)
        val profileImage: ImageView = itemView.findViewById(R.id.profileImage)
        @JvmField val ivNext: ImageView = itemView.findViewById(R.id.iv_next)
        val ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)
        val deleteIcon: ImageView = itemView.findViewById(R.id.delete_icon)
        val rlForeground: RelativeLayout = itemView.findViewById(R.id.rlForeground)
        val llOuter: LinearLayout = itemView.findViewById(R.id.llOuter)
        val llInnerOuter: LinearLayout = itemView.findViewById(R.id.ll_inner_outer)
        @JvmField val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipelayout)
    }

    override fun getItemCount(): Int = usersList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.user_adapter_layout, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val item = usersList[position]

        // The display name falls back to p1 when name is null or empty: with name "" and p1 "demo"
        // the row shows "demo", and with both null it shows empty text.
        val userName = if (!item.name.isNullOrEmpty()) item.name else item.p1 ?: ""
        holder.tvUsername.text = AppUtils.formatHtml(
            "<font color='#ffffff'><b>${context.getString(R.string.name)}:</b></font>" +
                " $userName",
        )

        holder.tvURL.text = AppUtils.formatHtml(
            "<font color='#ffffff'><b>${context.getString(R.string.username)}:</b></font>" +
                " ${item.p1 ?: ""}",
        )

        // Highlight the profile that is currently logged in
        val username = LoginPreferences.prefs?.getString("username", "") ?: ""
        // When the preferences are absent, username, password and name default to empty and the
        // login type defaults to "xtream code api".
        val password = LoginPreferences.prefs?.getString("password", "") ?: ""
        val name = LoginPreferences.prefs?.getString("name", "") ?: ""
        val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
        // A profile counts as active only when all four values match exactly; one difference, such
        // as a changed password, gives it the plain icon.
        when {
            username == item.p1 &&
                password == item.p2 &&
                name == item.name &&
                loginType == item.type -> {
                if (item.type == "xtream code m3u") {
                    holder.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_playlist_white))
                } else {
                    holder.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_eyes_white))
                }
            }
            else -> {
                if (item.type == "xtream code m3u") {
                    holder.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_playlist_black))
                } else {
                    holder.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_eyes))
                }
            }
        }

        holder.rlForeground.setOnClickListener { listener.onLoginProfile(item) }
        holder.ivNext.setOnClickListener { listener.onLoginProfile(item) }
        holder.deleteIcon.setOnClickListener {
            // Delete fires only when AppUtils.isHitAllow() returns true; otherwise the tap is
            // dropped.
            if (AppUtils.isHitAllow()) {
                listener.onDeleteProfile(item.userid)
            }
        }

        // Taps on the card close an open swipe layout and do nothing else; logging in needs the
        // foreground or the arrow.
        holder.cardOuter.setOnClickListener {
            if (holder.swipeLayout.isOpened) {
                holder.swipeLayout.close(true)
            }
        }

        // Edit closes an open swipe and then reports the edit whether or not the row was open.
        holder.ivEdit.setOnClickListener {
            if (holder.swipeLayout.isOpened) {
                holder.swipeLayout.close(true)
            }

            listener.onEditProfile(item)
        }

        holder.llOuter.setOnClickListener {
            if (holder.swipeLayout.isOpened) {
                holder.swipeLayout.close(true)
            }
        }

        // The selected state lets TextViews set to marquee ellipsizing scroll long text.
        holder.tvURL.isSelected = true
        holder.tvUsername.isSelected = true

        // Returning true marks long presses on these four row areas as handled, so nothing else
        // reacts to them.
        holder.llOuter.setOnLongClickListener {
            true
        }

        holder.cardOuter.setOnLongClickListener {
            true
        }

        holder.llInnerOuter.setOnLongClickListener {
            true
        }

        holder.rlForeground.setOnLongClickListener {
            true
        }
    }

}
