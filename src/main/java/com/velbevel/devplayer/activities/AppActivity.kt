/*
 * Application class. It stores itself in a static field so appContext works anywhere. It binds
 * three SharedPreferences files to the static preferences and editor fields of AppPreferences,
 * LoginPreferences and AppPrefs. Then it enqueues one-time WorkManager jobs: P4 and P3 on every
 * process start, and P5Json only while the "p5Check" flag is false. The preferences have to be
 * bound before that flag is read, so the order inside onCreate matters.
 */
package com.velbevel.devplayer.activities

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.velbevel.devplayer.utils.P3
import com.velbevel.devplayer.utils.P4
import com.velbevel.devplayer.utils.P5Json
import app.prefs.AppPrefs
import app.db.AppPreferences
import app.db.LoginPreferences

class AppActivity : MultiDexApplication(), Configuration.Provider {

    companion object {
        /**
         * Set in onCreate; reading appContext before then throws a NullPointerException because of
         * the !! operator.
         */
        var instance: AppActivity? = null

        @JvmStatic
        val appContext: Context
            get() = instance!!.applicationContext
    }

    /** WorkManager initialises itself on first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        instance = this

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Both sides are string literals and the first contains "vultureplay", so this block runs
        // on every start.
        if ("com.velbevel.vultureplay".contains("vultureplay")) {
            val helperPreferences = getSharedPreferences("xtreamplayerPreference_helper", MODE_PRIVATE)
            // The preferences and a single editor are kept in static fields; later code that uses
            // these objects shares them.
            AppPreferences.preferences = helperPreferences
            AppPreferences.editor = helperPreferences?.edit()
            val loginPreferences = getSharedPreferences("xtreamplayerPreference", MODE_PRIVATE)
            LoginPreferences.preferences = loginPreferences
            LoginPreferences.editor = loginPreferences?.edit()
            val myPreferences = getSharedPreferences("MyPref", MODE_PRIVATE)
            AppPrefs.preferences = myPreferences
            AppPrefs.editor = myPreferences?.edit()
        }

        // These are plain enqueues, not unique work, so each process start adds new P4 and P3
        // requests.
        val addYourWorkRequest = OneTimeWorkRequest.Builder(P4::class.java).build()
        WorkManager.getInstance(this).enqueue(addYourWorkRequest)
        val addYourWorkRequest1 = OneTimeWorkRequest.Builder(P3::class.java).build()
        WorkManager.getInstance(this).enqueue(addYourWorkRequest1)
        // A missing preferences object or a missing key both count as false, so P5Json is enqueued
        // until something stores "p5Check" as true.
        val p5Received = AppPreferences.preferences?.getBoolean("p5Check", false) ?: false
        if (!p5Received) {
            val addYoursP5Request = OneTimeWorkRequest.Builder(P5Json::class.java).build()
            WorkManager.getInstance(this).enqueue(addYoursP5Request)
        }
    }
}
