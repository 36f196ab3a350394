package databinding

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.velbevel.vultureplay.R

/**
 * The login form of fragment_nigol.xml (this stands where the data-binding compiler's generated
 * class would). setViewModel binds the four fields two-way to the view model's userModel: the
 * fields show the model's values, and every edit is written back to whichever userModel the view
 * model holds at that moment.
 */
class FragmentNigolBinding private constructor(val root: View) {
    val etName: EditText? = root.findViewById(R.id.et_name)
    val etP1: EditText? = root.findViewById(R.id.et_p1)
    val etP2: EditText? = root.findViewById(R.id.et_p2)
    val etP3: EditText? = root.findViewById(R.id.et_p3)

    // The form has no LiveData expressions; the owner is kept as the generated class keeps it.
    private var lifecycleOwner: LifecycleOwner? = null
    private var viewModel: LogViewModel? = null
    private var watchersAdded = false

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    fun setViewModel(model: LogViewModel?) {
        // viewModel is assigned before the setText calls. Watchers added by an earlier call fire
        // on setText, and this way they write into the new model.
        viewModel = model
        // With a null model or no userModel, nothing else happens: the fields keep their text and
        // no watchers are added, but viewModel is still replaced.
        val user = model?.userModel ?: return
        etName?.setText(user.name)
        etP1?.setText(user.p1)
        etP2?.setText(user.p2)
        etP3?.setText(user.p3)
        // Watchers are added only once; later calls only refresh the text.
        if (watchersAdded) return
        watchersAdded = true
        // Each watcher looks up viewModel at every edit instead of capturing user. A later
        // setViewModel therefore redirects edits to the new userModel.
        etName?.addTextChangedListener(FieldWatcher { viewModel?.userModel?.name = it })
        etP1?.addTextChangedListener(FieldWatcher { viewModel?.userModel?.p1 = it })
        etP2?.addTextChangedListener(FieldWatcher { viewModel?.userModel?.p2 = it })
        etP3?.addTextChangedListener(FieldWatcher { viewModel?.userModel?.p3 = it })
    }

    private class FieldWatcher(val store: (String) -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * A null Editable is stored as an empty string.
         */
        override fun afterTextChanged(s: Editable?) = store(s?.toString() ?: "")
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNigolBinding {
            // Inflating with attachToParent false applies the parent's layout params and returns
            // the layout itself. addView attaches it only when asked.
            val root = inflater.inflate(R.layout.fragment_nigol, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentNigolBinding = FragmentNigolBinding(view)
    }
}
