package app.callbacks

/** Outcome of a player API login (XtreamLoginCallback, UrlRedirectLoginCallback). */
interface LoginCallback {
    fun onSuccess()
    /**
     * error is text to show; AppUtils passes a generic message when an exception is thrown.
     */
    fun onError(error: String?)
}
