/*
 * Takes one frame of the screen through MediaProjection with the platform's own callbacks.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback

object ApiMediaProjectionCapture : MediaProjectionCapturer() {

    override fun captureScreenshot(activity: Activity, callback: CapturingCallback) {
        MediaProjectionFrame.capture(activity, callback::onCapturingSuccess)
    }
}
