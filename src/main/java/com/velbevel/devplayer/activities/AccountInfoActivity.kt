/*
 * Fills the account-info screen from values stored in LoginPreferences and wires its back and
 * refresh buttons. populateViews reads every field as a string and writes it into its TextView. An
 * empty or missing value shows the localised n_a text instead, and the creation time is turned
 * from epoch seconds into a readable date. If LoginPreferences.preferences is null, every lookup
 * falls back to its default, so the screen shows n_a except for trial status, which shows "No".
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.core.AppUtils
import app.core.FocusScaleListener
import app.core.ThemeHelper
import app.db.LoginPreferences
import app.listeners.AccountInfoClickListener
import app.listeners.BaseActivity

import com.velbevel.vultureplay.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AccountInfoActivity : BaseActivity() {
    companion object {
        const val UNUSED_COUNT = 0
    }

    /**
     * Must run after setContentView, because each findViewById here returns null before the layout
     * is set, and the null checks then skip the field silently.
     */
    fun populateViews() {
        val userName = LoginPreferences.preferences?.getString("username", "") ?: ""
        var str2 = LoginPreferences.preferences?.getString("status", "") ?: ""
        val activeConnection = LoginPreferences.preferences?.getString("activeconnection", "") ?: ""
        // Unlike the other reads, this one stays nullable, which is why it is tested with
        // isNullOrEmpty.
        val maxConnection = LoginPreferences.preferences?.getString("MaxConnection", "")
        // The "No" default applies only when the key is absent. A stored empty string still
        // reaches the n_a branch below.
        val istrail = LoginPreferences.preferences?.getString("istrail", "No") ?: "No"
        val createdAt = LoginPreferences.preferences?.getString("createdAt", "") ?: ""

        if (userName!!.isNotEmpty()) {
            val tvUsername = findViewById<TextView>(R.id.tv_username)
            if (tvUsername != null) {
                tvUsername.text = userName
            }
        } else {
            val tvUsername = findViewById<TextView>(R.id.tv_username)
            if (tvUsername != null) {
                tvUsername.text = getString(R.string.n_a)
            }
        }

        if (str2.length > 0) {
            val tvStatus = findViewById<TextView>(R.id.tv_account_status)
            if (tvStatus != null) {
                tvStatus.text = str2
            }
        } else {
            str2 = getString(R.string.n_a)
            val tvStatus = findViewById<TextView>(R.id.tv_account_status)
            if (tvStatus != null) {
                tvStatus.text = str2
            }
        }

        val tvExpriy = findViewById<TextView>(R.id.tv_expriy)
        if (tvExpriy != null) {
            // Expiry is formatted by AppUtils rather than read straight from preferences.
            tvExpriy.text = AppUtils.getExpiryDate(this)
        }

        if (activeConnection.length > 0) {
            val tvActiveConnection = findViewById<TextView>(R.id.tv_active_connection)
            if (tvActiveConnection != null) {
                tvActiveConnection.text = activeConnection
            }
        } else {
            val tvActiveConnection = findViewById<TextView>(R.id.tv_active_connection)
            if (tvActiveConnection != null) {
                tvActiveConnection.text = getString(R.string.n_a)
            }
        }

        if (!maxConnection.isNullOrEmpty()) {
            val tvMaxConnection = findViewById<TextView>(R.id.tv_max_connection)
            if (tvMaxConnection != null) {
                tvMaxConnection.text = maxConnection
            }
        } else {
            val tvMaxConnection = findViewById<TextView>(R.id.tv_max_connection)
            if (tvMaxConnection != null) {
                tvMaxConnection.text = getString(R.string.n_a)
            }
        }

        if (istrail.length > 0) {
            val tvIstrail = findViewById<TextView>(R.id.tv_istrail)
            if (tvIstrail != null) {
                tvIstrail.text = istrail
            }
        } else {
            val tvIstrail = findViewById<TextView>(R.id.tv_istrail)
            if (tvIstrail != null) {
                tvIstrail.text = getString(R.string.n_a)
            }
        }

        if (createdAt.isNotEmpty()) {
            val timestamp =
                try {
                    // Non-numeric text, or a value outside the Int range, fails here and falls
                    // back to 1.
                    Integer.parseInt(createdAt)
                } catch (e: NumberFormatException) {
                    1
                }
            val createdDate =
                SimpleDateFormat("MMMM d, yyyy", Locale.US).format(Date(timestamp * 1000L))
            val tvCreatedAt = findViewById<TextView>(R.id.tv_created_at)
            if (tvCreatedAt != null) {
                tvCreatedAt.text = createdDate
            }
        } else {
            val tvCreatedAt = findViewById<TextView>(R.id.tv_created_at)
            if (tvCreatedAt != null) {
                tvCreatedAt.text = getString(R.string.n_a)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_account_info)
        findViewById<TextView>(R.id.tv_title)?.setText( getString(R.string.account_info))
            // The listener codes are 0 for the back arrow, 1 for the negative (back) button and 2
            // for the positive (refresh) button.
            findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(AccountInfoClickListener(this, 0))
        findViewById<Button>(R.id.btn_positive)?.setText(getString(R.string.refresh))
        findViewById<Button>(R.id.btn_negative)?.setText(getString(R.string.back))
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(AccountInfoClickListener(this, 1))
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(AccountInfoClickListener(this, 2))
        // Each button gets its own FocusScaleListener bound to that button, for focus-driven
        // scaling.
        findViewById<Button>(R.id.btn_positive)?.setOnFocusChangeListener(FocusScaleListener(findViewById<Button>(R.id.btn_positive),this))
        findViewById<Button>(R.id.btn_negative)?.setOnFocusChangeListener(FocusScaleListener(findViewById<Button>(R.id.btn_negative),this))
        populateViews()
    }

    override fun onResume() {
        super.onResume()
        // The ad containers are hidden on every resume, not only on the first creation.
        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }
}
