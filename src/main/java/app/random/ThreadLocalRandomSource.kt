/*
 * Serves random ints from a per-thread java.util.Random instance.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : JavaRandomSource() {
    private val implStorage = RandomThreadLocal()

    override fun getRandom(): Random = implStorage.get()
}
