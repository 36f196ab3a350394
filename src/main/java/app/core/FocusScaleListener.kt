/*
 * Gives a button a focus highlight. When focus arrives, it widens the button slightly over 150 ms
 * and swaps in the highlighted background with white text. When focus leaves, it animates back to
 * normal scale and restores the plain background and accent text colour.
 */
package app.core

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import com.velbevel.vultureplay.R
import androidx.core.content.ContextCompat

class FocusScaleListener(
    @JvmField var button: Button?,
    @JvmField var context: Context
) : View.OnFocusChangeListener {

    fun animateScale(scaleX: Float) {
        // ObjectAnimator drives the scaleX property by name from the button's current value to the
        // target, so a quick focus change starts from wherever the previous animation left it.
        val animator = ObjectAnimator.ofFloat(button, "scaleX", scaleX).apply {
            duration = 150
        }
        animator.start()
    }

    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScale(1.02f)
            button?.background = ContextCompat.getDrawable(context, R.drawable.button1_drawable)
            button?.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        } else {
            animateScale(1.0f)
            // Vertical scale is reset here as well, although the focus branch changes only scaleX.
            val animator = ObjectAnimator.ofFloat(button, "scaleY", 1.0f).apply { duration = 150 }
            animator.start()
            if (hasFocus) {
                val alphaValue = if (hasFocus) 0.6f else 0.5f
                val animatorSet = ObjectAnimator.ofFloat(button, "alpha", alphaValue).apply {
                    duration = 150
                }
                animatorSet.start()
            }
            button?.background = ContextCompat.getDrawable(context, R.drawable.button2_drawable)
            button?.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        }
    }
}
