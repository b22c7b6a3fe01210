/*
 * Holds the callback through which a capture reports its bitmap or its failure.
 */
package com.instabug.library.screenshot

import android.graphics.Bitmap

interface ScreenshotCaptor {

    interface CapturingCallback {

        fun onCapturingSuccess(bitmap: Bitmap)

        fun onCapturingFailure(throwable: Throwable)
    }
}
