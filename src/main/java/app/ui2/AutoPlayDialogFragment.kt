/*
 * Shows a full-screen auto-play dialog that the user cannot dismiss by touch or back key, with a
 * title taken from the "title" argument and a delayed task run by a DelayedTaskViewModel. The view
 * model is created in onCreate, the views and observers are wired in onViewCreated, and
 * viewModel.onDestroy is called through resetProgress when the fragment is destroyed. Clicks on
 * three views, and updates from the model's finished and progress LiveData, go to helper objects
 * that receive this fragment and an integer mode. The host activity is cast to AutoPlayListener,
 * so it must implement that interface.
 */
package app.ui2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.core.AppUtils
import com.velbevel.devplayer.utils.fabbutton.FabButton
import com.velbevel.vultureplay.R
import viewmodels.DelayedTaskViewModel

class AutoPlayDialogFragment : DialogFragment() {

    /**
     * Holds views found by findCachedView, keyed by resource id; onDestroyView empties it so views
     * from a destroyed hierarchy are not handed out later.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id once and caches it until the view is destroyed.
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        // Returns null before the view exists or when the id is absent, and a null result is not
        // cached, so a later call looks again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    interface AutoPlayListener {
        fun onAutoPlay()
        fun onCancel()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }

    var title: String = ""
    @JvmField
    var listener: AutoPlayListener? = null
    var handler: Handler? = null

    var viewModel: DelayedTaskViewModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing "title" argument leaves the title empty.
            title = it.getString("title") ?: ""
        }
        // Scoped to this fragment, so the same view model instance comes back after a
        // configuration change.
        viewModel = ViewModelProvider(this).get(DelayedTaskViewModel::class.java)


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auto_play_dialog_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        resetProgress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Does not call super.

    }

    fun resetProgress() {
        // Stops the countdown's pending step.
        viewModel?.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Set here because the dialog window exists by onStart; with the transparent background
        // set in onCreateDialog, the layout fills the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        handler = Handler(Looper.getMainLooper())
        activity?.let {
            // Throws ClassCastException if the host activity does not implement AutoPlayListener.
            listener = it as AutoPlayListener
        }
        findCachedView(R.id.tvTitle)?.let {
            (it as TextView).text = title
        }


        // Gives the container focus so key input starts on it.
        findCachedView(R.id.ll_fab)?.let { ll_fab ->
            ll_fab.requestFocus()
        }
        (findCachedView(R.id.fabButton) as FabButton?)?.let { fab_button ->
            fab_button.circleImageView.setShowShadow(false)
            fab_button.invalidate()
        }
        (findCachedView(R.id.fabButton) as FabButton?)?.let { fable_button ->
            val circle = fable_button.circleImageView
            circle.isAnimating = true
            circle.animator.apply {
                setFloatValues(circle.startValue, circle.endValue)
                start()
            }
        }
        (findCachedView(R.id.fabButton) as FabButton?)?.setProgress(AppUtils.toProgress(0))


        findCachedView(R.id.ll_fab)?.setOnClickListener(
            DismissClickListener(
                this, 0
            )
        )

        findCachedView(R.id.fabButton)?.setOnClickListener(
            DismissClickListener(
                this, 1
            )
        )
        findCachedView(R.id.cancelAutoPlay)?.setOnClickListener(
            DismissClickListener(
                this, 2
            )
        )

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not add duplicates.
        viewModel?.finished?.observe(viewLifecycleOwner, ProgressObserver(
            this, 0
        ))
        viewModel?.progress?.observe(viewLifecycleOwner, ProgressObserver(
            this, 1
        ))
        viewModel?.let { viewModel ->
            try {
                var stopped = false
                // The step is stored as the model's pendingTask and then run once right away.
                val task = Runnable { viewModel.runDelayStep() }
                viewModel.pendingTask = task
                if (!stopped) {
                    task.run()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Marks the task finished, so a failure reaches the same finished observer as
                // normal completion.
                viewModel.finished.value = true
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With isCancelable false as well, neither an outside touch nor the back key dismisses the
        // dialog.
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        // requestFeature must run before the dialog's content is set, so it is done while the
        // dialog is being created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }


}
