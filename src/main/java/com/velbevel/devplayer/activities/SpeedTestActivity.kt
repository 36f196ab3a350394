/*
 * Runs a speed test screen that creates and starts a SpeedTestResult thread in onCreate. The test
 * and back buttons share SpeedTestClickListener, told apart by the number 0 or 1. The JvmField
 * float fields and their Int wrapper properties expose the needle state to outside code.
 * speedToAngle turns a speed into a dial angle.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.FocusScaleListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.SpeedTestClickListener
import app.speedtest.SpeedTestResult
import com.velbevel.vultureplay.R

class SpeedTestActivity : BaseActivity() {
    @JvmField var speedTestThread: SpeedTestResult? = null
    /**
     * Stays null until onCreate replaces it with a new empty set.
     */
    var uniqueValues: HashSet<String>? = null
    @JvmField var currentSpeed = 0.0f
    @JvmField var peakSpeed = 0.0f
    @JvmField var rotateAnimation: RotateAnimation? = null

    // The names DispatchTask's speed test uses: the servers it skips, and the dial angle the
    // needle moves to (currentSpeed) and from (peakSpeed).
    val excludedServers: HashSet<String>? get() = uniqueValues
    /**
     * Reading truncates the float toward zero, so 45.9f reads as 45, and writing stores the Int as
     * a float.
     */
    var speedPosition: Int
        get() = currentSpeed.toInt()
        set(value) { currentSpeed = value.toFloat() }
    var currentSpeedn: Int
        get() = peakSpeed.toInt()
        set(value) { peakSpeed = value.toFloat() }

    companion object {
        const val defaultSelection: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_speed_test)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.speed_test)

        val button = findViewById<Button?>(R.id.test_button)
        uniqueValues = HashSet<String>()

        // A new thread is created and started on every onCreate, before any button is wired.
        speedTestThread = SpeedTestResult()
        speedTestThread?.start()
        findViewById<Button?>(R.id.test_button)?.onFocusChangeListener =
            FocusScaleListener(
                findViewById<Button?>(R.id.test_button),
                this
            )
        // 0 (defaultSelection) marks the test button, and the back arrow below passes 1.
        button?.setOnClickListener(SpeedTestClickListener(this,defaultSelection))
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(SpeedTestClickListener(this,1))
        hideLayouts(findViewById<RelativeLayout?>(R.id.rl_ads), null)
    }

    /**
     * Uses piecewise linear bands with growing speed ranges per degree: the band tops land at
     * 10→90, 30→150, 50→180 and 100→240. For example, 20 gives (20-10)*3+90 = 120. Results are
     * truncated, and anything above 100 returns 0.
     */
    fun speedToAngle(speed: Double): Int {
        return when {
            speed <= 1.0 -> (speed * 30).toInt()
            speed <= 10.0 -> ((speed * 6).toInt() + 30)
            speed <= 30.0 -> ((speed - 10) * 3).toInt() + 90
            speed <= 50.0 -> ((speed - 30) * 1.5).toInt() + 150
            speed <= 100.0 -> ((speed - 50) * 1.2).toInt() + 180
            else -> 0
        }
    }

}
