package com.velbevel.devplayer.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/*
 * Background work that AppActivity enqueues at every start (P5Json only while "p5Check" is unset).
 * Nothing in the app describes this work beyond being enqueued, so it does no more than that.
 */

class P3(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * These report success without doing any work, so WorkManager never retries them.
     */
    override fun doWork(): Result = Result.success()
}

class P4(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()
}

class P5Json(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()
}
