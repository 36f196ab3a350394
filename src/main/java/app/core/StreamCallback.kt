/*
 * Handles a live-streams response the same way the category callback does. A successful non-null
 * body goes to onStreamsLoaded. A 301 or 302 with a Location header re-sends getLiveStreams to the
 * redirected host with the saved credentials and a new StreamCallback. Every other outcome calls
 * onLoadFailed with the same type.
 */
package app.core

import com.velbevel.devplayer.models.StreamDataModel
import interfaces.ApiResponseListener
import app.db.LoginPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StreamCallback(
    private val listener: ApiResponseListener?,
    private val type: String
) : Callback<ArrayList<StreamDataModel>> {
    override fun onResponse(
        call: Call<ArrayList<StreamDataModel>>,
        response: Response<ArrayList<StreamDataModel>>
    ) {
        if (response.isSuccessful) {
            val streams = response.body()
            if (streams != null) {
                listener?.onStreamsLoaded(streams, type)
                return
            }
        }
        val code = response.raw().code()
        if (code == 301 || code == 302) {
            val newUrl = response.raw().header("Location", null)
            if (newUrl != null) {
                // The redirect target is cut at /player_api.php, keeping only what comes before it
                // as the new base URL.
                val baseUrl = newUrl.split("/player_api.php")[0]
                try {
                    val client = RetrofitClient.getClient(baseUrl).create(ApiService::class.java)
                    val user = LoginPreferences.preferences?.getString("username", "") ?: ""
                    val pass = LoginPreferences.preferences?.getString("password", "") ?: ""
                    // Each new callback can follow a further redirect in the same way, one hop per
                    // response, with no hop limit in this class.
                    client.getLiveStreams(user, pass, type)?.enqueue(StreamCallback(listener, type))
                } catch (e: Exception) {
                    listener?.onLoadFailed(type)
                }
            } else listener?.onLoadFailed(type)
        } else listener?.onLoadFailed(type)
    }

    override fun onFailure(call: Call<ArrayList<StreamDataModel>>, t: Throwable) {
        listener?.onLoadFailed(type)
    }
}
