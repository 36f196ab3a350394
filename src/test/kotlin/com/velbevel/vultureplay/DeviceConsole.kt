package com.velbevel.vultureplay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The device's part of a start, for the README's start command (not a test: Surefire runs it only
 * when named). It boots the app as a device does (the Application, then the manifest's launcher
 * activity), follows each activity that the app starts or finishes, keeps the main looper running
 * with the app's own delays, and reads commands from the file console.input (tools/start.sh hands
 * it standard input):
 * show | tap ID | type ID TEXT | back | wait MS | shot FILE.png | quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceConsole {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val current get() = stack.last().get()

    @Test
    fun run() {
        // A device's VM: Retrofit then hands its callbacks to the main thread, as on Android.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(launch)
        val input = File(System.getProperty("console.input")).bufferedReader()
        var last = System.currentTimeMillis()
        while (true) {
            val line = input.readLine() ?: break
            val now = System.currentTimeMillis()
            settle(now - last)
            val words = line.trim().split(" ", limit = 3)
            try {
                when (words[0]) {
                    "show" -> show()
                    "tap" -> find(words[1]).performClick()
                    "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
                    "back" -> current.onBackPressed()
                    "wait" -> settle(words[1].toLong())
                    "shot" -> shot(words[1])
                    "quit" -> return
                    "" -> {}
                    else -> println("commands: show | tap ID | type ID TEXT | back | wait MS | shot FILE.png | quit")
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            settle(0)
            last = System.currentTimeMillis()
        }
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        println("started ${cls.name}")
    }

    /** Runs the main looper for ms of the app's time, following the activities it starts or ends. */
    private fun settle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(ms))
        while (true) {
            looper.idle()
            val next = shadowOf(current).nextStartedActivity
                ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null && next.component != null) {
                start(next)
                continue
            }
            val finished = stack.indexOfLast { it.get().isFinishing }
            if (finished < 0) return
            val wasTop = finished == stack.size - 1
            stack.removeAt(finished).pause().stop().destroy()
            println("finished")
            if (stack.isEmpty()) {
                println("the app has closed"); System.exit(0)
            }
            if (wasTop) stack.last().restart().start().resume()
        }
    }

    private fun find(name: String): View {
        val id = current.resources.getIdentifier(name, "id", current.packageName)
        return current.findViewById(id) ?: error("no view $name on this screen")
    }

    private fun show() {
        println(current.javaClass.name)
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val name = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            if (v is TextView) println("  ${name ?: "-"} \"${v.text}\"")
            else if (name != null && v.isClickable) println("  $name [${v.javaClass.simpleName}]")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(current.window.decorView)
    }

    private fun shot(path: String) {
        val root = current.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        FileOutputStream(File(path)).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $path")
    }
}
