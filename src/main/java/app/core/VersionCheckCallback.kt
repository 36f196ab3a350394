package app.core

import app.callbacks.VersionCallback

class VersionCheckCallback(
    currentAppVersion: String,
    val callback : VersionCallback
): wa.c_2<String> {
    
    override fun onError(e: Throwable) {
        // Errors are only logged, so the callback is never invoked when the check fails.
        e.printStackTrace()
    }
    
    override fun onNext(result: String) {
        // An empty result, or "1.0", counts as no update available, and "1.0" is reported as the
        // version.
        if (result.isEmpty() || result == "1.0") {
            callback.onVersionChecked(false, "1.0")
        } else {
            callback.onVersionChecked(true, result)
        }
    }
    
    override fun onComplete() {
    
    }
    
    override fun a(d: ya.b_2) {
    
    }
    

}
