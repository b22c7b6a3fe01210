/*
 * Provides the shared entry point for capture strategies that take screenshots through
 * MediaProjection. startCapture stops any running screen recording, then hands off to the
 * subclass's captureScreenshot and turns a thrown exception into a failure callback. The companion
 * picks a concrete strategy from a capture-type code and returns null when the setting turns this
 * route off.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.core.eventbus.AutoScreenRecordingEventBus
import com.instabug.library.internal.video.ScreenRecordingServiceAction
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.InstabugSDKLogger

/**
 * Base for MediaProjection-based capturing strategies.
 */
abstract class MediaProjectionCapturer : CapturingStrategy {

    /**
     * Common startCapture logic for all MediaProjection-based strategies.
     * Stops an active screen recording before capturing.
     */
    override fun startCapture(activity: Activity, callback: CapturingCallback) {
        InstabugSDKLogger.d("IBG-Core", "start capture screenshot Using MediaProjection")

        // runCatching is inline, so the return below leaves startCapture itself; a finishing
        // activity therefore gets neither a success nor a failure callback.
        runCatching {
            if (activity.isFinishing) {
                return
            }
            stopScreenRecordingIfActive()
            // Only exceptions thrown synchronously by these two calls reach the failure callback
            // below; anything the subclass reports later goes through the callback directly.
            captureScreenshot(activity, callback)
        }.onFailure {
            InstabugSDKLogger.v("IBG-Core", "something went wrong while capturing screenshot Using MediaProjection")
        }.exceptionOrNull()?.let { callback.onCapturingFailure(it) }
    }

    /**
     * Stops screen recording if currently active.
     */
    private fun stopScreenRecordingIfActive() {
        if (SettingsManager.getInstance().isScreenCurrentlyRecorded) {
            AutoScreenRecordingEventBus.getInstance().post(ScreenRecordingServiceAction.CustomeActions.STOP_TRIM_KEEP)
        }
    }

    /**
     * Subclasses implement the actual capture mechanism.
     */
    abstract fun captureScreenshot(activity: Activity, callback: CapturingCallback)

    companion object CapturerFactory {
        /**
         * Checks if MediaProjection screenshot capture is enabled in settings.
         */
        private fun isMediaProjectionEnabled(): Boolean = SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled

        /**
         * Creates appropriate CapturingStrategy based on screenshot capture type,
         * or null when MediaProjection capture is disabled or the type is unknown.
         */
        fun createStrategy(screenshotCaptureType: Int): CapturingStrategy? =
            if (isMediaProjectionEnabled()) {
                // Example: type 0 gives ApiMediaProjectionCapture, 1 gives
                // RxJavaMediaProjectionCapture, and 2 gives null, as does any type while the
                // setting is off.
                when (screenshotCaptureType) {
                    0 -> ApiMediaProjectionCapture
                    1 -> RxJavaMediaProjectionCapture
                    else -> null
                }
            } else {
                null
            }
    }
}
