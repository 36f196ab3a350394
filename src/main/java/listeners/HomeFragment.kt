package listeners

/** Told by the IJK player view when the current item has played to its end. */
interface HomeFragment {
    /**
     * No item is passed; the listener must know which item ended.
     */
    fun onComplete()
}
