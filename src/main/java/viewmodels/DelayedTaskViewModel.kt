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

    /**
     * One step of the auto-play countdown: progress rises by one percent a step and pendingTask
     * is posted again until it reaches 100, when finished is set. Any step already queued is
     * removed first, so a second chain started by a recreated view merges into one.
     */
    fun runDelayStep() {
        pendingTask?.let { mainHandler.removeCallbacks(it) }
        if (retryCount >= 100) {
            finished.value = true
            return
        }
        retryCount++
        progress.value = retryCount.toFloat()
        pendingTask?.let { mainHandler.postDelayed(it, STEP_MS) }
    }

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

    companion object {
        // 100 steps of 100 ms make a ten-second countdown.
        const val STEP_MS = 100L
    }
}
