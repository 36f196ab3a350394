package utils

/** Parsing of numbers that were stored as text, such as database columns. */
object StringUtils {
    /** The text as a Long, or 0 when it is null or not a whole number. */
    @JvmStatic
    fun parseLong(text: String?): Long = text?.toLongOrNull() ?: 0L
}
