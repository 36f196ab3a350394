/*
 * Handles the reply to a login for a stored user model. For an authorised, active account it saves
 * the session unless saveSession is set. In either case it then clears the EPG URL and reports
 * success only if AppUtils.buildServerUrls(userModel.p3) yields a URL whose player API form equals
 * userModel.p3. Other replies map to error messages. A 301 or 302 reply writes the redirect base
 * into userModel.p3 and authenticates again with the same callback and flag.
 */
package app.core

import app.callbacks.LoginCallback
import app.db.AppPreferences
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.db.MultiUserDatabase
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.UserAuthModelClass
import com.velbevel.vultureplay.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class XtreamLoginCallback(
    val saveSession: Boolean,
    val userModel: MultiUserDBModel,
    val callback: LoginCallback
) : Callback<UserAuthModelClass> {
    override fun onResponse(call: Call<UserAuthModelClass>, response: Response<UserAuthModelClass>) {
        if (response.isSuccessful) {
            // A successful reply with no body skips this block and falls to the status switch,
            // where 200 gives the generic error.
            response.body()?.let { data ->
                val userInfo = data.userInfo
                val serverInfo = data.serverInfo
                // Missing infos or auth other than 1 lead to the username and password error. Auth
                // 1 with a non-Active status gets the account-expired message.
                if (serverInfo != null && userInfo != null) {
                    if (1 == userInfo.auth) {
                        if (userInfo.status.equals("Active", ignoreCase = true)) {
                            // When saveSession is true, none of the preference or user-database
                            // writes below happen, and only the EPG URL reset and URL check run.
                            if (!saveSession) {
                                AppPreferences.editor?.putBoolean(
                                    "userLogin",
                                    true
                                )
                                AppPreferences.editor?.apply()
                                // The stored username is compared before it is overwritten below.
                                // A different user, ignoring case, clears the cache, favourites
                                // and login preferences first, so the new values saved afterwards
                                // survive the clear.
                                if (!userInfo.username.equals(
                                        LoginPreferences.username,
                                        ignoreCase = true
                                    )
                                ) {
                                    AppUtils.clearCache()
                                    FavouriteStore.getInstance().clearAll()
                                    LoginPreferences.clear()
                                }
                                // The model's id is stored as userId, inserting the model first
                                // when it is not yet in the multi-user database. If the insert
                                // still leaves it absent, userId keeps its previous value.
                                if (MultiUserDatabase.getInstance().containsUser(userModel)) {
                                    val userIdValue =
                                        MultiUserDatabase.getInstance().getUserId(userModel)
                                    AppPreferences.editor?.putString(
                                        "userId",
                                        userIdValue
                                    )
                                    AppPreferences.editor?.apply()
                                } else {
                                    MultiUserDatabase.getInstance().insertUser(userModel)
                                    if (MultiUserDatabase.getInstance().containsUser(userModel)) {
                                        val userId =
                                            MultiUserDatabase.getInstance().getUserId(userModel)
                                        AppPreferences.editor?.putString(
                                            "userId",
                                            userId
                                        )
                                        AppPreferences.editor?.apply()
                                    }
                                }
                                LoginPreferences.saveUserInfo(userInfo)
                                LoginPreferences.saveServerInfo(serverInfo, userModel.p3)
                                // A null username or password is saved as an empty string.
                                LoginPreferences.username = userInfo.username ?: ""
                                LoginPreferences.password = userInfo.password ?: ""
                                LoginPreferences.name = userModel.name
                                AppUtils.saveLoginState()
                                AppPreferences.editor?.putString(
                                    "login_type",
                                    "xtream code api"
                                )
                                AppPreferences.editor?.apply()
                            }
                            // Cleared on every active login, including when saveSession is true.
                            AppPreferences.editor?.putString("epg_url", "")
                            AppPreferences.editor?.apply()
                            val urlList = AppUtils.buildServerUrls(userModel.p3)
                            var isUrlValid = false
                            for (url in urlList) {
                                // This is a case-sensitive comparison that stops at the first
                                // match. An empty list gives the invalid URL error.
                                if (userModel.p3.equals(AppUtils.buildPlayerApiUrl(url), false)) {
                                    isUrlValid = true
                                    break
                                }
                            }
                            if (isUrlValid) {
                                callback.onSuccess()
                            } else {
                                callback.onError("Invalid Server URL")
                            }
                        } else {
                            callback.onError(
                                AppUtils.getResourceString(
                                    R.string.account_expire
                                )
                            )
                        }
                        return
                    }
                }
                callback.onError(AppUtils.getResourceString(R.string.validation_un_pw_error))
                return
            }
        }
        when (response.raw().code()) {
            404 -> {
                callback.onError("Invalid Server URL")
            }
            301, 302 -> {
                val str = response.raw().header("Location")
                if (str != null) {
                    val arrayList =
                        str.split(Regex("/player_api.php")).toTypedArray()
                    val baseUrl = arrayList[0]
                    LoginPreferences.editor?.putString("url", baseUrl)
                    LoginPreferences.editor?.apply()
                    // userModel is changed in place, so the retried call and any later use of this
                    // model see the redirect base.
                    userModel.p3 = arrayList[0]
                    AppUtils.authenticate(userModel, callback, saveSession)
                } else {
                    callback.onError("ERROR Code 301 || 302: Network error occured! Please try again")
                }
            }
            else -> {
                callback.onError("Something went wrong, Please try again")
            }
        }
    }

    override fun onFailure(call: Call<UserAuthModelClass>, t: Throwable) {
        t.printStackTrace()
        try {
            // The throwable's toString begins with its class name, so an unresolvable host is
            // reported as an invalid server URL.
            if (t.toString().contains("java.net.UnknownHostException")) {
                callback.onError("Invalid Server URL")
            } else {
                callback.onError("Something went wrong, Please try again")
            }
        } catch (e: Exception) {
            // Reached only if the callback's own onError throws, and it is then called once more
            // with the generic message.
            e.printStackTrace()
            callback.onError("Something went wrong, Please try again")
        }
    }
}
