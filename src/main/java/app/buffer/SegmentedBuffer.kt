package app.buffer

/**
 * A byte string held as several segments (okio's SegmentedByteString). [offsets] holds, per
 * segment, the byte count up to the end of that segment, ascending; SegmentSearch bisects it to
 * find the segment that holds a byte.
 */
class SegmentedBuffer(
    @JvmField val segments: Array<ByteArray>,
    @JvmField val offsets: IntArray
)
