package app.cast

import android.content.Context
import android.os.Handler
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Casts a live channel once its URL is resolved: the URL the request's redirects ended at (or
 * the requested URL when the lookup fails) is loaded as a live stream on [client]. The load is
 * posted to [handler] because OkHttp answers on a network thread.
 */
class CastLiveCallback(
    private val mediaMetadata: MediaMetadata,
    private val handler: Handler,
    private val client: RemoteMediaClient?,
    private val context: Context
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // The response's request is the last one after redirects, so this is the address the
        // stream finally lives at.
        val finalUrl = response.request().url().toString()
        // The body is never read; closing it frees the connection.
        response.close()
        load(finalUrl)
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // Without a resolved address, the requested URL is still tried on the receiver.
        load(call.request().url().toString())
    }

    private fun load(url: String) {
        val mediaInfo = MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setContentType("video/mp4")
            .setMetadata(mediaMetadata)
            .build()
        handler.post {
            // A null client means there is no Cast session, and the load is dropped without
            // notice.
            val remote = client ?: return@post
            // Each load registers a new status listener, and each one unregisters itself once the
            // load settles.
            remote.registerCallback(CastStatusListener(context, remote))
            remote.load(
                MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .setCurrentTime(0L)
                    .build()
            )
        }
    }
}
