/*
 * Creates a new java.util.Random for each thread on its first get.
 */
package app.random

import java.util.Random

class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random {
        return Random()
    }
}
