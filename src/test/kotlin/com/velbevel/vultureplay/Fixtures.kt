package com.velbevel.vultureplay

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.LogViewModel
import app.core.RetrofitClient
import app.db.LoginPreferences
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import java.time.Duration

/** Shared steps of the tests: waiting on the main looper, and the M3U login that imports the catalogue. */
object Fixtures {
    /** Runs the main looper in 50 ms steps until [done] answers non-null, 30 s at most. */
    fun <T> await(done: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            done()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return done() ?: error("timed out")
    }

    /** The next activity that [from] started, once it has. */
    fun nextStarted(from: Activity): Intent = await { shadowOf(from).nextStartedActivity }

    /** As on a device, Retrofit hands its callbacks to the main thread (it checks the VM's name). */
    fun deviceVm() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
    }

    /** Welcome -> "Load your playlist URL" -> Add user -> import; answers the Dashboard's intent. */
    fun importM3u(server: ProviderServer, user: String = "demo"): Intent {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.tv_load_your_playlist_url).performClick()
        val login = Robolectric.buildActivity(M3uLoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.et_p3).setText("${server.baseUrl}get.php?username=$user&password=$user&type=m3u_plus&output=ts")
        login.findViewById<View>(R.id.btn_negative).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(ImportM3uActivity::class.java.name, next.component!!.className)
        val import = Robolectric.buildActivity(ImportM3uActivity::class.java, next).setup().get()
        return nextStarted(import)
    }

    /** The Xtream login from where the code goes once checkAppValidity has passed: isProcessing, then login. */
    fun xtreamLogin(server: ProviderServer, user: String = "demo") {
        val model = LogViewModel()
        model.userModel.name = user
        model.userModel.p1 = user
        model.userModel.p2 = user
        model.userModel.p3 = server.baseUrl
        model.isProcessing.value = true
        model.login(false)
        await { model.loginResult.value }
    }

    /** A list the Xtream import asks for (get_vod_streams, get_series), with the stored login. */
    fun xtreamList(action: String): ArrayList<StreamDataModel> =
        RetrofitClient.getApiService(LoginPreferences.prefs?.getString("url", ""))!!
            .getLiveStreams(LoginPreferences.username, LoginPreferences.password, action)!!.execute().body()!!

    /** A device creates the providers the manifest declares; Robolectric leaves that out, so the one named is made here. */
    @Suppress("UNCHECKED_CAST")
    fun installProvider(className: String) {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.first { it.name == className }
        Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
    }
}
