package com.velbevel.devplayer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.velbevel.vultureplay.R
import com.google.android.material.textfield.TextInputLayout
import databinding.FragmentNigolBinding
import app.ui2.NavigationEventObserver
import app.ui2.PasswordToggleListener
import app.core.DialogUtils
import app.core.FocusScaleListener
import app.core.VpnHelper
import java.util.Random

/**
 * Fragment for credential login.
 */
class LoginFragment : Fragment(), View.OnClickListener {

    /** Data binding instance for the fragment layout. */
    private var binding: FragmentNigolBinding? = null

    private var hasLoaded = false

    /** Whether the password field shows plain text; PasswordToggleListener flips it. */
    @JvmField var passwordVisible = false

    /** ViewModel handling the login logic. */
    private var viewModel: LogViewModel? = null

    /** The view lookup that NavigationEventObserver and PasswordToggleListener use. */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * Inflates the layout for this fragment using Data Binding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentNigolBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called after the view is created.
     *
     * Initializes the ViewModel, sets up observers and configures the form's views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the fragment, so the same ViewModel is returned when the view is recreated,
        // and after a configuration change.
        viewModel = ViewModelProvider(this).get(LogViewModel::class.java)
        // The binding uses the activity as lifecycle owner while the observers below use
        // viewLifecycleOwner; these lifecycles can differ after the view is destroyed.
        binding?.setLifecycleOwner(activity)
        binding?.setViewModel(viewModel)

        // Observe message and error events
        viewModel?.messageRes?.observe(viewLifecycleOwner, NavigationEventObserver(this, 0))
        // The observer's second argument tells the four event streams apart: 0 message, 1 error, 2
        // processing, 3 result.
        viewModel?.errorRes?.observe(viewLifecycleOwner, NavigationEventObserver(this, 1))
        viewModel?.isProcessing?.observe(viewLifecycleOwner, NavigationEventObserver(this, 2))
        viewModel?.loginResult?.observe(viewLifecycleOwner, NavigationEventObserver(this, 3))

        // Hide VPN button
        requireView().findViewById<Button>(R.id.buttonVpn)?.setVisibility(View.GONE)
        // The listener is still attached even though the button is hidden above, so it only runs
        // if the button is made visible again.
        requireView().findViewById<Button>(R.id.buttonVpn)?.setOnClickListener(
            PasswordToggleListener(this, 1)
        )

        // Hide negative button, set positive button text
        requireView().findViewById<Button>(R.id.btn_negative)?.setVisibility(View.GONE)
        // Text from a string resource, so it follows the app's language.
        requireView().findViewById<Button>(R.id.btn_positive)?.setText(getString(R.string.login))
        // The negative button is hidden but keeps its listener; if shown, it submits with flag
        // true.
        requireView().findViewById<Button>(R.id.btn_negative)?.setOnClickListener(this)
        // Both buttons go through onClick, which tells them apart by id: positive submits with
        // flag false.
        requireView().findViewById<Button>(R.id.btn_positive)?.setOnClickListener(this)

        // Help text click
        requireView().findViewById<TextView>(R.id.tvHelp)?.setOnClickListener(this)

