/*
 * Drives one screenshot capture from start to end. It resolves the current activity and, under low
 * memory, aborts with a failure and a toast. Otherwise it starts extracting mask rectangles on a
 * background thread before asking the capturing strategy for the bitmap, so extraction and pixel
 * capture overlap. The strategy reports to a wrapping callback, which waits for the rectangles,
 * paints them over the bitmap and only then passes the result to the listener.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.Toast
import com.instabug.library.R
import com.instabug.library.core.InstabugCore
import com.instabug.library.instacapture.ActivityProvider
import com.instabug.library.internal.utils.memory.LowMemoryException
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.LocaleUtils
import com.instabug.library.util.extenstions.constructErrorMessage
import com.instabug.library.util.memory.MemoryUtils
import java.util.concurrent.Future

/**
 * Default implementation of CapturingController using strategy and extractor injection.
 *
 * Features:
 * - Uses CapturingStrategy to capture source screenshot
 * - Extracts and applies masking via ViewHierarchyExtractor
 * - Handles low memory checks and error callbacks
 * - Async view extraction on background thread
 *
 * @param listener Capturing callbacks for success/failure
 * @param activity Provider for current activity
 * @param capturingStrategy Strategy for acquiring source bitmap
 * @param hierarchyExtractor Extractor for view masking rectangles
 */
class ScreenshotCapturingController(
    override val listener: CapturingCallback,
    override val activity: ActivityProvider,
    private val capturingStrategy: CapturingStrategy,
    private val hierarchyExtractor: ViewHierarchyExtractor
) : CapturingController {

    /**
     * Starts screenshot capture with view extraction and masking.
     *
     * Flow:
     * 1. Get activity from provider
     * 2. Check low memory
     * 3. Start view hierarchy extraction on background thread
     * 4. Start screenshot capture using injected strategy
     * 5. Apply masking using extracted rectangles
     * 6. Invoke callback with result or error
     */
    override fun start() {
        // A null activity is reported as a failure and nothing else runs, so no extraction is
        // started.
        val activity = this.activity.getActivity() ?: run {
            listener.onCapturingFailure(Exception("Can't capture screenshot due to null activity"))
            return
        }

        // Handle low memory
        if (handleLowMemory(activity, listener)) return
        InstabugSDKLogger.d("IBG-Core", "start capture screenshot")
        // Start screenshot capture with masking
        captureWithMasking(activity)
    }

    /**
     * Handles low memory conditions and shows error to user.
     *
     * @return true if low memory detected (capture aborted)
     */
    private fun handleLowMemory(activity: Activity, callback: CapturingCallback): Boolean {
        // The failure callback fires before the toast is shown, and no extraction or capture is
        // started on this path.
        if (MemoryUtils.isLowMemory(activity)) {
            InstabugSDKLogger.e("IBG-Core", "Couldn't take initial screenshot due to low memory")
            callback.onCapturingFailure(LowMemoryException("Your activity is currently in low memory"))
            Toast.makeText(
                activity,
                LocaleUtils.getLocaleStringResource(
                    InstabugCore.getLocale(activity),
                    R.string.instabug_str_capturing_screenshot_error,
                    activity
                ),
                Toast.LENGTH_SHORT
            ).show()
            return true
        }
        return false
    }

    /**
     * Starts capture with masking.
     *
     * Creates a temporary callback to intercept success and apply masking.
     *
     * @param activity Activity to capture
     */
    private fun captureWithMasking(activity: Activity) {
        // Start view hierarchy extraction asynchronously
        val rectsFuture = hierarchyExtractor.extractRects(activity)

        // Create wrapper callback that intercepts success callback
        val captureCallback = createMaskingCallback(rectsFuture)

        // Start capture with strategy
        capturingStrategy.startCapture(activity, captureCallback)
    }

    /**
     * Creates a callback wrapper that applies masking before forwarding results.
     *
     * Intercepts capturing success to apply masking before forwarding to original callback.
     * Failures are forwarded directly without masking.
     *
     * @param rectsFuture Future containing masking rectangles
     * @return Wrapped callback that applies masking
     */
    private fun createMaskingCallback(rectsFuture: Future<List<Rect>>): CapturingCallback {
        // Extraction was submitted before the strategy started, so the future may already be done
        // when success arrives; failures pass through unchanged and the future is never read.
        return object : CapturingCallback {
            override fun onCapturingFailure(throwable: Throwable) {
                listener.onCapturingFailure(throwable)
            }

            override fun onCapturingSuccess(bitmap: Bitmap) {
                // rectsFuture.get() blocks the thread that delivered the bitmap until extraction
                // ends; an extraction exception, or an immutable bitmap that Canvas rejects, lands
                // in onFailure instead of producing a masked result.
                runCatching {
                    // Apply masking to captured bitmap
                    applyMasks(bitmap, rectsFuture.get())
                }.onFailure {
                    // The first onFailure logs and reports the error and the second forwards it,
                    // so the listener hears of each failure once, after it has been reported.
                    val message = "couldn't mask bitmap".constructErrorMessage(it)
                    InstabugCore.reportError(it, message)
                    InstabugSDKLogger.e("IBG-Core", message, it)
                }.onFailure { listener.onCapturingFailure(it) }
                    .onSuccess { listener.onCapturingSuccess(it) }
            }
        }
    }

    /**
     * Applies masking rectangles to captured bitmap.
     *
     * @param bitmap Bitmap to mask
     * @param rects List of rectangles to mask
     * @return Masked bitmap
     */
    private fun applyMasks(bitmap: Bitmap, rects: List<Rect>): Bitmap {
        // Drawing writes into the captured bitmap itself, so the bitmap passed in and the one
        // returned are the same object.
        val canvas = Canvas(bitmap)
        // A default Paint fills with opaque black, so each rectangle becomes a solid black block;
        // with an empty list the bitmap is returned unchanged.
        val paint = Paint()

        rects.forEach { rect ->
            canvas.drawRect(rect, paint)
        }

        return bitmap
    }
}
