/*
 * Defines a random-int source; its Default companion forwards to a platform-chosen implementation.
 */
package app.random

import app.platform.PlatformSupport

import java.io.Serializable

public abstract class RandomBase {

    public abstract fun nextInt2(): Int

    public companion object Default : RandomBase(), Serializable {
        /**
         * The implementation is fetched once, when the companion is first initialised.
         */
        private val platformImpl: RandomBase = PlatformSupport.instance.defaultRandom()

        override fun nextInt2(): Int = platformImpl.nextInt2()
    }
}
