/*
 * Edits one stored profile record that arrives as the parcelable "model" extra. onCreate fills the
 * name and p1–p3 fields from the model and hides the fields that do not apply. The positive button
 * runs onClick, which requires name, p1 and p2 to be non-blank. It then copies the text into the
 * model, updates the matching "multi_users" row through dbHelper, and finishes with RESULT_OK. The
 * negative button leaves without writing anything.
 */
package com.velbevel.devplayer.activities

import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.DialogUtils
import app.core.FocusScaleListener
import app.core.ThemeHelper
import app.core.AppUtils
import app.core.applyLocale
import app.db.AppPreferences
import app.db.MultiUserDatabase
import app.listeners.ClickHandler
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.vultureplay.R
import com.google.android.material.textfield.TextInputLayout

class EditProfileActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Loaded from the intent in onCreate, and a null value closes the screen there. onClick writes
     * the edited text into this object before it is saved.
     */
    var model: MultiUserDBModel? = null
    /**
     * Provides the writable database that onClick opens, tags with its db field, and closes after
     * the update.
     */
    var dbHelper: MultiUserDatabase? = null
    @JvmField var dirty = false

    /** The view lookup under the name that ClickHandler calls it by. */
    fun findCachedView(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_nigol)
        dbHelper = MultiUserDatabase(this)
        findViewById<Button>(R.id.btn_negative)?.setText(getString(R.string.cancel))
        findViewById<Button>(R.id.btn_positive)?.setText(getString(R.string.save))
        findViewById<Button>(R.id.buttonVpn)?.visibility = View.GONE
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(this)
        dbHelper = MultiUserDatabase(this)
        val arrayLis: ArrayList<MultiUserDBModel> = ArrayList<MultiUserDBModel>()
        findViewById<Button>(R.id.btn_positive)?.onFocusChangeListener = FocusScaleListener(
            findViewById<Button>(R.id.btn_positive),
            this
        )
        findViewById<Button>(R.id.btn_negative)?.onFocusChangeListener = FocusScaleListener(
            findViewById<Button>(R.id.btn_negative),
            this
        )
        findViewById<EditText>(R.id.et_name)?.requestFocus()
        findViewById<EditText>(R.id.et_name)?.isFocusableInTouchMode = true
        // The p3 field is hidden but is still filled from model.p3 and read back on save, so the
        // stored url column is rewritten with the value it already had.
        findViewById<EditText>(R.id.et_p3)?.visibility = View.GONE
        findViewById<TextView>(R.id.text_url)?.visibility = View.GONE
        findViewById<TextInputLayout>(R.id.textinputlayout_url)?.visibility = View.GONE

        // ClickHandler gets this activity and looks views up through findCachedView.
        findViewById<ImageView>(R.id.ic_eyes).setOnClickListener(ClickHandler(this))

        // A failure to colour the system bars is only logged, and the screen still opens.
        try {
            this.window?.navigationBarColor = AppUtils.getThemeColor(this)
            this.window?.statusBarColor = AppUtils.getThemeColor(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        model = intent?.getParcelableExtra("model")
        // For this type the p1/p2 inputs are hidden, but they are still filled below, so
        // validation and the save use the stored values.
        if (model?.type == "xtream code m3u") {
            findViewById<EditText>(R.id.et_p1)?.visibility = View.GONE
            findViewById<EditText>(R.id.et_p2)?.visibility = View.GONE
            findViewById<TextInputLayout>(R.id.textinputlayour_username)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlPassword)?.visibility = View.GONE
        }

        if (model != null) {
            findViewById<EditText>(R.id.et_name)?.setText(model?.name ?: "")
            findViewById<EditText>(R.id.et_p1)?.setText(model?.p1 ?: "")
            findViewById<EditText>(R.id.et_p2)?.setText(model?.p2 ?: "")
            findViewById<EditText>(R.id.et_p3)?.setText(model?.p3 ?: "")
        } else {
            // With no model there is nothing to edit, so the screen closes at once.
            onBackPressed()
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentOrientation = resources.configuration.orientation
        AppUtils.updateOrientation(currentOrientation, this)
    }

    /**
     * Only isEmpty controls the "required" error text. The shake animation and the focus request
     * run for any non-null field, and a null field is ignored entirely.
     */
    fun showFieldError(
        field: EditText?,
        isEmpty: Boolean
    ) {
        if (isEmpty && field != null) {
            field.error = getString(R.string.required)
        }
        if (field != null) {
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            field.startAnimation(shake)
        }
        field?.requestFocus()
        field?.requestFocusFromTouch()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_positive -> {
                // When the validity check fails, the method returns with no save, no result and no
                // message from this method.
                if (!DialogUtils.checkAppValidity()) return
                // If a view were missing, the null text would become the string "null" through
                // toString, which is non-blank.
                val p1 = findViewById<EditText>(R.id.et_p1)?.text.toString()
                val p2 = findViewById<EditText>(R.id.et_p2)?.text.toString()
                val name = findViewById<EditText>(R.id.et_name)?.text.toString()
                val p3 = findViewById<EditText>(R.id.et_p3)?.text.toString()
                var go = true

                // Fields are only trimmed for the emptiness check; the raw text is saved
                when {
                    // The trim removes every char up to and including the space from both ends, so
                    // a value of only tabs or newlines counts as empty.
                    name.trim { it <= ' ' }.isEmpty() -> {
                        showFieldError(findViewById<EditText>(R.id.et_name), true)
                        go = false
                    }

                    p1.trim { it <= ' ' }.isEmpty() -> {
                        showFieldError(findViewById<EditText>(R.id.et_p1), true)
                        go = false
                    }

                    p2.trim { it <= ' ' }.isEmpty() -> {
                        showFieldError(findViewById<EditText>(R.id.et_p2), true)
                        go = false
                    }
                }

                if (go) {
                    model?.p1 = p1
                    model?.p2 = p2
                    model?.name = name
                    model?.p3 = p3
                    if (dbHelper == null) {
                        MultiUserDatabase(this)
                    }
                    // The local val shadows the property so that later lines can use it as
                    // non-null.
                    val model = model ?: return
                    var database: SQLiteDatabase?
                    val dbHelper = dbHelper
                    if (dbHelper != null) {
                        try {
                            val writableDatabase =
                                dbHelper.writableDatabase
                            // The update goes through the helper's db field, so the same handle is
                            // the one closed in finally.
                            dbHelper.db = writableDatabase
                            val contentValues = ContentValues()
                            // The columns map p1→username, p2→password, p3→url and name→name, and
                            // the row is chosen by the model's userid as text.
                            contentValues.put("username", model.p1)
                            contentValues.put("password", model.p2)
                            contentValues.put("url", model.p3)
                            contentValues.put("name", model.name)
                            // The count of changed rows is ignored, so a userid that matches no
                            // row still ends with RESULT_OK.
                            dbHelper.db?.update(
                                "multi_users",
                                contentValues,
                                "userid=?",
                                arrayOf(model.userid.toString())
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("MultiUserDatabase", "updateProfile()->$e")
                        } finally {
                            // The database is closed whether or not the update threw.
                            database = dbHelper.db
                            database?.close()
                        }
                    }
                    // This is reached whenever validation passed, including after a database error
                    // that was caught and logged above.
                    setResult(RESULT_OK, Intent())
                    finish()
                }
            }

            R.id.btn_negative -> onBackPressed()
        }
    }

    /**
     * The locale is applied again only when the stored language is not "en" (compared ignoring
     * case), and missing preferences count as "en".
     */
    override fun onPause() {
        super.onPause()
        val language = AppPreferences.prefs?.getString("language", "en") ?: "en"
        if (!language.equals("en", true)) {
            applyLocale(this)
        }
    }
}
