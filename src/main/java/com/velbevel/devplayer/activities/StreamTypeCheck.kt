package com.velbevel.devplayer.activities

import android.util.Log

/**
 * StreamActivity calls this when the category it was opened with carries an empty categoryType.
 * The screen goes on with that empty type (no category list or stream query matches it), so the
 * case is logged.
 */
object StreamTypeCheck {
    @JvmStatic
    fun onEmptyType() {
        // Warning level only; it neither stops the screen nor changes the type.
        Log.w("StreamActivity", "opened with a category whose categoryType is empty")
    }
}
