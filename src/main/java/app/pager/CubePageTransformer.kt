/*
 * Rotates pages like faces of a cube as they swipe, and hides pages that are fully offscreen.
 */
package app.pager

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs

class CubePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.apply {
            // A large camera distance flattens the perspective so the rotated edge does not
            // stretch toward the viewer.
            cameraDistance = 20000f
            if (position < -1){
                alpha = 0f
            } else  if (position <= 0){
              alpha = 1f
              pivotX = width.toFloat()
                // The left page hinges on its right edge, so at position -0.5 rotationY is 45.
                rotationY =  90 * abs(position)
            } else if (position <= 1){
                alpha = 1f
                pivotX = 0f
                rotationY = -90 * abs(position)
            } else {
                alpha = 0f
            }
        }
    }
}
