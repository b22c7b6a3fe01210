/*
 * Writes APM's protected SDK log lines to android.util.Log.
 */
package com.instabug.apm.logger

import android.util.Log

object APMLogger {

    fun logSDKProtected(message: String) {
        Log.d("IBG-APM", message)
    }
}
