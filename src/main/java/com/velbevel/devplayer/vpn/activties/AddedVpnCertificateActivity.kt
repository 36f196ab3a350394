/*
 * Lists the saved VPN certificate profiles, reloading them from the vpntable SQLite table whenever
 * the screen resumes or an add-certificate request (code 300) returns OK. LoadCertificatesTask
 * does the loading: onPreExecute hides the list and shows a progress view, and doInBackground
 * reads every row into VpnModel objects. onPostExecute then either binds a new
 * VpnCertificateAdapter or shows the empty-state add panel through setListVisibility. The back
 * button, the header add button and the empty-state panel share AddedVpnCertificateClickListener,
 * told apart by the codes 0, 1 and 2.
 */
package com.velbevel.devplayer.vpn.activties

import app.vpn.adapters.VpnCertificateAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.vultureplay.R
import app.listeners.RecyclerViewUtils
import vpn.listeners.AddedVpnCertificateClickListener
import app.db.VpnDatabase as VpnDatabaseHelper
import app.core.ThemeHelper

class AddedVpnCertificateActivity : AppCompatActivity() {
    /**
     * Replaced by a new adapter on each load that finds rows; it is left untouched when the table
     * is empty.
     */
    var adapter: VpnCertificateAdapter? = null
    /**
     * Filled on the background thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs after doInBackground has returned.
     */
    var vpnModels: ArrayList<VpnModel>? = null


    /**
     * Runs on the thread-pool executor, so a second call starts its own task without waiting for
     * one already running.
     */
    fun loadCertificates() {
        LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            loadCertificates()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_added_vpn_certificate)
        findViewById<TextView?>(R.id.tv_title)?.text= getString(R.string.vpn_profile)


        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(
            AddedVpnCertificateClickListener(
                this,
                0
            )
        )
        // The header add button is shown at all times, unlike the empty-state panel, which
        // setListVisibility toggles.
        findViewById<LinearLayout?>(R.id.ll_add)?.visibility = View.VISIBLE
        findViewById<TextView?>(R.id.tvAdd)?.text = getString(R.string.add_certificate)
        findViewById<LinearLayout?>(R.id.ll_add)?.setOnClickListener(
            AddedVpnCertificateClickListener(
                this,
                1
            )
        )
        findViewById<LinearLayout?>(R.id.ll_add_Certificate)?.setOnClickListener(
            AddedVpnCertificateClickListener(
                this,
                2
            )
        )
    }

    override fun onResume() {
        super.onResume()
        loadCertificates()
    }

    @SuppressLint("StaticFieldLeak")
    inner class LoadCertificatesTask : AsyncTask<Void, Void, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            findViewById<View?>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        }

        /**
         * Returns true only when at least one row was read; a failing query is caught and leaves
         * the list empty, which leads to the empty-state panel.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            vpnModels = ArrayList()
            val databaseHelper = VpnDatabaseHelper(this@AddedVpnCertificateActivity)
            val arrayList = ArrayList<VpnModel>()

            var cursor: Cursor? = null
            try {

                val db = databaseHelper.readableDatabase
                databaseHelper.db = db
                if (db != null)
                    cursor = db.rawQuery("SELECT  * FROM vpntable", null)
                // On an empty table moveToFirst returns false, so no rows are added and the result
                // is false.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val contact = VpnModel()
                        contact.id = cursor.getInt(cursor.getColumnIndex("id"))
                        contact.fileName = cursor.getString(cursor.getColumnIndex("filename"))
                        contact.filePath = cursor.getString(cursor.getColumnIndex("filepath"))
                        contact.username = cursor.getString(cursor.getColumnIndex("username"))
                        contact.password = cursor.getString(cursor.getColumnIndex("name"))
                        // profileName receives the row's stored value.
                        contact.profileName =
                            cursor.getString(cursor.getColumnIndex("profilename"))
                        // Same as above: certificateType receives the stored value.
                        contact.certificateType =
                            cursor.getString(cursor.getColumnIndex("certificate_type"))
                        arrayList.add(contact)

                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing in finally releases the cursor even when a column lookup throws partway
                // through the rows.
                cursor?.close()
            }
            // Replaces the empty list set at the start of this method with the rows that were
            // read.
            vpnModels = arrayList
            return arrayList.isNotEmpty()
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            findViewById<View?>(R.id.include_progress_bar)?.visibility = View.GONE
            if (result) {
                setListVisibility(this@AddedVpnCertificateActivity, true)
                findViewById<RecyclerView?>(R.id.recyclerView)?.let {
                    RecyclerViewUtils.setLinearLayoutManager(
                        LinearLayoutManager.VERTICAL,
                        false,
                        it
                    )
                }
                // vpnModels is non-null here because doInBackground always assigns it before
                // returning.
                adapter = VpnCertificateAdapter(
                    this@AddedVpnCertificateActivity,
                    vpnModels!!
                )

                findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter

            } else {
                setListVisibility(this@AddedVpnCertificateActivity, false)
            }
        }
    }


    companion object {
        const val initialCode = 0

        /**
         * true shows the RecyclerView and hides the add-certificate panel; false does the reverse;
         * the progress view is left to the task.
         */
        fun setListVisibility(addedVpnCertificateActivity: AddedVpnCertificateActivity, b: Boolean) {
            if (b){
                addedVpnCertificateActivity.findViewById<LinearLayout?>(R.id.ll_add_Certificate)?.visibility = View.GONE
                addedVpnCertificateActivity.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
            }else{
                addedVpnCertificateActivity.findViewById<LinearLayout?>(R.id.ll_add_Certificate)?.visibility = View.VISIBLE
                addedVpnCertificateActivity.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            }

        }


    }


}
