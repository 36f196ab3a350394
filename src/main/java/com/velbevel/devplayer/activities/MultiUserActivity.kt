/*
 * Lists saved user profiles from MultiUserDatabase and lets the user add, edit, delete or log in
 * with one. loadProfiles reads every profile into users and either binds a new UserProfileAdapter
 * or shows the empty layout, and the adapter calls back through the ProfileActionListener methods.
 * Editing opens EditProfileActivity through resultLauncher. Deleting asks for confirmation, then
 * removes the profile's rows and reloads. Logging in either stores the playlist fields in
 * preferences and opens the playlist through M3uUrlUtil, or sends an authenticateUser request. The
 * "userId" preference written at login is the value that delete compares against.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.UserEventListener as ProfileActionListener
import app.callbacks.RefreshListener
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.vultureplay.R
import app.core.AppUtils
import app.core.DialogUtils
import app.core.LoginResultHandler
import app.core.M3uUrlUtil
import app.core.ProgressDialogHelper
import app.core.RetrofitClient
import app.core.ThemeHelper
import app.core.ToastHelper
import app.core.XtreamLoginCallback
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.db.MultiUserDatabase
import app.listeners.BaseActivity
import app.listeners.CallbackAdapter
import app.listeners.MultiUserClickHandler
import app.ui.UserProfileAdapter

class MultiUserActivity : BaseActivity(), ProfileActionListener {

    /**
     * Replaced, not cleared, on each loadProfiles call; the adapter built there holds the new
     * list.
     */
    var users = ArrayList<MultiUserDBModel>()
    /**
     * Keeps the last adapter built. When a reload finds no profiles, it is left as it is, still
     * attached to the now hidden RecyclerView.
     */
    var adapter: UserProfileAdapter? = null

    /**
     * Registered in a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires; results go to CallbackAdapter.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        CallbackAdapter(this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_multi_user)

        findViewById<LinearLayout>(R.id.ll_add)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBack)?.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ivBack)?.isFocusable = false
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.profile)
        findViewById<TextView>(R.id.tvAdd)?.text = getString(R.string.add_user)

        // Two columns on a TV or tablet, otherwise a single vertical list.
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            if (AppUtils.isTv(this) || AppUtils.isTablet(this)) {
                GridLayoutManager(this, 2)
            } else {
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            }

        findViewById<LinearLayout>(R.id.ll_add_user)?.setOnClickListener(
            MultiUserClickHandler(this, 0)
        )

        findViewById<LinearLayout>(R.id.ll_add)?.setOnClickListener(
            MultiUserClickHandler(this, 1)
        )

        findViewById<LinearLayout>(R.id.ll_restore_backup)?.setOnClickListener(
            MultiUserClickHandler(this, 2)
        )

        findViewById<LinearLayout>(R.id.ll_restore_backup)?.visibility = View.GONE

        loadProfiles()
    }

    override fun onResume() {
        super.onResume()
        // The navigation bar colour is set on non-TV devices only; any exception is printed and
        // not rethrown.
        if (!AppUtils.isTv(this)) {
            try {
                window?.apply {
                    navigationBarColor = AppUtils.getNavigationBarColor(this@MultiUserActivity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadProfiles() {
        users = MultiUserDatabase(this).getAllProfiles()
        // An empty list only switches layouts and creates no adapter, for example right after the
        // last profile is deleted.
        if (users.isEmpty()) {
            updateVisibility(false)
        } else {
            updateVisibility(true)
            adapter = UserProfileAdapter(this, this, users)
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        }
    }

    fun updateVisibility(hasProfiles: Boolean) {
        if (hasProfiles) {
            findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
            // Focus moves to the add-user layout so a remote or keyboard lands on it while the
            // list is hidden; pressing up from it goes to iv_add.
            findViewById<LinearLayout>(R.id.ll_add_user)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_add_user)?.requestFocusFromTouch()
            findViewById<LinearLayout>(R.id.ll_add_user)?.nextFocusUpId =
                R.id.iv_add

            findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        }
    }

    /** Called by the edit/restore result callback (CallbackAdapter) on RESULT_OK. */
    fun refreshData() = loadProfiles()

    override fun onEditProfile(user: MultiUserDBModel) {
        val intent = Intent(this@MultiUserActivity, EditProfileActivity::class.java)
        intent.putExtra("model", user)
        resultLauncher.launch(intent, null)
    }

    override fun onDeleteProfile(userId: String?) {
        // Nothing is deleted until the user confirms. onRefresh does the deletion and reload, and
        // onCancel does nothing.
        DialogUtils.showConfirmationDialog(
            this,
            resources.getString(R.string.confirmation),
            resources.getString(R.string.profile_delete_confirmation),
            object : RefreshListener {
                override fun onRefresh() {

                    val db = MultiUserDatabase(
                        this@MultiUserActivity
                    )
                    try {
                        db.database = db.writableDatabase
                        // A null userId becomes the string "null" through toString, and that
                        // string is used in every delete below.
                        db.database?.delete(
                            "multi_users",
                            "userid=?",
                            arrayOf(userId.toString())
                        )
                    } catch (e: Exception) {
                        Log.e("MultiUserDatabase", "removeProfile()->$e")
                    } finally {
                        // Closed in finally so the handle is released even when delete throws; a
                        // failure is only logged, and the favourite cleanup still runs.
                        db.database?.close()
                    }

                    // clearData works on the profile saved under "userId", so it runs only when
                    // that is the profile being deleted.
                    if (userId.toString() == AppPreferences.getInstance()?.getString("userId", "-1")) {
                        DatabaseHelper(this@MultiUserActivity).clearData("all")
                    }
                    val favoriteStore =
                        FavouriteStore(this@MultiUserActivity)
                    try {
                        favoriteStore.database =
                            favoriteStore.writableDatabase
                        // These match rows of the profile being deleted.
                        favoriteStore.database?.delete(
                            "table_favorite",
                            "userid = ?",
                            arrayOf(userId.toString())
                        )

                        favoriteStore.database?.delete(
                            "table_playlist_categories",
                            "userid = ?",
                            arrayOf(userId.toString())
                        )

                        favoriteStore.database?.delete(
                            "table_playlist_stream",
                            "userid = ?",
                            arrayOf(userId.toString())
                        )

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        favoriteStore.database?.close()
                    }
                    // Reloads whether or not the deletes succeeded, so the list shows what is
                    // actually left in the database.
                    loadProfiles()
                }

                override fun onCancel() {

                }
            })
    }

    override fun onLoginProfile(user: MultiUserDBModel) {

        // Only this exact type string takes the playlist path; every other type goes to the
        // authenticateUser request below.
        if (user.type == "xtream code m3u") {
            // Without p3, which is stored as "url", this branch does nothing at all.
            if (!user.p3.isNullOrEmpty()) {

                // Clears the login values first so that no key from an earlier login is left
                // behind next to the new ones.
                LoginPreferences.editor?.clear()
                LoginPreferences.editor?.apply()


                // p1 and p2 fall back to "playlist" when null or empty, so both keys are always
                // written.
                LoginPreferences.editor?.putString(
                    "username",
                    if (!user.p1.isNullOrEmpty()) user.p1 else "playlist"
                )
                LoginPreferences.editor?.apply()

                LoginPreferences.editor?.putString(
                    "password",
                    if (!user.p2.isNullOrEmpty()) user.p2 else "playlist"
                )
                LoginPreferences.editor?.apply()

                LoginPreferences.editor?.putString("url", user.p3)
                LoginPreferences.editor?.apply()

                LoginPreferences.editor?.putString("name", user.name)
                LoginPreferences.editor?.apply()


                // Resets all three sort choices to "0" and empties epg_url for the new login; a
                // null userid is stored as an empty string.
                AppPreferences.editor?.putString("LiveSort", "0")
                AppPreferences.editor?.apply()
                AppPreferences.editor?.putString("VODSort", "0")
                AppPreferences.editor?.apply()
                AppPreferences.editor?.putString("SeriesSort", "0")
                AppPreferences.editor?.apply()
                AppPreferences.editor?.putString("userId", user.userid ?: "")
                AppPreferences.editor?.apply()
                AppPreferences.editor?.putString("epg_url", "")
                AppPreferences.editor?.apply()
                AppPreferences.editor?.putString("login_type", "xtream code m3u")
                AppPreferences.editor?.apply()

                M3uUrlUtil.openPlaylist(
                    this,
                    user.p3, user.name, false,
                    isMultiLogin = true
                )
            }
        } else {

            try {
                // When isActive returns false, no progress dialog is shown and no request is sent.
                if (AppUtils.isActive()) {
                    ProgressDialogHelper.showProgress(this)
                    val handler = LoginResultHandler(this)
                    try {
                        // p3 goes to getApiService, and p1 and p2 go to authenticateUser. enqueue
                        // is asynchronous, so the outcome arrives later through
                        // XtreamLoginCallback, which is given the handler.
                        val retrofitInstance = RetrofitClient.getApiService(user.p3)
                        retrofitInstance?.authenticateUser(
                            user.p1,
                            user.p2
                        )?.enqueue(
                            XtreamLoginCallback(false, user, handler)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The progress dialog opened above is closed only through the handler or
                        // the outer catch, so a failure here must go through handler.onError.
                        handler.onError("Something went wrong, Please try again")
                    }
                }
            } catch (e: Exception) {
                // Covers failures outside the inner try, such as showProgress or the handler
                // constructor. It closes the progress dialog and shows a toast.
                e.printStackTrace()
                ProgressDialogHelper.dismissProgress()
                ToastHelper
                    .showToast(
                        AppActivity.appContext,
                        "Something went wrong, Please try again Please check Url",
                        3000, 3
                    ).show()
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so Back never finishes this screen directly; the exit dialog is
        // shown instead.
        DialogUtils.showExitDialog(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // On non-TV devices, recreate rebuilds the screen so the layout and list manager are
        // chosen again; applyOrientation runs on every device either way.
        if (!AppUtils.isTv(this)) {
            recreate()
        }

        AppUtils.applyOrientation(
            newConfig.orientation, this
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
