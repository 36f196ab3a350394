/*
 * Forwards Picasso's image-load result to an optional LoadCallback, dropping the error's
 * exception.
 */
package app.core

import app.callbacks.LoadCallback
import com.squareup.picasso.Callback

class ImageLoadCallback(val listener: LoadCallback?) : Callback {
    override fun onSuccess() {
        listener?.onSuccess()
    }

    override fun onError(e: Exception) {
        listener?.onError()
    }
}
