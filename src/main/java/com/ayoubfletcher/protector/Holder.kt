/*
 * Loads a native library once and exposes its initialiser.
 */
package com.ayoubfletcher.protector

import android.content.Context

class Holder {
    companion object {
        val lazyInstance by lazy { Holder() }
        init {
            // This runs on first companion access, before any external call can resolve.
            System.loadLibrary("library")
        }
    }
    external fun init(context: Context)
}
