package app.core

/**
 * Process-wide mutable flags with no synchronisation. They are reset only when the process
 * restarts.
 */
object AppFlags {
        /** Set when the theme changes; the Dashboard recreates itself on its next restart. */
        @JvmField var isThemeChanged = false
        
        @JvmField var isRunning = false
        @JvmField var lastError: String = ""
        /** The Dashboard's current tab: 0 home, 1 movie, 2 series, 3 live, 4 more, 5 playlist. */
        @JvmField var currentTab = 5
        /** Set when a watch position is saved; the screens listing that history reload it once. */
        @JvmField var recentSeriesChanged = false
        @JvmField var recentMoviesChanged = false
        @JvmField var recentLiveChanged = false
        /** Set while a player screen closes, so no playback or autoplay dialog starts then. */
        @JvmField var isPlayerClosed = false
        @JvmField var isAppInBackground = false
        /** The series whose episodes EpisodeCache holds, and whether they are loaded. */
        @JvmField var lastSeriesId: String = ""
        @JvmField var isSeriesLoaded = false


}
