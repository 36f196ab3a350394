/*
 * Tests the app's launch path. The launcher intent resolves to SplashActivity, whose company name
 * and developer text are hidden. After 2000 ms of main-looper time it starts WelcomeActivity and
 * finishes, because nobody is logged in.
 */
package com.velbevel.vultureplay

import android.os.Looper
import android.view.View
import com.velbevel.devplayer.activities.SplashActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashShowsItsLayoutThenOpensWelcomeWhenNobodyIsLoggedIn() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.companyName).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.textDevBy).visibility)

        // Moves the main looper clock forward 2000 ms, so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(WelcomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The splash is finishing, so it does not stay on the back stack.
        assertTrue(splash.isFinishing)
    }
}
