/*
 * Handles the reply to a username and password login against a server URL. An authorised, active
 * account is saved to preferences and reported as success, and other accounts get a specific
 * error. A 301 or 302 reply is retried at the redirect's base URL through AppUtils.authenticate,
 * which is handed the same callback.
 */
package app.core

import android.content.Context
import app.callbacks.LoginCallback
import app.db.AppPreferences
import app.db.LoginPreferences
import com.velbevel.devplayer.models.UserAuthModelClass
import com.velbevel.vultureplay.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UrlRedirectLoginCallback(
    val serverUrl: String,
    val callback: LoginCallback,
    val context: Context,
    val username: String,
    val password: String
) : Callback<UserAuthModelClass> {
    override fun onResponse(call: Call<UserAuthModelClass>, response: Response<UserAuthModelClass>) {
        if (response.isSuccessful) {
            // A successful reply with no body skips this block and reaches the status-code switch,
            // where 200 gives the generic error.
            response.body()?.let { data ->
                val userInfo = data.userInfo
                val serverInfo = data.serverInfo
                // Missing user or server info, or auth other than 1, gives the username and
                // password error below. The account-expired error needs auth 1 with a status other
                // than Active, compared ignoring case.
                if (serverInfo != null && userInfo != null) {
                    if (1 == userInfo.auth) {
                        if (userInfo.status.equals("Active", ignoreCase = true)) {
                            AppPreferences.editor?.putBoolean(
                                "userLogin",
                                true
                            )
                            AppPreferences.editor?.apply()

                            LoginPreferences.saveServerInfo(serverInfo, serverUrl)
                            LoginPreferences.saveUserInfo(userInfo)
                            callback.onSuccess()
                        } else {
                            callback.onError(context.getString(R.string.account_expire))
                        }
                        return
                    }
                }
                callback.onError(context.getString(R.string.validation_un_pw_error))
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
                    // The base is saved as the url preference before the login is retried there.
                    LoginPreferences.editor?.putString("url", baseUrl)
                    LoginPreferences.editor?.apply()
                    AppUtils.authenticate(
                        context,
                        username,
                        password,
                        arrayList[0],
                        false,
                        callback
                    )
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
            // Matches on the throwable's toString, which begins with its class name, so an
            // unresolvable host is reported as a bad URL.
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
