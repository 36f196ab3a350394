package com.velbevel.devplayer.models

/** One row of table_external_player: an installed app the user picked as an external player. */
class ExternalPlayerModelClass {
    @JvmField var appName: String? = null
    @JvmField var packageName: String? = null

    /**
     * Both aliases write appName, so setting name or playerName changes all three.
     */
    var name: String?
        get() = appName
        set(value) { appName = value }
    var playerName: String?
        get() = appName
        set(value) { appName = value }
}
