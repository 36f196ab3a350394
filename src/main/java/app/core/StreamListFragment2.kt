package app.core

import app.db.LoginPreferences
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.velbevel.devplayer.models.StreamDataModel
import interfaces.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the get_series reply (named as its caller, ImportActivity, names it). The reply is read
 * as raw JSON and mapped onto [StreamDataModel] with Gson, which joins the array-valued
 * backdrop_path through the model's own adapter. Anything but a JSON array counts as a failure.
 */
class StreamListFragment2(
    private val listener: ApiResponseListener?,
    private val type: String
) : Callback<JsonElement> {

    override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
        if (response.isSuccessful) {
            val body = response.body()
            // A null or non-array body on a 2xx reply falls through; with code 200 it ends in
            // onLoadFailed.
            if (body != null && body.isJsonArray) {
                try {
                    val listType = object : TypeToken<ArrayList<StreamDataModel>>() {}.type
                    val series: ArrayList<StreamDataModel> = Gson().fromJson(body, listType)
                    listener?.onStreamsLoaded(series, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener?.onLoadFailed(type)
                }
                // Return here so a parsed reply is reported exactly once, whether as loaded or
                // failed.
                return
            }
        }
        val code = response.code()
        if (code == 301 || code == 302) {
            val newUrl = response.raw().header("Location", null)
            if (newUrl != null) {
                try {
                    val client = RetrofitClient.getClient(newUrl.split("/player_api.php")[0])
                        .create(ApiService::class.java)
                    val user = LoginPreferences.prefs?.getString("username", "") ?: ""
                    val pass = LoginPreferences.prefs?.getString("password", "") ?: ""
                    // Credentials come from the login settings and are empty when unset. The retry
                    // reports to the same listener under the same type.
                    client.getServerInfo(user, pass, type)?.enqueue(StreamListFragment2(listener, type))
                } catch (e: Exception) {
                    listener?.onLoadFailed(type)
                }
            } else listener?.onLoadFailed(type)
        } else listener?.onLoadFailed(type)
    }

    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
        listener?.onLoadFailed(type)
    }
}
