package app.models

import android.graphics.drawable.Drawable

/**
 * One row of the simple menus (profile drawer, About, Clear Data). name is what a click reports
 * (the menu key, or the stream type to clear), title the label, mode the Clear Data action
 * (1-3 watch history, 4-6 favourites). key and streamType are name, type is mode.
 */
class ClearItem {
    @JvmField var name: String? = null
    @JvmField var title: String? = null
    @JvmField var icon: Drawable? = null
    @JvmField var mode: Int = 0

    /**
     * key, streamType and name are one value, so setting any of them changes all three.
     */
    var key: String?
        get() = name
        set(value) { name = value }
    var streamType: String?
        get() = name
        set(value) { name = value }
    var type: Int
        get() = mode
        set(value) { mode = value }

    /**
     * title is a JvmField and so has no generated setter; Java callers use this one.
     */
    fun setTitle(value: String?) {
        title = value
    }
}
