package app.cast

import app.callbacks.ChannelTypeSetter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Resolves a stream URL through its redirects before casting, since Cast receivers do not follow
 * every redirect themselves. The final URL of the request goes to [setter]; a failed lookup hands
 * on [url] unchanged.
 */
class RedirectCallback(
    private val setter: ChannelTypeSetter,
    private val url: String
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // Only the address the redirects ended at is needed, not the stream body.
        val finalUrl = response.request().url().toString()
        // Closing the response releases its connection back to OkHttp.
        response.close()
        setter.setType(finalUrl)
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // Falling back to the original URL keeps casting possible when the redirect lookup fails.
        setter.setType(url)
    }
}
