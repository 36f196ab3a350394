/*
 * Shows and edits one OpenVPN profile and connects or disconnects it. onCreate fills the URL,
 * username, password, auto-connect and login-type controls from the "vpn_sharedpref" preferences,
 * wires listeners, and builds a VpnStatusHandler from the shared vpnLoader with this activity as
 * its state listener. startConnection builds a fresh handler, starts it and attaches a callback
 * that shows status text. Both the state listener and that callback end in updateButtonState,
 * which keeps the positive button label and the connected flag in step. Lifecycle calls pause and
 * resume the current handler and, on stop, remove it from the VpnStatus state and byte-count
 * listeners.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.core.AppUtils
import app.core.FocusScaleListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.DispatchTask
import app.listeners.RadioSelectionListener
import com.velbevel.vultureplay.R
import de.blinkt.openvpn.core.VpnStatus
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.skyfishjy.library.RippleBackground
import app.vpn.VpnStatusListener as VpnCallback
import app.vpn.VpnStateListener
import app.vpn.VpnStatusHandler
import vpn.listeners.VpnConnectCheckedListener
import vpn.listeners.VpnConnectClickListener
import vpn.listeners.VpnFileSelectListener
import xyz.velbevel.openvpn.VPNModel

class VPNConnectActivity : app.listeners.BaseActivity(), VpnStateListener {

    /**
     * Reassigned in onCreate and again by every startConnection, so onPause, onResume and onStop
     * act on whichever handler was built last.
     */
    @JvmField var vpnManager: VpnStatusHandler? = null
    /**
     * Within this class it is written only by updateButtonState, so it matches the positive
     * button's label.
     */
    @JvmField var connected: Boolean = false

    @JvmField var certificateUri: Uri? = null

    // Views of activity_v_p_n_connect, looked up by id (this class used the synthetic properties).
    private val ivBack: ImageView? get() = findViewById(R.id.ivBack)
    private val tv_title: TextView? get() = findViewById(R.id.tv_title)
    private val tv_time: TextView? get() = findViewById(R.id.tv_time)
    private val tv_date: TextView? get() = findViewById(R.id.tv_date)
    private val editTextUrl: EditText? get() = findViewById(R.id.editTextUrl)
    private val button_browse: Button? get() = findViewById(R.id.button_browse)
    private val radioGroupFile: RadioGroup? get() = findViewById(R.id.radioGroupFile)
    private val radio_no: RadioButton? get() = findViewById(R.id.radio_no)
    private val radio_yes: RadioButton? get() = findViewById(R.id.radio_yes)
    /**
     * Typed non-null, unlike its siblings, so reading it when the layout has no view with this id
     * throws instead of yielding null.
     */
    private val radioPrivateKey: RadioButton get() = findViewById(R.id.radioPrivateKey)
    private val editTextUsername: EditText? get() = findViewById(R.id.editTextUsername)
    private val editTextPassword: EditText? get() = findViewById(R.id.editTextPassword)
    private val checkbox: CheckBox? get() = findViewById(R.id.checkbox)
    private val pulsator: RippleBackground? get() = findViewById(R.id.pulsator)
    private val btn_negative: Button? get() = findViewById(R.id.btn_negative)
    private val btn_positive: Button? get() = findViewById(R.id.btn_positive)
    private val rl_ads: RelativeLayout? get() = findViewById(R.id.rl_ads)
    private val rl_ads2: RelativeLayout? get() = findViewById(R.id.rl_ads2)

    /**
     * true shows the disconnect label and false the connect label, and the flag is stored with it;
     * both onVpnStateChanged and the connection callback call this.
     */
    fun updateButtonState(isConnected: Boolean) {
        btn_positive?.text = getText(if (isConnected) R.string.disconnect else R.string.connect)
        connected = isConnected
    }

    // -----------------------------
    // MAIN ACTIVITY RESULT LAUNCHER
    // -----------------------------
    @JvmField var filePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            VpnFileSelectListener(this, 0)
        )

    /**
     * The ripple and loading message start before the handler exists, and the callback is attached
     * only after start() has been called on it.
     */
    public fun startConnection() {
        pulsator?.startRippleAnimation()

        // runOnUiThread runs the task at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(DispatchTask(getString(R.string.loading), this@VPNConnectActivity))

        // Replaces the handler built in onCreate; this one gets the callback below but no
        // stateListener assignment here.
        vpnManager = VpnStatusHandler(
            this@VPNConnectActivity,
            applicationContext,
            vpnLoader
        )

        vpnManager?.start()

        // ------------------------------
        // CALLBACKS
        // ------------------------------
        vpnManager?.callback = object : VpnCallback {
            override fun onConnectResult(vpnStatus: Boolean) {
                // Only a failed result shows a message; a successful one changes nothing here, and
                // the label is updated through onConnectionChanged.
                if (!vpnStatus) {
                    runOnUiThread(DispatchTask("FAILED", this@VPNConnectActivity))
                }
            }

            override fun onConnectionChanged(serverName: Boolean) {
                // The Boolean arrives as serverName and is used as the connected state.
                updateButtonState(serverName)
            }

            override fun onStatusMessage(message: String?) {
                runOnUiThread(DispatchTask(message, this@VPNConnectActivity))
            }
        }
    }

    /**
     * Marks the field as required, shakes it and moves focus to it; a null field makes every step
     * a no-op.
     */
    fun showFieldError(editText: EditText?) {
        editText?.error = getString(R.string.required)
        editText?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        editText?.requestFocus()
        editText?.requestFocusFromTouch()
    }

    companion object {
        /**
         * Shared by all instances and read each time a handler is built, so a value set after
         * onCreate reaches only handlers made later by startConnection.
         */
        @JvmField var vpnLoader: VPNModel? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated views pick it up, and the
        // view getters below only find views after setContentView.
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_v_p_n_connect)

        tv_title?.text = getString(R.string.vpn_profile)
        btn_positive?.text = getString(R.string.connect)

        ivBack?.setOnClickListener(VpnConnectClickListener(this, 0))
        btn_positive?.setOnClickListener(VpnConnectClickListener(this, 1))
        btn_negative?.setOnClickListener(VpnConnectClickListener(this, 2))
        button_browse?.setOnClickListener(VpnConnectClickListener(this, 3))
        btn_positive?.onFocusChangeListener = FocusScaleListener(btn_positive, this)
        btn_negative?.onFocusChangeListener = FocusScaleListener(btn_negative, this)
        button_browse?.onFocusChangeListener = FocusScaleListener(button_browse, this)

        // Under scoped storage the saved path is restored only when certificateType is "url" or
        // unset; a saved "file" type leaves the URL field empty, while without scoped storage the
        // path is always restored.
        if (AppUtils.isScopedStorage()) {
            if (getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getString("certificateType", "url") == "url") {
                editTextUrl?.setText(getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getString("path", ""))
            }
        } else {
            editTextUrl?.setText(getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getString("path", ""))
        }

        editTextUsername?.setText(getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getString("username", ""))
        editTextPassword?.setText(getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getString("password", ""))

        // The box is checked before its listener is attached, so restoring the saved value does
        // not fire VpnConnectCheckedListener.
        val autoConnect = getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getBoolean("auto_connect", false)
        checkbox?.isChecked = autoConnect

        checkbox?.setOnCheckedChangeListener(VpnConnectCheckedListener(this))
        // This listener is attached before the performClick below, so restoring the saved login
        // type goes through RadioSelectionListener as a real selection would.
        radioGroupFile?.setOnCheckedChangeListener(RadioSelectionListener(this))

        val selectedOption = getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getInt("login_type", 1)
        // 2 selects radio_yes, 3 selects radioPrivateKey, and any other value, including the
        // default 1, selects radio_no.
        when (selectedOption) {
            2 -> radio_yes?.performClick()
            3 -> radioPrivateKey.performClick()
            else -> radio_no?.performClick()
        }

        vpnManager = VpnStatusHandler(
            this@VPNConnectActivity,
            applicationContext,
            vpnLoader
        )

        // Routes state changes from this handler to onVpnStateChanged.
        vpnManager?.stateListener = this
        tv_time?.visibility = android.view.View.GONE
        tv_date?.visibility = android.view.View.GONE
        hideLayouts(rl_ads, rl_ads2)
    }

    override fun onVpnStateChanged(status: Boolean) {
        updateButtonState(status)
    }

    override fun onPause() {
        super.onPause()
        vpnManager?.pause()
    }

    override fun onResume() {
        super.onResume()
        // super.onResume has already run, so an exception from resuming the handler or from
        // orientation handling is only printed and the activity still resumes.
        try {
            vpnManager?.resume()
            AppUtils.handleOrientation(resources.configuration.orientation, this@VPNConnectActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // The handler is removed from VpnStatus on stop only when one exists.
        vpnManager?.let {
            VpnStatus.removeStateListener(it)
            VpnStatus.removeByteCountListener(it)
        }
    }
}
