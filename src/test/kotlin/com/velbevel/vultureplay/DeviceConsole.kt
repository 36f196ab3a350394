package com.velbevel.vultureplay

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManagerGlobal
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.provider.ProviderServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The device's part of a start, for the README's start command (not a test: Surefire runs it only
 * when named). It starts the provider stand-in on 127.0.0.1 (port from console.port, 8080 by
 * default) for the session, boots the app as a device does (the Application, then the manifest's
 * launcher activity), follows each activity that the app starts or finishes (an intent that leaves
 * the app is printed), keeps the main looper running with the app's own delays, draws the windows'
 * frames as a display does, and reads commands from the file console.input (tools/start.sh hands
 * it standard input). X is a view id name or a visible text (quoted when it has spaces and ends in
 * a number), N the N-th match (0 first); a showing popup menu or dialog is searched before the
 * screen, and a list row is tapped as a finger would (the row's own click, or the list's item click):
 * show | tap X [N] | long X [N] | scroll X [N] | type X TEXT | back | key NAME | menu ID | allow | deny |
 * start CLASS [key=value ...] | view URI [MIME] | wait MS | shot FILE.png | quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceConsole {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val current get() = stack.last().get()
    private val app get() = RuntimeEnvironment.getApplication()
    private var answered: Any? = null
    private var toasts = 0

    @Test
    fun run() {
        // A device's VM: Retrofit then hands its callbacks to the main thread, as on Android.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        val port = System.getProperty("console.port", "8080").toInt()
        val server = runCatching { ProviderServer.start(port) }
            .onSuccess { println("provider stand-in on ${it.baseUrl}") }
            .onFailure { println("provider stand-in not started on port $port: $it") }.getOrNull()
        try {
            session()
        } finally {
            server?.stop()
        }
    }

    private fun session() {
        // A device creates the providers that the manifest declares as the app's process starts (Picasso's among them).
        for (p in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            runCatching { Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority) } // FileProvider works without
        }
        // As on a device, the public folders (Documents, where the app keeps its files) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(launch)
        val input = File(System.getProperty("console.input")).bufferedReader()
        var last = System.currentTimeMillis()
        while (true) {
            val line = input.readLine() ?: break
            val now = System.currentTimeMillis()
            settle(now - last)
            val cmd = line.trim().substringBefore(' ')
            val rest = line.trim().substringAfter(' ', "").trim()
            val args = Regex("\"([^\"]*)\"|(\\S+)").findAll(rest).map { it.groupValues[1] + it.groupValues[2] }.toList()
            try {
                when (cmd) {
                    "show" -> show()
                    "tap", "long" -> press(target(args), cmd == "long")
                    "scroll" -> scroll(target(args))
                    "type" -> {
                        val first = Regex("\"[^\"]*\"|\\S+").find(rest) ?: error("type X TEXT")
                        (find(args[0], 0) as EditText).setText(rest.substring(first.range.last + 1).trim())
                    }
                    "back" -> windows().first().let { if (it === current.window.decorView) current.onBackPressed() else key(it, KeyEvent.KEYCODE_BACK) }
                    "key" -> key(windows().first(), KeyEvent.keyCodeFromString(args[0]).takeIf { it != 0 } ?: KeyEvent.keyCodeFromString("KEYCODE_" + args[0]))
                    "menu" -> menu(args[0])
                    "allow", "deny" -> answer(cmd == "allow")
                    "start" -> startClass(args)
                    "view" -> view(Uri.parse(args[0]), args.getOrNull(1))
                    "wait" -> { // the app's time, and at least as much real time, so that network answers come in
                        val begun = System.currentTimeMillis()
                        for (t in 20..args[0].toLong() step 20) { settle(20); Thread.sleep(maxOf(0, t - (System.currentTimeMillis() - begun))) }
                    }
                    "shot" -> shot(args[0])
                    "quit" -> return
                    "" -> {}
                    else -> println("commands: show | tap X [N] | long X [N] | scroll X [N] | type X TEXT | back | key NAME | menu ID | allow | deny | " +
                        "start CLASS [key=value ...] | view URI [MIME] | wait MS | shot FILE.png | quit")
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
            // The display's frame: what moves only while it is drawn (a drawer, a scroller) moves on.
            for (w in windows()) if (w.isDirty && w.width > 0) w.draw(Canvas(Bitmap.createBitmap(w.width, w.height, Bitmap.Config.ARGB_8888)))
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount()
                println("toast \"${ShadowToast.getTextOfLatestToast()}\"")
            }
            val next = shadowOf(current).nextStartedActivity
                ?: shadowOf(app).nextStartedActivity
            if (next?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                println("the system asks for ${next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.joinToString()}: allow or deny")
                continue
            }
            if (next != null) {
                // As the system does: an intent without a component goes where the manifests' filters send it.
                val to = next.component ?: app.packageManager.resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY)
                    ?.activityInfo?.let { ComponentName(it.packageName, it.name) }
                if (to?.packageName == app.packageName && runCatching { Class.forName(to.className) }.isSuccess) start(next.setComponent(to))
                else println("intent out of the app: action=${next.action} data=${next.data} type=${next.type} component=${next.component}" +
                    " extras={${next.extras?.let { b -> b.keySet().joinToString { "$it=${b.get(it).let { v -> if (v is Array<*>) v.contentToString() else v }}" } } ?: ""}}")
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

    private fun activityOf(c: Context?): Activity? = c as? Activity ?: (c as? ContextWrapper)?.let { activityOf(it.baseContext) }

    /** The current screen's windows, top first: its showing dialogs and popups, then the activity's own. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        val own = current.window.decorView
        return views.filter { it !== own && it.isShown && activityOf(it.context) === current }.reversed() + own
    }

    /** The android.widget.PopupMenu that shows on the current screen (Robolectric keeps it off the windows). */
    private fun popupMenu(): PopupMenu? = ShadowPopupMenu.getLatestPopupMenu()?.takeIf {
        shadowOf(it).isShowing && activityOf(PopupMenu::class.java.getDeclaredField("mContext").apply { isAccessible = true }.get(it) as Context) === current
    }

    private fun name(v: View) = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null

    /** The views (and popup menu items) that X names, top window first. */
    private fun matches(x: String): List<Any> {
        val found = ArrayList<Any>()
        popupMenu()?.menu?.let { m -> (0 until m.size()).map { m.getItem(it) }.filter { it.isVisible && "${it.title}".equals(x, true) }.let(found::addAll) }
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val texts = listOfNotNull((v as? TextView)?.text, (v as? TextView)?.hint, v.contentDescription)
            if (name(v) == x || texts.any { it.toString().trim().equals(x, true) }) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach(::walk)
        return found
    }

    private fun find(x: String, n: Int): Any = matches(x).let { it.getOrNull(n) ?: error(if (it.isEmpty()) "no view $x on this screen" else "only ${it.size} matches of $x") }

    private fun target(args: List<String>): Any {
        val n = args.last().toIntOrNull()?.takeIf { args.size > 1 }
        return find((if (n != null) args.dropLast(1) else args).joinToString(" "), n ?: 0)
    }

    /** A finger's tap (or long press): the first view from the touched one up that takes it, or the list a row belongs to. */
    private fun press(t: Any, long: Boolean) {
        if (t is MenuItem) {
            shadowOf(popupMenu()).onMenuItemClickListener?.onMenuItemClick(t)
            popupMenu()?.dismiss()
            return
        }
        var v: View? = t as View
        while (v != null) {
            if (if (long) v.isLongClickable else v.isClickable) {
                if (!v.isEnabled) error("${name(v) ?: v.javaClass.simpleName} is disabled")
                if (long) v.performLongClick() else v.performClick()
                return
            }
            val list = v.parent as? AdapterView<*>
            if (list != null) {
                val pos = list.getPositionForView(v)
                val id = list.getItemIdAtPosition(pos)
                if (long) list.onItemLongClickListener?.onItemLongClick(list, v, pos, id) else list.performItemClick(v, pos, id)
                return
            }
            v = v.parent as? View
        }
        error("nothing there takes a ${if (long) "long press" else "tap"}")
    }

    /** A finger's swipe up over X: the first view from X up that can scroll further moves on by its height. */
    private fun scroll(t: Any) {
        var v: View? = t as? View
        while (v != null && !v.canScrollVertically(1)) v = v.parent as? View
        if (v is AbsListView) v.scrollListBy(v.height) else v?.scrollBy(0, v.height) ?: error("nothing there scrolls further")
    }

    /** A key pressed and released on the top window; an arrow that no view takes moves the focus, as ViewRootImpl does. */
    private fun key(root: View, code: Int) {
        if (code == KeyEvent.KEYCODE_UNKNOWN) error("no such key")
        val now = android.os.SystemClock.uptimeMillis()
        val taken = root.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        root.dispatchKeyEvent(KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0))
        val dir = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
        if (!taken && dir != null) root.findFocus().let { if (it == null) root.restoreDefaultFocus() else it.focusSearch(dir)?.requestFocus(dir) }
    }

    /** An options-menu item picked: the activity builds its menu (and its fragments') and hears the choice. */
    private fun menu(x: String) {
        val menu = MenuBuilder(current)
        current.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        current.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)
        val id = current.resources.getIdentifier(x, "id", current.packageName)
        val item = menu.findItem(id) ?: (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { "${it.title}".equals(x, true) }
        current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item ?: error("no menu item $x"))
    }

    /** The user's answer to the latest permission request, as the system dialog gives it. */
    private fun answer(grant: Boolean) {
        val (activity, req) = stack.asReversed().map { it.get() }.firstNotNullOfOrNull { a ->
            shadowOf(a).lastRequestedPermission?.takeIf { it !== answered }?.let { a to it } } ?: error("no permission request")
        answered = req
        val perms = req.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        println("${if (grant) "granted" else "denied"} ${perms.joinToString()} (request ${req.requestCode})")
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(req.requestCode, perms, IntArray(perms.size) { result })
    }

    /** adb's am start -n from a root shell: an activity of the app (exported or not), with string extras. */
    private fun startClass(args: List<String>) {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .firstOrNull { it.name == args[0] || it.name.endsWith("." + args[0]) } ?: error("no activity ${args[0]}")
        val intent = Intent().setClassName(app.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        args.drop(1).forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        start(intent)
    }

    /** adb's am start -a VIEW -d URI [-t MIME]: the manifest's filters pick the activity. */
    private fun view(uri: Uri, mime: String?) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime ?: app.contentResolver.getType(uri))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val info = app.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .firstOrNull { it.activityInfo.packageName == app.packageName } ?: error("no activity of the app takes $intent")
        start(intent.setClassName(app.packageName, info.activityInfo.name))
    }

    private fun show() {
        popupMenu()?.menu?.let { m ->
            println("popup menu")
            (0 until m.size()).map { m.getItem(it) }.filter { it.isVisible }.forEach { println("  \"${it.title}\"") }
        }
        val lines = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val name = name(v)
            val focus = (if ((v as? android.widget.Checkable)?.isChecked == true) " (checked)" else "") + if (v.isFocused) " *" else ""
            if (v is TextView) lines.add("  ${name ?: "-"} \"${v.text}\"${if (v.text.isEmpty() && v.hint != null) " (${v.hint})" else ""}$focus")
            else if (name != null && v.isClickable || v.isFocused) lines.add("  ${name ?: "-"} [${v.javaClass.simpleName}]$focus")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        for (w in windows()) {
            lines.clear()
            walk(w)
            if (w === current.window.decorView) println(current.javaClass.name)
            else if (lines.isEmpty()) continue
            else println(if (w.javaClass.name.contains("Popup")) "popup" else "dialog")
            lines.forEach(::println)
        }
    }

    private fun shot(path: String) {
        val root = current.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        FileOutputStream(File(path)).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $path")
    }
}
