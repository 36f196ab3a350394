/*
 * Contract for running add and remove animations on RecyclerView view holders. Each has a plain
 * form and a form that reports progress to an Animator.AnimatorListener.
 */
package app.recycler.animation

import android.animation.Animator
import androidx.recyclerview.widget.RecyclerView

interface AnimationCallbacks {
    fun animateAdd(viewHolder: RecyclerView.ViewHolder)
    fun animateAddWithListener(
        viewHolder: RecyclerView.ViewHolder,
        listener: Animator.AnimatorListener
    )

    fun animateRemove(viewHolder: RecyclerView.ViewHolder)
    fun animateRemoveWithListener(
        viewHolder: RecyclerView.ViewHolder,
        listener: Animator.AnimatorListener
    )
}
