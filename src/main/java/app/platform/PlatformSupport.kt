package app.platform

import app.random.RandomBase
import app.random.ThreadLocalRandomSource

/**
 * Platform hooks of the runtime (Kotlin's PlatformImplementations); RandomBase takes its shared
 * default source from here.
 */
open class PlatformSupport {

    /** A java.util.Random per thread, as on a JDK without ThreadLocalRandom support. */
    open fun defaultRandom(): RandomBase = ThreadLocalRandomSource()

    companion object {
        // A single instance shared by every caller, but defaultRandom still builds a new source on
        // each call.
        @JvmField
        val instance: PlatformSupport = PlatformSupport()
    }
}
