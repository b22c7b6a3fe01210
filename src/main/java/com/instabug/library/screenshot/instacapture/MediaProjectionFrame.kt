/*
 * The steps that both MediaProjection strategies share: through the screen-capture grant held by
 * SettingsManager, the screen is mirrored into an ImageReader and its first frame is turned into a
 * bitmap. No grant, or no projection from the system, throws.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import com.instabug.library.settings.SettingsManager

internal object MediaProjectionFrame {

    fun capture(activity: Activity, onFrame: (Bitmap) -> Unit) {
        val settings = SettingsManager.getInstance()
        val grant = settings.mediaProjectionData ?: throw IllegalStateException("No screen-capture grant")
        val projection = activity.getSystemService(MediaProjectionManager::class.java)
            ?.getMediaProjection(settings.mediaProjectionResultCode, grant)
            ?: throw IllegalStateException("No MediaProjection from the system")
        val metrics = activity.resources.displayMetrics
        val handler = Handler(Looper.getMainLooper())
        val reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1)
        lateinit var display: VirtualDisplay
        reader.setOnImageAvailableListener({
            val bitmap = reader.acquireLatestImage()?.use(::toBitmap) ?: return@setOnImageAvailableListener
            display.release()
            reader.close()
            projection.stop()
            onFrame(bitmap)
        }, handler)
        projection.registerCallback(object : MediaProjection.Callback() {}, handler)
        display = projection.createVirtualDisplay(
            "IBG-Screenshot", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler
        )
    }

    // Rows may be padded past the image's width, so the frame is copied at the row stride and cut.
    private fun toBitmap(image: Image): Bitmap {
        val plane = image.planes[0]
        val padded = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
        padded.copyPixelsFromBuffer(plane.buffer)
        return Bitmap.createBitmap(padded, 0, 0, image.width, image.height).copy(Bitmap.Config.ARGB_8888, true)
    }
}
