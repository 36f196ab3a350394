package app.callbacks

/** Outcome of an image load. */
interface LoadCallback {
    /**
     * Neither method carries data; the caller keeps the target view itself.
     */
    fun onSuccess()
    fun onError()
}
