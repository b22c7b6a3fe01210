/*
 * One way of taking the activity's screenshot, reported to the callback.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback

interface CapturingStrategy {

    fun startCapture(activity: Activity, callback: CapturingCallback)
}
