package app.core

import android.view.View

/**
 * Focus effect of radio buttons for remote-control navigation: while the watched view has focus
 * it is scaled by [scale] (for example 1.09), and back to normal size when focus leaves.
 */
class RadioFocusListener(
    @JvmField val view: View?,
    @JvmField val scale: Float
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The listener scales its own view, not v; with no view the focus change is ignored.
        val target = view ?: return
        // Losing focus always returns to 1.0, whatever scale grew the view.
        val factor = if (hasFocus) scale else 1.0f
        target.animate().scaleX(factor).scaleY(factor).setDuration(150).start()
    }
}