        // Apply focus animation to positive button
        val buttonList = ArrayList<Button>()
        // The focus listener needs a Context, so it is skipped when the fragment is detached.
        context?.let {
            requireView().findViewById<Button>(R.id.btn_positive)
                ?.setOnFocusChangeListener(
                    FocusScaleListener(
                        requireView().findViewById<Button>(R.id.btn_positive), it
                    )
                )
        }
        // Of the input fields, only p1 and p2 stay on screen: name, p3 and URL are hidden.
        requireView().findViewById<TextInputLayout>(R.id.textinputlayour_name)
            ?.setVisibility(View.GONE)
        requireView().findViewById<EditText>(R.id.et_name)?.setVisibility(View.GONE)
        requireView().findViewById<EditText>(R.id.et_name)?.setFocusable(false)
        // Focus goes to et_p1 because the name and p3 fields are hidden and made non-focusable
        // just above.
        requireView().findViewById<EditText>(R.id.et_p1)?.requestFocus()
        // Lets et_p1 also take focus while the device is in touch mode.
        requireView().findViewById<EditText>(R.id.et_p1)?.setFocusableInTouchMode(true)
        requireView().findViewById<EditText>(R.id.et_p3)?.setFocusable(false)
        requireView().findViewById<EditText>(R.id.et_p3)?.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.text_url)?.setVisibility(View.GONE)
        requireView().findViewById<TextInputLayout>(R.id.textinputlayout_url)
            ?.setVisibility(View.GONE)
        // Hidden although it got a click listener above, so help opens only if the text is shown
        // again.
        requireView().findViewById<TextView>(R.id.tvHelp)?.setVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.buttonActivationCode)
            ?.setVisibility(View.GONE)
        // PasswordToggleListener kind 0 toggles the password; kind 1 is the hidden VPN button.
        requireView().findViewById<ImageView>(R.id.ic_eyes)
            ?.setOnClickListener(PasswordToggleListener(this, 0))

        val random = Random()
        // Yields a value from 10000 up to 8388599, since nextInt's bound is exclusive; userName is
        // computed here but not passed on.
        val randomNumber = 10000 + random.nextInt(8378600)
        val userName = java.lang.String.valueOf(randomNumber)
    }

    /**
     * Handles clicks on the positive and negative buttons (submitting the login)
     * and on the help text.
     */
    override fun onClick(v: View) {
        // Clicks on any other id are ignored.
        when (v.id) {
            R.id.btn_positive -> {
                submitLogin(false)
            }
            R.id.btn_negative -> {
                // Only this hidden button submits with flag true.
                submitLogin(true)
            }
            R.id.tvHelp -> {
                // Does nothing if the fragment has no context, for example a click arriving after
                // it is detached.
                context?.let { context -> VpnHelper.openHelp(context, true) }
            }
        }
    }

    /**
     * Performs validation and submits login credentials.
     *
     * @param flag passed on to the ViewModel's login call.
     */
    fun submitLogin(flag: Boolean) {
        // Returns silently if onViewCreated has not yet created the ViewModel.
        val model = viewModel ?: return
        // A field counts as blank when trimming every character up to ' ' (spaces, tabs, newlines)
        // leaves nothing; null counts as blank too.
        var isValid = true
        // Checks p1 before p2, so when both are blank only message 1 is posted and the user sees
        // one prompt at a time.
        if (model.userModel.p1.orEmpty().trim { it <= ' ' }.length == 0) {
            // Message codes 1 and 2 reach the observer registered with code 0 through messageRes.
            model.messageRes.value = 1
            isValid = false
        } else if (model.userModel.p2.orEmpty().trim { it <= ' ' }.length == 0) {
            model.messageRes.value = 2
            isValid = false
        }

        if (isValid) {
            // Resets currentIndex before every accepted submit, so a login always starts from
            // index 0 even after an earlier attempt.
            model.currentIndex = 0
            // When checkAppValidity returns false, nothing is posted: no processing flag and no
            // message, so the form just stays as it is.
            if (DialogUtils.checkAppValidity()) {
                // Raises the processing flag before login starts, so the observer registered with
                // code 2 can react before any result arrives.
                model.isProcessing.value = true
                // flag is true only when the submit came from btn_negative.
                model.login(flag)
            }
        }
    }


    /**
     * Shows and animates error on a field.
     *
     * @param editText the input field with the error
     * @param isEmpty if true, sets a "Required" error
     */
    fun showFieldError(editText: EditText?, isEmpty: Boolean) {
        // When isEmpty is false, any existing error text stays and only the shake and focus change
        // are applied.
        if (isEmpty) editText?.setError(getString(R.string.required))
        // Read once, so the null check and the animation use the same activity.
        val hostActivity = activity
        if (hostActivity != null && editText != null) {
            // The shake needs the host activity to load the animation; without one, only focus is
            // requested.
            val animation = AnimationUtils.loadAnimation(hostActivity, R.anim.shake)
            editText.startAnimation(animation)
        }
        editText?.requestFocus()
        // This second call also works when the field is not focusable in touch mode.
        editText?.requestFocusFromTouch()
    }

    /**
     * Default constants used in this fragment.
     */
    companion object {
        const val defaultValue = 0
    }
}
