package app.download

/**
 * Kotlin form of [ListUtils.indexFromEnd] for callers that write list.indexFromEnd(offset). The
 * receiver may be typed nullable, but a null list throws there just as in ListUtils.
 */
fun ArrayList<*>?.indexFromEnd(offset: Int): Int = ListUtils.indexFromEnd(this, offset)
