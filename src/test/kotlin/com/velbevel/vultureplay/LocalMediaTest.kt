/*
 * Writes a small file into the app's files folder and registers a content provider under the
 * "media" authority that reports that file as the one video. It then checks that Local media on
 * the Welcome screen opens MainActivity and that MainActivity in time shows an entry starting with
 * "Holiday". The provider reaches the file through the companion's clip, so the test sets clip
 * before registering the provider.
 */
package com.velbevel.vultureplay

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.ndplayer.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalMediaTest {

    /** The device's media index, holding the one video the test wrote. */
    class MediaIndex : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor takes the caller's projection as its columns and gets one row only when the
         * URI path has a "video" segment. addRow needs exactly as many values as there are
         * columns, so the query must ask for four columns, in the order path, name, "1000", "1".
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection).apply { if (uri.pathSegments.contains("video")) addRow(arrayOf(clip.path, clip.name, "1000", "1")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        /**
         * The provider is created by Robolectric, not by the test, so the file is passed through
         * this static field; a query before it is set throws UninitializedPropertyAccessException.
         */
        lateinit var clip: File
    }

    /**
     * Gathers the text of every TextView below [view], depth-first in child order; other leaf
     * views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun localMediaListsTheFoldersHoldingVideos() {
        val app = RuntimeEnvironment.getApplication()
        // mkdirs creates the Holiday folder first, since writeBytes does not create missing
        // parents; the 64 zero bytes only make the file non-empty.
        clip = File(app.filesDir, "Holiday/clip.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        // "media" is MediaStore's authority, so MediaStore content URIs resolve to MediaIndex.
        Robolectric.setupContentProvider(MediaIndex::class.java, "media")

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.tv_local_media).performClick()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val media = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Searching from the decor view finds the folder name wherever the screen shows it; await
        // keeps the looper running until it appears or 30 s pass.
        Fixtures.await { texts(media.window.decorView).firstOrNull { it.startsWith("Holiday") } }
    }
}
