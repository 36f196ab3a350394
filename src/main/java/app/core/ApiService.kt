/*
 * Declares the Retrofit HTTP calls the app makes to its stream server. Every call except
 * getClientUser targets player_api.php and passes the username and password, with an action value
 * choosing the operation and an optional id or limit narrowing it. Responses are parsed into the
 * listed models, or left as Gson JsonObject or JsonElement trees when the caller reads the fields
 * itself. Each method only builds a nullable Call, which the caller must execute or enqueue.
 * Retrofit leaves out any query or form parameter whose value is null.
 */
package app.core

import com.velbevel.devplayer.firebase.models.User
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.UserAuthModelClass
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.ArrayList

/**
 * Building a Call sends nothing. The request goes out only when the Call is executed or enqueued,
 * and one Call can run only once.
 */
interface ApiService {

    /**
     * Reads a single User from the clients path with an API key as its only query parameter. It
     * needs no stream login and uses a different endpoint from every other call here.
     */
    @GET("clients/YOUR_CLIENT_ID")
    fun getClientUser(
        @Query("key") apiKey: String?,
        ): Call<User>?

    @GET("player_api.php")
    fun authenticateUser(
        @Query("username") userName: String?,
        @Query("password") password: String?,
    ): Call<UserAuthModelClass>?

    @GET("player_api.php")
    fun getLiveCategories(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
    ):Call<ArrayList<CategoryModel>>?

    @GET("player_api.php")
    fun getLiveStreams(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
    ):Call<ArrayList<StreamDataModel>>?

    @GET("player_api.php")
    fun getSeriesInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("series_id") series_id: String,
    ): Call<JsonObject>?

    @GET("player_api.php")
    fun getShortEpg(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") stream_id: String?,): Call<SingleEPGModel>?

    @GET("player_api.php")
    fun getVodInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("vod_id") vod_id: String?,
    ): Call<JsonObject>?

    @POST("player_api.php")
    @FormUrlEncoded
    fun postShortEpg(
        @Field("username") username: String?,
        @Field("password") password: String?,
        @Field("action") action: String?,
        @Field("stream_id") stream_id: String?,
    ): Call<SingleEPGModel>?

    @GET("player_api.php")
    fun getShortEpgLimited(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") stream_id: String?,
        @Query("limit") limit: Int?,
    ): Call<SingleEPGModel>?

    /** The whole EPG of one stream, with the catch-up (has_archive) flags. */
    @GET("player_api.php")
    fun getSimpleDataTable(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") stream_id: String?,
    ): Call<SingleEPGModel>?

    @GET("player_api.php")
    fun getServerInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
    ): Call<JsonElement>?
}
