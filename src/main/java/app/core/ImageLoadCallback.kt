package app.core

import app.callback.LoadCallback
import com.squareup.picasso.Callback

/**
 * Passes Picasso load results to an optional listener; the error's exception is dropped.
 */
class ImageLoadCallback(val listener: LoadCallback?) : Callback {
    override fun onSuccess() {
        listener?.onLoadSuccess()
    }

    override fun onError(e: Exception) {
        listener?.onLoadError()
    }
}
