/*
 * Fades and shrinks the page entering from the right while the left page slides normally.
 */
package app.pager

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs

class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.apply {
            when {
                position < -1 -> {
                    alpha = 0f
                }
                // Reset every property to its default, since the same view may have been scaled in
                // the other branch.
                position <= 0 -> {
                    alpha = 1f
                    translationX = 0f
                    scaleX = 1f
                    scaleY = 1f
                }
                position <= 1 -> {
                    // This cancels the pager's own slide so the page stays in place; at 0.25 alpha
                    // and scale both become 0.75.
                    translationX = -position * width
                    alpha = 1 - abs(position)
                    scaleX = 1 - abs(position)
                    scaleY = 1 - abs(position)
                }
                else -> {
                    alpha = 0f
                }
            }
        }
    }
}
