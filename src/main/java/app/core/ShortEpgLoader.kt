/*
 * Starts an asynchronous short-EPG request against a given base URL and hands the reply to
 * ShortEpgCallback, which may call back here to follow a redirect.
 */
package app.core

import app.callbacks.EpgCallback
import app.db.LoginPreferences

object ShortEpgLoader {

    fun loadShortEpg(baseUrl: String?, streamId: String?, limited: Boolean, callBack: EpgCallback) {
        try {
            val api = RetrofitClient.getClient(baseUrl).create(ApiService::class.java)
            // The limited flag chooses between two ApiService calls, and the limited one passes an
            // extra argument of 0. Both send the stored username and password, which are empty
            // when absent.
            val call = if (limited) {
                api.getShortEpgLimited(
                    LoginPreferences.prefs?.getString("username", "") ?: "",
                    LoginPreferences.prefs?.getString("password", "") ?: "",
                    "get_short_epg",
                    streamId,
                    0
                )
            } else {
                api.getShortEpg(
                    LoginPreferences.prefs?.getString("username", "") ?: "",
                    LoginPreferences.prefs?.getString("password", "") ?: "",
                    "get_short_epg",
                    streamId
                )
            }

            call?.enqueue(ShortEpgCallback(callBack, streamId, limited))

        } catch (e: Exception) {
            // Errors while building the client or the call are reported through the same onError
            // as failed responses.
            e.printStackTrace()
            callBack.onError()
        }
    }
}
