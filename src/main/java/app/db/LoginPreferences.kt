package app.db

import android.content.SharedPreferences
import com.velbevel.devplayer.models.UserAuthModelClass

/**
 * The logged-in account (file "xtreamplayerPreference"), bound in AppActivity.onCreate.
 * preferences, prefs and sharedPreferences are one store under the names its callers use.
 */
object LoginPreferences {
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var sharedPreferences: SharedPreferences? = null
    /**
     * All setters write through [editor]. Until it is bound they do nothing, and the getters
     * return their defaults.
     */
    @JvmField var editor: SharedPreferences.Editor? = null

    var preferences: SharedPreferences?
        get() = prefs
        set(value) {
            prefs = value
            // Both fields point at the same store, so readers of either see the binding.
            sharedPreferences = value
        }

    /** The account's login name ("username"). */
    var username: String
        get() = prefs?.getString("username", "") ?: ""
        set(value) { editor?.putString("username", value)?.apply() }

    var password: String
        get() = prefs?.getString("password", "") ?: ""
        set(value) { editor?.putString("password", value)?.apply() }

    /** The profile name the user gave ("name"). */
    var name: String?
        get() = prefs?.getString("name", "")
        set(value) { editor?.putString("name", value)?.apply() }

    /** Forgets the saved account. */
    fun clear() {
        // Removes every key in the file, including the server url and account details, not only
        // the login.
        editor?.clear()?.apply()
    }

    /** The account details AccountInfoActivity and AppUtils.getExpiryDate show. */
    fun saveUserInfo(userInfo: UserAuthModelClass.UserInfo) {
        // A single apply writes all the account keys together.
        editor?.apply {
            putString("username", userInfo.username)
            putString("password", userInfo.password)
            putString("status", userInfo.status)
            putString("expDate", userInfo.expDate)
            putString("istrail", userInfo.isTrial)
            putString("activeconnection", userInfo.activeCons)
            putString("createdAt", userInfo.createdAt)
            putString("MaxConnection", userInfo.maxConnections)
            apply()
        }
    }

    /** The server the account was reached on: [url] as the login used it. */
    fun saveServerInfo(serverInfo: UserAuthModelClass.ServerInfo, url: String?) {
        editor?.putString("url", url)?.apply()
    }
}
