/*
 * Reads a string resource in a given locale.
 */
package com.instabug.library.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleUtils {

    fun getLocaleStringResource(locale: Locale, resId: Int, context: Context): String {
        // The configuration is a copy, so the context's own resources keep their locale. Only the
        // context created from the copy reads strings in the given locale.
        val configuration = Configuration(context.resources.configuration).apply { setLocale(locale) }
        return context.createConfigurationContext(configuration).getString(resId)
    }
}
