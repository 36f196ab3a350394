package app.core

import app.callbacks.VersionCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VersionCheckCallback(
    private val currentAppVersion: String,
    val callback : VersionCallback
): Observer<String> {
    
    override fun onError(e: Throwable) {
        // Errors are only logged, so the callback is never invoked when the check fails.
        e.printStackTrace()
    }
    
    override fun onNext(result: String) {
        // An empty result, or "1.0", counts as no update available, and "1.0" is reported as the
        // version. A result equal to the current app version also counts as no update available.
        if (result.isEmpty() || result == "1.0") {
            callback.onUpdateChecked(false, "1.0")
        } else if (result == currentAppVersion) {
            callback.onUpdateChecked(false, result)
        } else {
            callback.onUpdateChecked(true, result)
        }
    }
    
    override fun onComplete() {
    
    }
    
    override fun onSubscribe(d: Disposable) {
    
    }
    

}
