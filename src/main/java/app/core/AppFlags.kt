package app.core

/**
 * Process-wide mutable flags with no synchronisation. They are reset only when the process
 * restarts.
 */
object AppFlags {
        @JvmField var isDebugMode = false
        
        @JvmField var isRunning = false
        @JvmField var lastError: String = ""
        /**
         * Starts at 5. Nothing here reads it.
         */
        @JvmField var maxRetries = 5
        @JvmField var isTrial = false
        @JvmField var isPremium = false
        @JvmField var isAdShown = false
        @JvmField var isUpdateAvailable = false
        @JvmField var isAppInBackground = false
        /** The series whose episodes EpisodeCache holds, and whether they are loaded. */
        @JvmField var lastSeriesId: String = ""
        @JvmField var isSeriesLoaded = false


}
