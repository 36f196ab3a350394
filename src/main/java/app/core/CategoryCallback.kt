/*
 * Handles a live-category response. A successful non-null body goes to onCategoriesLoaded. A 301
 * or 302 redirect rebuilds the API client on the redirected host and re-sends the request with the
 * saved credentials and a fresh CategoryCallback. Every other outcome calls onLoadFailed. The same
 * type string is passed to every listener call.
 */
package app.core

import com.velbevel.devplayer.models.CategoryModel
import interfaces.ApiResponseListener
import app.db.LoginPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryCallback(
    private val listener: ApiResponseListener?,
    private val type: String
) : Callback<ArrayList<CategoryModel>> {
    override fun onResponse(
        call: Call<ArrayList<CategoryModel>>,
        response: Response<ArrayList<CategoryModel>>
    ) {
        // A success status with a null body falls through to the code check below, which reports
        // failure because the code is not a redirect.
        if (response.isSuccessful) {
            val cats = response.body()
            if (cats != null) {
                listener?.onCategoriesLoaded(cats, type)
                return
            }
        }
        val code = response.raw().code()
        if (code == 301 || code == 302) {
            val newUrl = response.raw().header("Location", null)
            if (newUrl != null) {
                val base = newUrl.split("/player_api.php")[0]
                try {
                    val client = RetrofitClient.getClient(base).create(ApiService::class.java)
                    val user = LoginPreferences.preferences?.getString("username", "") ?: ""
                    val pass = LoginPreferences.preferences?.getString("password", "") ?: ""
                    client.getLiveCategories(user, pass, type)?.enqueue(
                        CategoryCallback(listener, type)
                    )
                } catch (e: Exception) {
                    listener?.onLoadFailed(type)
                }
            } else listener?.onLoadFailed(type)
        } else listener?.onLoadFailed(type)
    }

    override fun onFailure(
        call: Call<ArrayList<CategoryModel>>,
        t: Throwable
    ) {
        listener?.onLoadFailed(type)
    }
}
