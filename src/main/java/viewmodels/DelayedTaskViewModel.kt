package viewmodels

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

class DelayedTaskViewModel : ViewModel() {
    val progress = MutableLiveData<Float>()
    val finished = MutableLiveData<Boolean>()
    var mainHandler: Handler = Handler(Looper.getMainLooper())
    var retryCount = 0
    var pendingTask: Runnable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Copy to a local so the null check and removal act on the same runnable; afterwards
        // pendingTask is null and a second destroy does nothing.
        val task = pendingTask
        if (task != null) {
            mainHandler.removeCallbacks(task)
            pendingTask = null
        }
    }
}
