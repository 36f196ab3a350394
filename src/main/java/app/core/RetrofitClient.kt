package app.core

import app.db.AppPreferences
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for a server's base URL. Every request goes through [interceptor],
 * which sends the "userAgent" setting as User-Agent, over the HTTP client of
 * UnsafeHttpClientFactory (two-minute timeouts).
 */
object RetrofitClient {

    /** Adds the User-Agent header; with no setting stored the app's default name is sent. */
    @JvmField
    val interceptor: Interceptor = Interceptor { chain ->
        val userAgent = AppPreferences.prefs?.getString("userAgent", "VULTURE PLAY") ?: "VULTURE PLAY"
        val request = chain.request()
        // An empty setting adds no header of ours, so the request goes out unchanged.
        if (userAgent.isEmpty()) {
            chain.proceed(request)
        } else {
            chain.proceed(request.newBuilder().header("User-Agent", userAgent).build())
        }
    }

    private var retrofit: Retrofit? = null
    private var lastBaseUrl: String? = null

    /**
     * Retrofit for the given server. The URL is used as the base of "player_api.php", so a
     * missing trailing slash is added. The last client is reused while the base URL stays the
     * same. A null, empty or malformed URL throws, which callers catch.
     */
    @JvmStatic
    @Synchronized
    fun getClient(url: String?): Retrofit {
        val baseUrl = if (url.isNullOrEmpty() || url.endsWith("/")) url ?: "" else "$url/"
        val current = retrofit
        // Only one client is cached, so alternating between two servers rebuilds it on every
        // switch.
        if (current != null && baseUrl == lastBaseUrl) return current
        val created = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(UnsafeHttpClientFactory.createUnsafeClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Both fields change together under the lock, so the cached client always matches
        // lastBaseUrl.
        retrofit = created
        lastBaseUrl = baseUrl
        return created
    }

    @JvmStatic
    fun getRetrofit(url: String?): Retrofit = getClient(url)

    /** The API for the given server, or null when no client can be built for the URL. */
    @JvmStatic
    fun getApiService(url: String?): ApiService? = try {
        // Callers get null instead of an exception and must check for it before enqueueing.
        getClient(url).create(ApiService::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
