package interfaces

/** Outcome of preparing a VPN certificate file (downloaded or picked). */
interface ImportCallback {
    /**
     * Gets the local path of the prepared certificate file; it may be null.
     */
    fun onFileReady(filePath: String?)
    fun onImportFailed(error: String?)
}
