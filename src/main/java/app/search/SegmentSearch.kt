/*
 * Binary search over a segmented buffer's sorted offsets for a given position.
 */
package app.search

import app.buffer.SegmentedBuffer

object SegmentSearch {
    @JvmStatic
    fun findSegment(owner: SegmentedBuffer, input: Int): Int {
        val pageIndexes = owner.offsets
        // The target is input + 1. With offsets [3, 7, 10], input 6 returns 1 as an exact match.
        // Input 7 searches 8 and returns the insertion point 2.
        val pageOffset = input + 1
        var low = 0
        // Only the first segments.size entries of offsets are searched, and they must be
        // ascending.
        var high = owner.segments.size - 1

        while (low <= high) {
            val mid = (low + high).ushr(1) // safe from overflows
            val midVal = pageIndexes[mid]

            if (midVal < pageOffset) {
                low = mid + 1
            } else if (midVal > pageOffset) {
                high = mid - 1
            } else {
                return mid // exact match
            }
        }
        return low  // insertion point of `pageOffset`
    }
}
