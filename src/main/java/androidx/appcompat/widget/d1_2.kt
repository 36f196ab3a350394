package androidx.appcompat.widget

import android.app.Activity

/**
 * The app's delayed continuation, posted by SplashActivity after its two seconds.
 */
class d1_2(private val activity: Activity) : Runnable {
    override fun run() {
    }
}
