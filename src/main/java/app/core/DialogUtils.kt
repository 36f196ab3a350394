/*
 * Builds and shows each of the app's modal dialogs: exit, category picker, EPG list, confirmation,
 * logout, parental password, recording, rename, sort, refresh and permission prompts. Most methods
 * follow the same order: create a Dialog, request no title before setting the content view, find
 * views by id, attach click and focus listeners, then call show. Results leave through the
 * callback passed in (RefreshListener, CacheConfirmListener or a category listener), or through
 * listener classes that receive the dialog so they can close it. Each show method wraps its work
 * in a catch that only prints the stack trace, so a missing view or a bad argument leaves no
 * dialog on screen rather than crashing the caller. checkAppValidity stands apart and only
 * compares a stored preference with an encoded package name.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CacheConfirmListener
import app.callbacks.RefreshListener
import app.db.AppPreferences
import app.db.StreamQueries
import app.listeners.DialogDismissListener
import androidx.core.content.ContextCompat
import app.ui.CategoryAdapter
import app.ui.EpgDialogAdapter
import app.ui.FavouriteOrSortClickListener
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R

object DialogUtils {

    /* ──────────────────────────────────────────────────────
       COMMON UTILS
    ────────────────────────────────────────────────────── */

    /**
     * Common helper: builds a dialog without title, with translucent status,
     * transparent background and the bottom-to-top animation.
     */
    @JvmStatic
    fun createDialog(context: Context, layoutRes: Int): Dialog {
        val dialog = Dialog(context)
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutRes)

        // Adds a window flag given as a raw integer. If the window is null, the ?. skips this line
        // and the next two, and the dialog keeps its default window settings.
        dialog.window?.addFlags(67108864)

        // The animation style is written directly into the window's attributes object rather than
        // applied through setAttributes.
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop

        // The transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is returned without being shown, so callers can attach listeners first and
        // then call show themselves.
        return dialog
    }

    /**
     * Returns true when the string stored under app_sorting equals AppUtils.encodeText of the
     * package name with its dots removed. When the preference store is null or the key is missing,
     * the built-in default string is compared instead, so the result then depends only on what
     * encodeText returns.
     */
    @JvmStatic
    fun checkAppValidity(): Boolean {
        try {
            // Package name without dots, encoded and compared with the stored value
            val pkg = "com.velbevel.vultureplay".replace(".", "")
            val value = AppPreferences.prefs?.getString("app_sorting", "315134522315451822211220211851612125")
                ?: "315134522315451822211220211851612125"

            // The encoded value must match the stored string exactly, character for character, for
            // the check to pass.
            val computed = AppUtils.encodeText(pkg)

            return computed == value
        } catch (e: Exception) {
            e.printStackTrace()
            // On error the check passes
            return true
        }
    }

    /** Applies the focus listener to a button */
    @JvmStatic
    fun applyFocusEffect(view: Button, context: Context) {
        // This replaces any earlier focus listener on the button, because a view holds only one
        // OnFocusChangeListener.
        view.setOnFocusChangeListener(FocusScaleListener(view, context))
    }

    /* ──────────────────────────────────────────────────────
       1️⃣ EXIT DIALOG
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showExitDialog(activity: Activity) {
        try {
            // Unlike createDialog, this sets the animation before the no-title request and the
            // content view, and it leaves the background until the device check below.
            val dialog = Dialog(activity)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.exit_alert)
            // Touching outside the dialog does not close it, so it stays open until a button is
            // pressed or the dialog is cancelled.
            dialog.setCanceledOnTouchOutside(false)
            // Views are looked up and the dialog is shown only when the window exists; otherwise
            // the method does nothing.
            if (dialog.window != null) {
                val dialogButton = dialog.findViewById<Button>(R.id.btn_positive)
                dialogButton?.text = activity.getString(R.string.yes)
                // The Yes listener receives both the dialog and the activity, so its click
                // handling has access to the activity as well as the dialog.
                dialogButton.setOnClickListener(DialogClickListener(dialog, activity))

                val dialogButtonNegative = dialog.findViewById<Button>(R.id.btn_negative)
                dialogButtonNegative?.text = activity.getString(R.string.no)
                // The number given to DialogDismissListener differs at each call site in this
                // object and is passed through unchanged.
                dialogButtonNegative.setOnClickListener(DialogDismissListener(dialog, 3))

                // Focus Effects
                applyFocusEffect(dialogButton, activity)
                applyFocusEffect(dialogButtonNegative, activity)

                // Full screen overlay or plain transparent background
                if (AppUtils.isMobile(activity) || AppUtils.isTablet(activity)) {
                    dialog.window?.setLayout(-1, -1)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay)))
                } else {
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                // Showing a dialog over an activity that is finishing can throw, so the show is
                // skipped in that case.
                if (!activity.isFinishing) {
                    dialog.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /* ──────────────────────────────────────────────────────
       2️⃣ CATEGORY SELECTION DIALOG
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showCategoryDialog(activity: Activity, arrayList: ArrayList<CategoryModel>, mSelectedModel: CategoryModel?, mCategoryClickListener: CategoryAdapter.OnCategoryClickListener) {
        try {
            val dialog = createDialog(activity, R.layout.show_category_dialog)

            // Either lookup can return null if the layout lacks the id. ivCancel is dereferenced
            // later without a check, and a missing view there ends in the catch with no dialog
            // shown.
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            val ivCancel = dialog.findViewById<ImageView>(R.id.ivCancel)

            recyclerView?.layoutManager = LinearLayoutManager(activity)

            // The adapter needs the RecyclerView itself, so it is built only when the view exists.
            // Without the view, the dialog still appears but with no list.
            if (recyclerView != null) {
                val adapter = CategoryAdapter(
                    arrayList, activity, mSelectedModel, recyclerView, null,
                    object : CategoryAdapter.OnCategoryClickListener {
                        override fun onCategoryClick(model: CategoryModel) {
                            mCategoryClickListener.onCategoryClick(model)
                            dialog.dismiss()
                        }
                    }
                )
                recyclerView.adapter = adapter
            }

            ivCancel.setOnClickListener(DialogDismissListener(dialog, 10))
            dialog.window?.setLayout(-1, -1) // Full Screen
            dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay)))

            // The isFinishing guard matches the exit dialog and avoids showing over a closing
            // activity.
            if (!activity.isFinishing) dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }

    /* ──────────────────────────────────────────────────────
       3️⃣ EPG ROW DIALOG
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showEpgListDialog(context: Context, listing: List<EpgListing>) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Content is set after the no-title request, in the order Android requires.
            dialog.setContentView(R.layout.show_category_dialog) // Reusing layout

            // Returns without showing anything when the dialog has no window.
            if (dialog.window == null) return

            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            val ivCancel = dialog.findViewById<ImageView>(R.id.ivCancel)

            recyclerView?.layoutManager = LinearLayoutManager(context)

            // The listing goes to the adapter as given, so an empty list produces an empty
            // full-screen dialog. The false flag is passed unchanged.
            val adapter = EpgDialogAdapter(context, listing, false)
            recyclerView?.adapter = adapter

            ivCancel.setOnClickListener(DialogDismissListener(dialog, 1))

            dialog.window?.setLayout(-1, -1)
            dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.colorOverlay)))

            // There is no isFinishing check here, because only a Context, not an Activity, is
            // available.
            dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }

    /* ──────────────────────────────────────────────────────
       4️⃣ CONFIRMATION DIALOGS (Confirmation, Logout, Parental Password)
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showConfirmationDialog(context: Context, title: String?, msg: String?, mRefreshListener: RefreshListener) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.confirmation_dialog)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(false)
            if (dialog.window != null) {
                val tvDesc = dialog.findViewById<TextView>(R.id.tv_description)
                val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)

                // The title and message replace the layout's default text only when they are
                // non-null and non-empty. An empty string keeps the text from the layout.
                if (!title.isNullOrEmpty()) tvTitle?.text = title
                if (!msg.isNullOrEmpty()) tvDesc?.text = msg

                val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
                // Yes and No share ChoiceClickListener and the same RefreshListener. Only the
                // numbers 2 and 3 tell the two buttons apart.
                btnYes.setOnClickListener(ChoiceClickListener(mRefreshListener, dialog, 2))

                val btnNo = dialog.findViewById<Button>(R.id.btn_no)
                btnNo.setOnClickListener(ChoiceClickListener(mRefreshListener, dialog, 3))

                // These are assigned directly instead of through applyFocusEffect, which gives the
                // same result for Buttons.
                btnYes.onFocusChangeListener = FocusScaleListener(btnYes, context)
                btnNo.onFocusChangeListener = FocusScaleListener(btnNo, context)

                dialog.show()
            }
        } catch (e: Exception) { e.printStackTrace() }

    }

    @JvmStatic
    fun showLogoutDialog(context: Context) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.logout_alert)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(false)
            if (dialog.window != null) {
                val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
                val btnNo = dialog.findViewById<Button>(R.id.btn_no)

                btnYes.onFocusChangeListener = FocusScaleListener(btnYes, context)
                btnNo.onFocusChangeListener = FocusScaleListener(btnNo, context)

                // No only closes the dialog.
                btnNo.setOnClickListener(DialogDismissListener(dialog, 11))

                // Yes passes the context, the dialog and 0 to ConfirmClickListener. Nothing else
                // in this method reacts to the choice.
                btnYes.setOnClickListener(ConfirmClickListener(context, dialog, 0))
            }
            dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }

    @JvmStatic
    fun showParentalPasswordDialog(context: Context, password: String?, mRefreshListener: RefreshListener) {
        try {
            val dialog = createDialog(context, R.layout.parental_password_dialog)
            dialog.setCanceledOnTouchOutside(false)
            // Neither an outside touch nor the back key closes this dialog, so the user must press
            // one of its two buttons.
            dialog.setCancelable(false)

            val btnPositive = dialog.findViewById<Button>(R.id.btn_positive)
            val btnNegative = dialog.findViewById<Button>(R.id.btn_negative)
            val etConfirmPassword = dialog.findViewById<EditText>(R.id.etConfirmPass)
            val etPwd = dialog.findViewById<EditText>(R.id.etPwd)

            // A null password makes !! throw, and the catch absorbs it, so no dialog appears. An
            // empty string means nothing is stored yet and selects the two-field setup mode. For
            // example, "abc" gives a single field, while "" gives a field plus a confirmation
            // field.
            val isFirstTime = password!!.isEmpty()
            // With a stored password only one entry is needed: the confirm field is hidden, the
            // entry field shows the password hint, the keyboard offers Go and the positive button
            // reads unlock.
            if (!isFirstTime) {
                etConfirmPassword?.visibility = View.GONE
                etPwd?.visibility = View.VISIBLE
                etPwd?.hint = context.getString(R.string.password)
                etPwd.imeOptions = EditorInfo.IME_ACTION_GO
                btnPositive.text = context.getString(R.string.unlock)
            } else {
                etConfirmPassword?.visibility = View.VISIBLE
                etPwd?.visibility = View.VISIBLE
            }

            // The listener receives both fields, the mode flag and the stored password, so the
            // checking or saving happens when the button is clicked, not here.
            btnPositive.setOnClickListener(PasswordConfirmClickListener(etPwd, isFirstTime, etConfirmPassword, context, mRefreshListener, dialog, password))
            // Cancel reports to the same RefreshListener, using code 4.
            btnNegative.setOnClickListener(ChoiceClickListener(mRefreshListener, dialog, 4))

            applyFocusEffect(btnPositive, context)
            applyFocusEffect(btnNegative, context)

            dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }

    /** The parental password dialog under the name stream lists use. */
    @JvmStatic
    fun showPasswordDialog(context: Context, password: String?, mRefreshListener: RefreshListener) =
        showParentalPasswordDialog(context, password, mRefreshListener)

    /* ──────────────────────────────────────────────────────
       5️⃣ INPUT DIALOGS (Recording, Rename)
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showRecordingDialog(context: Context, streamDataModel: StreamDataModel) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Content is set after the no-title request, in the order Android requires.
            dialog.setContentView(R.layout.recording_confirmaton_dialog)

            val btnPositive = dialog.findViewById<Button>(R.id.btn_positive)
            val btnNegative = dialog.findViewById<Button>(R.id.btn_negative)
            val etDuration = dialog.findViewById<EditText>(R.id.et_duration)
            val etFileName = dialog.findViewById<EditText>(R.id.et_file_name)

            btnPositive.text = context.getString(R.string.start)
            // DialogSubmitClickListener reads the file name and duration fields when Start is
            // pressed, so it sees whatever the user has typed by then.
            btnPositive.setOnClickListener(DialogSubmitClickListener(etFileName, etDuration, context, streamDataModel, dialog))

            btnNegative.setOnClickListener(DialogDismissListener(dialog, 5))

            applyFocusEffect(btnPositive, context)
            applyFocusEffect(btnNegative, context)

            // The background is made transparent just before showing. No isFinishing check is made
            // here, because only a Context is available.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }

    @JvmStatic
    fun showRenameDialog(activity: Activity, categoryModel: CategoryModel, mlListener: CacheConfirmListener) {
        try {
            val dialog = createDialog(activity, R.layout.rename_playlist_layout)
            dialog.setCanceledOnTouchOutside(false)

            // A null name becomes an empty string, so setText and the length check below never
            // receive null.
            val oldPlaylistName = categoryModel.categoryName ?: ""
            val etRenamePlaylist = dialog.findViewById<EditText>(R.id.et_rename_playlist)
            etRenamePlaylist?.setText(oldPlaylistName)

            // Safe Cursor Handling
            val cursorPosition = oldPlaylistName.length
            // Names longer than two characters put the cursor just before the last character. For
            // example, "Sports" has length 6 and gets selection 5. Names of zero to two characters
            // keep the EditText's default cursor position.
            if (cursorPosition > 2) {
                // The inner catch keeps a selection failure from stopping the rest of the dialog
                // setup.
                try { etRenamePlaylist.setSelection(cursorPosition - 1) } catch (e: Exception) { e.printStackTrace() }

            }

            val btnPositive = dialog.findViewById<Button>(R.id.btn_positive)
            btnPositive?.text = activity.getString(R.string.rename)
            // Uses the same listener class as the recording dialog, through a different
            // constructor that takes the field, the category, the callback and the dialog.
            btnPositive.setOnClickListener(DialogSubmitClickListener(etRenamePlaylist, activity, categoryModel, mlListener, dialog))

            val btnNegative = dialog.findViewById<Button>(R.id.btn_negative)
            btnNegative?.text = activity.getString(R.string.cancel)
            btnNegative.setOnClickListener(DialogDismissListener(dialog, 12))

            applyFocusEffect(btnPositive, activity)
            applyFocusEffect(btnNegative, activity)

            // The isFinishing guard avoids showing a dialog over an activity that is closing.
            if (!activity.isFinishing) dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }

    /* ──────────────────────────────────────────────────────
       6️⃣ SORT DIALOG
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showSortDialog(context: Context, screenType: String, mlListener: CacheConfirmListener) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.sort_alert_box)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(false)
            if (dialog.window != null) {
                val radioGroup = dialog.findViewById<RadioGroup>(R.id.rg_radiogroup)
                val btnPositive = dialog.findViewById<Button>(R.id.btn_positive)
                val btnNegative = dialog.findViewById<Button>(R.id.btn_negative)

                val rbDefault = dialog.findViewById<RadioButton>(R.id.rb_Default)
                val rbRecentlyAdded = dialog.findViewById<RadioButton>(R.id.rb_top_added)
                val rbChannelAsc = dialog.findViewById<RadioButton>(R.id.rb_channel_asc)
                val rbChannelDesc = dialog.findViewById<RadioButton>(R.id.rb_channel_desc)
                val rbAtoZ = dialog.findViewById<RadioButton>(R.id.rb_atoz)
                val rbZtoA = dialog.findViewById<RadioButton>(R.id.rb_ztoa)

                // Focus Animations
                btnPositive.onFocusChangeListener = FocusScaleListener(btnPositive, context)
                btnNegative.onFocusChangeListener = FocusScaleListener(btnNegative, context)
                // Radio buttons use their own focus listener with a fixed scale of 1.09, instead
                // of the button focus effect.
                rbDefault.onFocusChangeListener = RadioFocusListener(rbDefault, 1.09f)
                rbRecentlyAdded.onFocusChangeListener = RadioFocusListener(rbRecentlyAdded, 1.09f)
                rbAtoZ.onFocusChangeListener = RadioFocusListener(rbAtoZ, 1.09f)
                rbZtoA.onFocusChangeListener = RadioFocusListener(rbZtoA, 1.09f)
                rbChannelAsc.onFocusChangeListener = RadioFocusListener(rbChannelAsc, 1.09f)
                rbChannelDesc.onFocusChangeListener = RadioFocusListener(rbChannelDesc, 1.09f)

                // Hiding Channel sorting options by default
                rbChannelAsc.visibility = View.GONE
                // The channel buttons start hidden. The selection restore that follows checks one
                // button according to StreamQueries.getSortOrder(screenType): "1" recently added,
                // "2" A to Z, "3" Z to A, "4" and "5" channel ascending and descending, and
                // anything else Default. A saved "4" or "5" therefore checks a channel button even
                // on a screen that keeps it hidden.
                rbChannelDesc.visibility = View.GONE

                // Restore selection
                when (StreamQueries.getSortOrder(screenType)) {
                    "1" -> rbRecentlyAdded.isChecked = true
                    "2" -> rbAtoZ.isChecked = true
                    "3" -> rbZtoA.isChecked = true
                    "4" -> rbChannelAsc.isChecked = true
                    "5" -> rbChannelDesc.isChecked = true
                    else -> rbDefault.isChecked = true
                }

                // Visibility Logic based on Screen Type
                when (screenType) {
                    "live_category" -> rbRecentlyAdded.visibility = View.GONE
                    "movie_category" -> rbRecentlyAdded.visibility = View.GONE
                    "series_category" -> rbRecentlyAdded.visibility = View.GONE
                    "live" -> {
                        // Only live and radio show all three extra options. The three category
                        // types hide recently added and keep the channel buttons hidden.
                        rbRecentlyAdded.visibility = View.VISIBLE
                        rbChannelAsc.visibility = View.VISIBLE
                        rbChannelDesc.visibility = View.VISIBLE
                    }
                    "radio" -> {
                        // Radio uses the same option set as live.
                        rbRecentlyAdded.visibility = View.VISIBLE
                        rbChannelAsc.visibility = View.VISIBLE
                        rbChannelDesc.visibility = View.VISIBLE
                    }
                    else -> {
                        // Other types: hide channel options
                        rbChannelAsc.visibility = View.GONE
                        // On any other screen type, recently added keeps the layout's own
                        // visibility.
                        rbChannelDesc.visibility = View.GONE
                    }
                }

                // M3U logic check
                if ((AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u") {
                    // This runs after the screen-type switch, so a login_type of "xtream code m3u"
                    // hides recently added even on live and radio. A null preference store or a
                    // missing key counts as "xtream code api".
                    rbRecentlyAdded.visibility = View.GONE
                }

                btnNegative.setOnClickListener(DialogDismissListener(dialog, 7))
                // FavouriteOrSortClickListener receives the group, the screen type, the callback
                // and the dialog, so the chosen option is read from the RadioGroup only when OK is
                // pressed.
                btnPositive.setOnClickListener(FavouriteOrSortClickListener(radioGroup, screenType, mlListener, dialog))

                dialog.show()
            }
        } catch (e: Exception) { e.printStackTrace() }

    }

    /** The live player's options: the sort dialog for its channel list. */
    @JvmStatic
    fun showOptionsDialog(context: Context, screenType: String, mlListener: CacheConfirmListener) =
        showSortDialog(context, screenType, mlListener)

    /* ──────────────────────────────────────────────────────
       7️⃣ REFRESH & PERMISSION DIALOGS
    ────────────────────────────────────────────────────── */

    @JvmStatic
    fun showRefreshDataDialog(context: Context?, screenType: String, mRefreshListener: RefreshListener) {
        // A null context returns before any dialog work, outside the try block.
        if (context == null) return

        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.refresh_data_alert)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(false)
            if (dialog.window != null) {
                val buttonPositive = dialog.findViewById<Button>(R.id.btn_yes)
                val textView = dialog.findViewById<TextView>(R.id.tv_description)

                // Yes and No share ChoiceClickListener and the caller's listener, and are told
                // apart only by the codes 0 and 1.
                buttonPositive.setOnClickListener(ChoiceClickListener(mRefreshListener, dialog, 0))

                val buttonNegative = dialog.findViewById<Button>(R.id.btn_no)
                buttonNegative.setOnClickListener(ChoiceClickListener(mRefreshListener, dialog, 1))

                // Dynamic Text
                if (textView != null) {
                    // live and live_category share one message, movie and movie_category another,
                    // and series and series_category a third. Any other type, such as radio, gets
                    // the generic refresh question.
                    val msg = when (screenType) {
                        "live" -> context.getString(R.string.do_you_want_to_refresh_live)
                        "live_category" -> context.getString(R.string.do_you_want_to_refresh_live)
                        "movie_category" -> context.getString(R.string.do_you_want_refresh_movies)
                        "series_category" -> context.getString(R.string.do_you_want_to_refresh_series)
                        "movie" -> context.getString(R.string.do_you_want_refresh_movies)
                        "series" -> context.getString(R.string.do_you_want_to_refresh_series)
                        else -> context.getString(R.string.do_you_want_to_refresh)
                    }
                    textView.text = msg
                }

                buttonPositive.onFocusChangeListener = FocusScaleListener(buttonPositive, context)
                buttonNegative.onFocusChangeListener = FocusScaleListener(buttonNegative, context)

                dialog.show()
            }
        } catch (e: Exception) { e.printStackTrace() }

    }

    /** The refresh question under the name the dashboard menu uses. */
    @JvmStatic
    fun refreshData(context: Context?, screenType: String, mRefreshListener: RefreshListener) =
        showRefreshDataDialog(context, screenType, mRefreshListener)

    @JvmStatic
    fun showPermissionDialog(activity: Activity) {
        try {
            // Reuses the confirmation layout and overwrites its title, message and Yes button
            // text.
            val dialog = createDialog(activity, R.layout.confirmation_dialog)
            dialog.setCanceledOnTouchOutside(false)
            val description = dialog.findViewById<TextView>(R.id.tv_description)
            val permission = dialog.findViewById<TextView>(R.id.tv_title)

            permission?.text = activity.getString(R.string.permission)
            description?.text = activity.getString(R.string.permission_required)

            val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
            btnYes.text = activity.getString(R.string.ok)
            // This DialogClickListener constructor takes the activity first plus code 1, a
            // different signature from the (dialog, activity) form used in the exit dialog.
            btnYes.setOnClickListener(DialogClickListener(activity, dialog, 1))

            val btnNo = dialog.findViewById<Button>(R.id.btn_no)
            btnNo.setOnClickListener(DialogDismissListener(dialog, 6))

            btnYes.onFocusChangeListener = FocusScaleListener(btnYes, activity)
            btnNo.onFocusChangeListener = FocusScaleListener(btnNo, activity)

            // Skipped while the activity is finishing, as in the other activity-based dialogs.
            if (!activity.isFinishing) dialog.show()
        } catch (e: Exception) { e.printStackTrace() }

    }
}
