/*
 * Routes the result of a short-EPG request to an EpgCallback. A successful reply with a body goes
 * to onEpgLoaded, a 301 or 302 restarts the load through ShortEpgLoader at the redirect host, and
 * everything else reports onError.
 */
package app.core

import app.callbacks.EpgCallback
import com.velbevel.devplayer.models.SingleEPGModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * streamId and limited are kept only so a redirect can repeat the same request variant.
 */
class ShortEpgCallback(
    private val callBack: EpgCallback,
    private val streamId: String?,
    private val limited: Boolean
) : Callback<SingleEPGModel> {

    override fun onResponse(call: Call<SingleEPGModel>, response: Response<SingleEPGModel>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                callBack.onEpgLoaded(body)
                return
            }
        }
        // A successful reply with a null body also reaches this point, and since its code is not a
        // redirect it ends in onError.
        val responsecode = response.code()
        when (responsecode) {
            // On a redirect, retry against the base URL taken from the Location header
            301, 302 -> {
                val redirectResponse = response.raw().header("Location", null)
                if (redirectResponse != null) {
                    val finalUrl = redirectResponse.split("/player_api.php")
                    ShortEpgLoader.loadShortEpg(finalUrl[0], streamId, limited, callBack)
                } else {
                    callBack.onError()
                }
            }
            else -> callBack.onError()
        }
    }

    override fun onFailure(call: Call<SingleEPGModel>, t: Throwable) {
        t.printStackTrace()
        callBack.onError()
    }
}
