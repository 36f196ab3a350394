package com.velbevel.devplayer.activities

import android.content.Context
import androidx.appcompat.app.l_2
import androidx.appcompat.widget.j1_2
import com.velbevel.devplayer.utils.P3
import com.velbevel.devplayer.utils.P4
import com.velbevel.devplayer.utils.P5Json
import k2.a_2
import settings.AppPrefs
import app.db.AppPreferences
import app.db.LoginPreferences

class AppActivity : a_2() {

    companion object {
        /**
         * Set in onCreate; appContext throws if read before the application has been created.
         */
        var instance: AppActivity? = null

        @JvmStatic
        val appContext: Context
            get() = instance!!.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Reading the field forces the class to initialise
        val activityDelegates = l_2.a_5
        j1_2.a = true

        // This condition is always true, so the three preference stores are always bound here.
        if ("com.velbevel.vultureplay".contains("vultureplay")) {
            // Shared preferences must be bound before anything below reads AppPreferences, such as
            // the p5Check flag.
            val helperPreferences = getSharedPreferences("xtreamplayerPreference_helper", MODE_PRIVATE)
            AppPreferences.preferences = helperPreferences
            AppPreferences.editor = helperPreferences?.edit()
            val loginPreferences = getSharedPreferences("xtreamplayerPreference", MODE_PRIVATE)
            LoginPreferences.preferences = loginPreferences
            LoginPreferences.editor = loginPreferences?.edit()
            val myPreferences = getSharedPreferences("MyPref", MODE_PRIVATE)
            AppPrefs.preferences = myPreferences
            AppPrefs.editor = myPreferences?.edit()
        }

        val addYourWorkRequest = u1.l_2.a_2(P4::class.java).a()
        v1.k_2.c(this).b(addYourWorkRequest)
        val addYourWorkRequest1 = u1.l_2.a_2(P3::class.java).a()
        v1.k_2.c(this).b(addYourWorkRequest1)
        // Defaults to false when the flag or the preferences object is missing, so the P5Json work
        // is then enqueued.
        val p5Received = AppPreferences.preferences?.getBoolean("p5Check", false) ?: false
        if (!p5Received) {
            val addYoursP5Request = u1.l_2.a_2(P5Json::class.java).a()
            v1.k_2.c(this).b(addYoursP5Request)
        }
    }
}
