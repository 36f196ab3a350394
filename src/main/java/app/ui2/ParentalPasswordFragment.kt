/*
 * Shows the parental password update form. The positive button is relabelled to the update string,
 * scales on focus and sends clicks to ClickHandler, while the negative button is hidden.
 * showFieldError flags a bad input field.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.core.FocusScaleListener
import app.listeners.ClickHandler
import com.velbevel.vultureplay.R
import com.velbevel.vultureplay.R.id as ViewIds

class ParentalPasswordFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_parental_password_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(ViewIds.btn_positive)?.text = getString(R.string.update)
        // The focus listener is attached only when a context is available, because
        // FocusScaleListener takes one.
        context?.let { requireView().findViewById<Button>(ViewIds.btn_positive).setOnFocusChangeListener(
            FocusScaleListener(requireView().findViewById<Button>(ViewIds.btn_positive), it)
        ) }
        requireView().findViewById<Button>(ViewIds.btn_positive)?.setOnClickListener(ClickHandler(this))
        requireView().findViewById<Button>(ViewIds.btn_negative)?.visibility = View.GONE
    }
    /**
     * Returns early when the fragment has no context. Otherwise it sets the error text, plays the
     * shake animation and focuses the field, with requestFocusFromTouch so focus also lands in
     * touch mode.
     */
    fun showFieldError(text: EditText?, s: String) {
        val context = context ?: return
        text?.error = s
        val shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
        text?.startAnimation(shakeAnimation)
        text?.requestFocus()
        text?.requestFocusFromTouch()
    }

    companion object {
        const val initialValue = 0
    }
}
