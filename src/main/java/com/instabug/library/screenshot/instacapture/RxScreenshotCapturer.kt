/*
 * Takes a screenshot synchronously from the activity's views through ScreenshotTaker, leaving out
 * the ignored-view ids, and reports the outcome to the callback.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.instacapture.screenshot.ScreenshotTaker
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback
import com.instabug.library.util.InstabugSDKLogger

/**
 * Screenshot capturer that takes the screenshot from the activity's views.
 */
object RxScreenshotCapturer : CapturingStrategy {

    /**
     * Takes the screenshot and reports the bitmap or the failure to the callback.
     */
    override fun startCapture(activity: Activity, callback: CapturingCallback) {
        val result = runCatching {
            val ignoredViews = CoreServiceLocator.getIgnoredViewsIds()
            ScreenshotTaker.capture(activity, ignoredViews)
        }.onFailure {
            InstabugSDKLogger.v("IBG-Core", "something went wrong while capturing screenshot using rxjava")
        }

        // Exactly one callback fires: an exception goes to failure, a bitmap goes to success.
        result.exceptionOrNull()?.let { callback.onCapturingFailure(it) }
        result.getOrNull()?.let { callback.onCapturingSuccess(it) }
    }
}
