/*
 * Handles the response to a series-info request, turning the server's episodes JSON into
 * EpisodeSeasonModel entries appended to the caller's list. It can then store that list in
 * EpisodeCache and report it through EpisodesCallback. The Gson body is turned back into text and
 * reparsed with org.json so its shape can be probed: first as an object keyed by season, and, if
 * that throws, as an array of per-season arrays. A 301 or 302 reply is followed by sending a fresh
 * request to the redirect host, with a new instance of this class and an empty list. Errors are
 * reported through onError with a user-facing message.
 */
package app.core

import app.cache.EpisodeCache
import app.callbacks.EpisodesCallback
import app.db.LoginPreferences
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.vultureplay.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * episodes is filled in place and handed to the callback as is, so the caller's list receives the
 * parsed entries. callback may be null, in which case results are only cached or dropped.
 */
class SeriesInfoCallback(
    @JvmField val categoryId: String,
    @JvmField val seriesId: String,
    @JvmField val episodes: ArrayList<EpisodeSeasonModel>,
    @JvmField val cacheResults: Boolean,
    @JvmField val callback: EpisodesCallback?
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                // Converting back to a JSON string lets org.json check at runtime whether
                // "episodes" is an object or an array.
                val json = Gson().toJson(response.body())
                try {
                    val jsonObject = JSONObject(json)
                    if (jsonObject.has("episodes")) {
                        // getJSONObject throws a JSONException when "episodes" is an array, which
                        // sends control to the catch block's array-of-arrays parser.
                        val jsonArrayObject = jsonObject.getJSONObject("episodes")
                        if (jsonArrayObject != null) {
                            // Each key groups one season's episodes. For example,
                            // {"1":[ep,ep],"2":[ep]} adds three models, and values that are not
                            // arrays are skipped.
                            val jsonInter: Iterator<*> = jsonArrayObject.keys()
                            while (jsonInter.hasNext()) {
                                val key = jsonInter.next() as String
                                if (jsonArrayObject.get(key) is JSONArray) {
                                    val episodeResponse1 = JSONArray(jsonArrayObject.get(key).toString())
                                    for (i in 0 until episodeResponse1.length()) {
                                        val obj = episodeResponse1.getJSONObject(i)
                                        val model = EpisodeSeasonModel()
                                        model.categoryId = categoryId
                                        // In this object format the series id is stored in the
                                        // added field, whereas the array format below reads added
                                        // from each episode.
                                        model.added = seriesId
                                        // Each field is copied only if present, so missing keys
                                        // keep the model's defaults. getInt throws if id or season
                                        // is not numeric, which abandons this parse and falls into
                                        // the catch.
                                        if (obj.has("id")) model.id = obj.getInt("id")
                                        if (obj.has("title")) model.title = obj.getString("title")
                                        if (obj.has("container_extension")) model.containerExtension = obj.getString("container_extension")
                                        if (obj.has("season")) model.season = obj.getInt("season")
                                        if (obj.has("info")) {
                                            // optJSONObject returns null when info is not an
                                            // object, so a string or null info value is ignored
                                            // instead of failing the parse.
                                            val objInfo = obj.optJSONObject("info")
                                            if (objInfo != null) {
                                                if (objInfo.has("movie_image")) model.movieImage = objInfo.getString("movie_image")
                                                if (objInfo.has("plot")) model.plot = objInfo.getString("plot")
                                                if (objInfo.has("releasedate")) model.releaseDate = objInfo.getString("releasedate")
                                                if (objInfo.has("rating")) model.rating = objInfo.getString("rating")
                                                if (objInfo.has("name")) model.name = objInfo.getString("name")
                                                if (objInfo.has("duration")) model.duration = objInfo.getString("duration")
                                            }
                                        }
                                        episodes.add(model)
                                    }
                                }
                            }
                            // The cache receives the same list instance that the callback gets.
                            if (cacheResults) EpisodeCache.episodes = episodes
                            callback?.onSuccess(episodes)
                        }
                    } else {
                        callback?.onError(AppActivity.appContext.getString(R.string.no_data_found))
                    }
                } catch (e: Exception) {
                    // Some servers return "episodes" as an array of arrays instead of an object
                    try {
                        val jsonAry = JSONObject(json)
                        // Here "episodes" must be a JSON array whose elements are themselves
                        // arrays of episode objects. For example, [[ep,ep],[ep]] adds three
                        // models; any other shape throws and ends in onError.
                        val jsonArray = jsonAry.getJSONArray("episodes")
                        if (jsonArray != null) {
                            for (k in 0 until jsonArray.length()) {
                                // Each element is re-parsed from its string form, so an element
                                // that is not an array fails the whole request.
                                val episodeResponse1 = JSONArray(jsonArray.get(k).toString())
                                for (i in 0 until episodeResponse1.length()) {
                                    val obj = episodeResponse1.getJSONObject(i)
                                    val model = EpisodeSeasonModel()
                                    model.categoryId = categoryId
                                    if (obj.has("id")) model.id = obj.getInt("id")
                                    if (obj.has("title")) model.title = obj.getString("title")
                                    if (obj.has("container_extension")) model.containerExtension = obj.getString("container_extension")
                                    if (obj.has("added")) model.added = obj.getString("added")
                                    if (obj.has("season")) model.season = obj.getInt("season")
                                    if (obj.has("info")) {
                                        val objInfo = obj.optJSONObject("info")
                                        if (objInfo != null) {
                                            if (objInfo.has("movie_image")) model.movieImage = objInfo.getString("movie_image")
                                            if (objInfo.has("plot")) model.plot = objInfo.getString("plot")
                                            if (objInfo.has("releasedate")) model.releaseDate = objInfo.getString("releasedate")
                                            if (objInfo.has("rating")) model.rating = objInfo.getString("rating")
                                            if (objInfo.has("name")) model.name = objInfo.getString("name")
                                            if (objInfo.has("duration")) model.duration = objInfo.getString("duration")
                                        }
                                    }
                                    episodes.add(model)
                                }
                            }
                            if (cacheResults) EpisodeCache.episodes = episodes
                            callback?.onSuccess(episodes)
                        }
                    } catch (e: Exception) {
                        callback?.onError(AppActivity.appContext.getString(R.string.no_data_found))
                    }
                }
            } else {
                callback?.onError(AppActivity.appContext.getString(R.string.no_data_found))
            }
        } else {
            val responsecode = response.code()
            when (responsecode) {
                // On a redirect, request the series info again from the base URL in the Location header
                301, 302 -> {
                    val redirectResponse = response.raw().header("Location", null)
                    if (redirectResponse != null) {
                        val finalUrl = redirectResponse.split("/player_api.php")
                        try {
                            // A fresh list is handed to the follow-up request, so the caller's
                            // original list stays unchanged and the callback receives the new one.
                            val list = ArrayList<EpisodeSeasonModel>()
                            val api = RetrofitClient.getClient(finalUrl[0]).create(ApiService::class.java)
                            // Credentials come from LoginPreferences, falling back to empty
                            // strings when the preferences object or key is missing.
                            val seriesCall = api.getSeriesInfo(
                                LoginPreferences.prefs?.getString("username", "") ?: "",
                                LoginPreferences.prefs?.getString("password", "") ?: "",
                                "get_series_info",
                                seriesId
                            )
                            // The new callback carries the same category, series, caching flag and
                            // listener, so a further redirect is followed the same way.
                            seriesCall?.enqueue(SeriesInfoCallback(categoryId, seriesId, list, cacheResults, callback))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback?.onError("Something went wrong, Please try again")
                        }
                    } else {
                        callback?.onError("Something went wrong, Please try again")
                    }
                }
                else -> callback?.onError("Network error occured! Please try again")
            }
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // Transport failures and bodies that cannot be converted land here, and the Throwable is
        // not passed on.
        callback?.onError("Something went wrong, Please try again")
    }
}
