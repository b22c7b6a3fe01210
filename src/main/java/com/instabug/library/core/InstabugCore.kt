/*
 * Core services that the features call: non-fatal error reports and the locale of a context.
 * There is no error backend in this tree, so a report goes to the log under its own tag.
 */
package com.instabug.library.core

import android.content.Context
import android.util.Log
import java.util.Locale

object InstabugCore {

    fun reportError(throwable: Throwable, message: String) {
        Log.e("IBG-NonFatal", message, throwable)
    }

    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]
}
