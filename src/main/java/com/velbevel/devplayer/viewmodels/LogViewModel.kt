/*
 * Logs a user in against one or more server URLs held in userModel.p3, trying them in order by
 * currentIndex and reporting the outcome through LiveData fields and the shared progress dialog.
 * login picks the URL at currentIndex and, for profile logins, rejects a duplicate profile. It
 * then enqueues an authentication request whose callback either records success or moves
 * currentIndex forward and calls login again. login itself never sets currentIndex back to zero,
 * so a later attempt on the same instance starts where the previous one stopped.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callbacks.LoginCallback
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.vultureplay.R
import app.listeners.ToastUtils
import app.db.AppPreferences
import app.db.MultiUserDatabase
import app.core.AppUtils
import app.core.ProgressDialogHelper
import app.core.RetrofitClient
import app.core.XtreamLoginCallback

class LogViewModel : ViewModel(), LifecycleObserver {

    /**
     * Index into the split server list; only onError increments it, and only while a later URL
     * remains.
     */
    var currentIndex = 0
    var userModel = MultiUserDBModel()

    val messageRes = MutableLiveData<Int>()
    val loginResult = MutableLiveData<Boolean>()
    val errorRes = MutableLiveData<Int>()
    val isProcessing = MutableLiveData<Boolean>()


    // Tries the server URLs one after another until one of them accepts the login
    fun login(isLoginProfiles: Boolean) {
        // userModel.p3 may hold several servers; it is rewritten below to the single chosen URL,
        // and restored before a retry so the next call splits the full list again.
        val basedUrls = AppUtils.splitServers(userModel.p3)
        val allServers = userModel.p3
        // The else branch runs when the split list has no entry at currentIndex, for example an
        // empty list at index 0.
        if (basedUrls.size > currentIndex) {
            userModel.p3 = AppUtils.normalizeUrl(basedUrls[currentIndex])
            userModel.type = "xtream code api"
            // The duplicate check runs after p3 has been rewritten, so it compares the single
            // normalized URL and not the full server list.
            if (isLoginProfiles && MultiUserDatabase.getInstance().isProfileExist(userModel)) {
                errorRes.value = R.string.profile_exist
                ProgressDialogHelper.dismissProgress()
                return
            }
            val loginCallback = object : LoginCallback {
                override fun onSuccess() {
                    ProgressDialogHelper.dismissProgress()
                    // loginResult carries isLoginProfiles, so a successful plain login posts
                    // false.
                    loginResult.value = isLoginProfiles
                    if (isLoginProfiles) {
                        MultiUserDatabase.getInstance().insertUser(userModel)
                    } else {
                        AppPreferences.editor?.putBoolean("userLogin", true)
                        AppPreferences.editor?.apply()
                    }

                }

                override fun onError(error: String?) {
                    // With three URLs, a failure at index 2 is final and only shows the toast;
                    // failures at index 0 or 1 advance and retry.
                    if ((basedUrls.size - 1) == currentIndex) {
                        ProgressDialogHelper.dismissProgress()
                        if (!error.isNullOrEmpty())
                            ToastUtils.showToast(error, 3000, 3)
                    } else {
                        currentIndex++
                        userModel.p3 = allServers
                        login(isLoginProfiles)
                    }
                }
            }

            // A synchronous exception while building or enqueuing the call goes to the same
            // onError, so it also moves on to the next server.
            try {
                RetrofitClient.getApiService(userModel.p3)
                    ?.authenticateUser(userModel.p1, userModel.p2)
                    ?.enqueue(
                        XtreamLoginCallback(
                            isLoginProfiles,
                            userModel,
                            loginCallback
                        )
                    )
            } catch (e: Exception) {
                e.printStackTrace()
                loginCallback.onError("Something went wrong, Please try again")
            }
        } else {
            ProgressDialogHelper.dismissProgress()
            errorRes.value = R.string.validation_un_pw_error
        }
    }
}
