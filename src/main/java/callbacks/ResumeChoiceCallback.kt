package callbacks

/** Choice of the resume dialog: 1 start over, 2 resume, 3 leave. */
interface ResumeChoiceCallback {
    /**
     * Modes start at 1; no mode 0 is listed.
     */
    fun onChoice(mode: Int)
}
