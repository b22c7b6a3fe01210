/*
 * Takes one frame of the screen through MediaProjection, delivered as an RxJava Single.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback
import io.reactivex.rxjava3.core.Single

object RxJavaMediaProjectionCapture : MediaProjectionCapturer() {

    override fun captureScreenshot(activity: Activity, callback: CapturingCallback) {
        Single.create<Bitmap> { emitter -> MediaProjectionFrame.capture(activity, emitter::onSuccess) }
            .subscribe(callback::onCapturingSuccess, callback::onCapturingFailure)
    }
}
