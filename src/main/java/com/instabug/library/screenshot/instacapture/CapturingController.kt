/*
 * Drives one capture for the current activity and reports to its listener.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.instacapture.ActivityProvider
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback

interface CapturingController {

    val listener: CapturingCallback

    val activity: ActivityProvider

    fun start()
}
