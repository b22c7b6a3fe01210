/*
 * In-memory settings that the library's caller sets: screen recording and capture switches, the
 * ignored view ids, and the screen-capture grant (the result of the system's capture prompt).
 */
package com.instabug.library.settings

import android.content.Intent

object SettingsManager {

    @JvmStatic
    fun getInstance(): SettingsManager = this

    @Volatile var isScreenCurrentlyRecorded = false

    @Volatile var isScreenshotByMediaProjectionEnabled = false

    @Volatile var shouldCaptureDialog = true

    @Volatile var ignoredViewsIds = IntArray(0)

    @Volatile var mediaProjectionResultCode = 0

    @Volatile var mediaProjectionData: Intent? = null
}
