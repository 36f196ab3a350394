/*
 * Exposes a java.util.Random, supplied by subclasses, as a RandomBase.
 */
package app.random

import java.util.Random

abstract class JavaRandomSource : RandomBase() {
    abstract fun getRandom(): Random
    override fun nextInt2(): Int = getRandom().nextInt()
}
