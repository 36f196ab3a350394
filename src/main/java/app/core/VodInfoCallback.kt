package app.core

import app.db.LoginPreferences
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.velbevel.devplayer.models.StreamDataModel
import interfaces.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles a get_vod_info reply: the "info" object's details are copied onto [model], which is
 * then reported alone through onStreamsLoaded under [type]. A reply without an info object, or a
 * failed request, is reported through onLoadFailed.
 */
class VodInfoCallback(
    private val model: StreamDataModel,
    private val listener: ApiResponseListener?,
    private val type: String
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            // A 2xx reply with a null body has no "info" and goes to onLoadFailed.
            val info = response.body()?.get("info")
            // Servers without details for a movie send "info" as an empty array.
            if (info != null && info.isJsonObject) {
                apply(info.asJsonObject)
                // The model is filled in place before reporting, so the caller's own instance
                // carries the details too.
                listener?.onStreamsLoaded(arrayListOf(model), type)
            } else {
                listener?.onLoadFailed(type)
            }
            // Successful replies never reach the redirect handling below.
            return
        }
        val code = response.code()
        // Same redirect handling as the series reply: the request repeats for the same stream id
        // against the server named in Location.
        if (code == 301 || code == 302) {
            val newUrl = response.raw().header("Location", null)
            if (newUrl != null) {
                try {
                    val client = RetrofitClient.getClient(newUrl.split("/player_api.php")[0])
                        .create(ApiService::class.java)
                    val user = LoginPreferences.prefs?.getString("username", "") ?: ""
                    val pass = LoginPreferences.prefs?.getString("password", "") ?: ""
                    // The retry callback keeps the same model and type, so it fills and reports
                    // the same instance.
                    client.getVodInfo(user, pass, "get_vod_info", model.streamId)
                        ?.enqueue(VodInfoCallback(model, listener, type))
                } catch (e: Exception) {
                    listener?.onLoadFailed(type)
                }
            } else listener?.onLoadFailed(type)
        } else listener?.onLoadFailed(type)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        listener?.onLoadFailed(type)
    }

    /** Copies the fields that are present; missing ones keep the model's own values. */
    private fun apply(info: JsonObject) {
        // "plot" and "description" each fill only their own field; neither falls back to the
        // other.
        text(info, "plot")?.let { model.plot = it }
        text(info, "description")?.let { model.description = it }
        text(info, "cast")?.let { model.cast = it }
        text(info, "actors")?.let { model.actors = it }
        text(info, "director")?.let { model.director = it }
        text(info, "genre")?.let { model.genre = it }
        text(info, "releasedate")?.let { model.releaseDate = it }
        text(info, "rating")?.let { model.rating = it }
        text(info, "duration")?.let { model.duration = it }
        text(info, "youtube_trailer")?.let { model.youtubeTrailer = it }
        text(info, "imdb_id")?.let { model.imdbId = it }
        text(info, "movie_image")?.let { model.movieImage = it }
        text(info, "cover_big")?.let { model.coverBig = it }
        text(info, "backdrop_path")?.let { model.backdropPath = it }
    }

    /** A string value, or an array of them joined with ","; null when absent, null or empty. */
    private fun text(info: JsonObject, key: String): String? {
        // A missing key returns null, so the model keeps its current value.
        val value: JsonElement = info.get(key) ?: return null
        val result = when {
            value.isJsonNull -> null
            // ["a.jpg","b.jpg"] gives "a.jpg,b.jpg". Non-primitive items are dropped, so an array
            // of only objects gives "" and then null.
            value.isJsonArray -> value.asJsonArray
                .filter { it.isJsonPrimitive }
                .joinToString(",") { it.asString }
            // Numbers come back as text: a rating of 7.5 gives "7.5".
            value.isJsonPrimitive -> value.asString
            else -> null
        }
        // An empty string counts as absent, so it never blanks a stored value.
        return result?.takeIf { it.isNotEmpty() }
    }
}
