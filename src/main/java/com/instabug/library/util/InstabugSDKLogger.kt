/*
 * Writes the library's log lines to android.util.Log under the tag that each caller gives.
 */
package com.instabug.library.util

import android.util.Log

object InstabugSDKLogger {

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }
}
