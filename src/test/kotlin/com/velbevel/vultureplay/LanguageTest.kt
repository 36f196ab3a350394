/*
 * Checks that picking French on the language screen recreates that screen with French strings, and
 * that back from the new screen starts the Dashboard. The controller is kept so that, after the
 * looper runs, it can hand over the recreated instance in place of the first one.
 */
package com.velbevel.vultureplay

import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.velbevel.devplayer.activities.AppLanguageActivity
import com.velbevel.devplayer.activities.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Test
    fun choosingFrenchShowsTheLanguageScreenInFrenchAndBackReopensTheDashboard() {
        val controller = Robolectric.buildActivity(AppLanguageActivity::class.java).setup()
        val screen = controller.get()
        assertEquals("App language", screen.findViewById<TextView>(R.id.tv_title).text.toString())

        val group = screen.findViewById<RadioGroup>(R.id.rg_language)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
            .first { it.text == "French" }.performClick()
        // Idling the main looper runs what the click queued. After it the controller holds a new
        // activity, as assertNotSame checks.
        shadowOf(Looper.getMainLooper()).idle()

        val recreated = controller.get()
        assertNotSame(screen, recreated)
        // The title is read from the recreated instance only; the old screen still shows the
        // English text.
        assertEquals("Langue de l'application", recreated.findViewById<TextView>(R.id.tv_title).text.toString())
        recreated.onBackPressed()
        assertEquals(DashboardActivity::class.java.name, shadowOf(recreated).nextStartedActivity.component!!.className)
    }
}
