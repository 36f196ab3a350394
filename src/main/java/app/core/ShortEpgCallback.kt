package app.core

import app.callbacks.EpgCallback
import com.velbevel.devplayer.models.SingleEPGModel
import dd.b_2
import dd.d_2
import dd.z_2

class ShortEpgCallback(
    private val callBack: EpgCallback,
    private val streamId: String?,
    private val limited: Boolean
) : d_2<SingleEPGModel> {

    override fun a(call: b_2<SingleEPGModel>, response: z_2<SingleEPGModel>) {
        if (response.a()) {
            val body = response.b
            if (body != null) {
                callBack.onSuccess(body)
                return
            }
        }
        val responsecode = response.a.e
        when (responsecode) {
            // On a redirect, retry against the base URL taken from the Location header
            301, 302 -> {
                val redirectResponse = response.a.d("Location", null)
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

    override fun b(call: b_2<SingleEPGModel>, t: Throwable) {
        t.printStackTrace()
        callBack.onError()
    }
}
