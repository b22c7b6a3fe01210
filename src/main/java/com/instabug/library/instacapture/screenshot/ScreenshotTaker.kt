/*
 * Draws the activity's root views into one bitmap, each at its place on screen (dialogs and popups
 * only while dialog capture is on), with the views whose ids are ignored left out.
 */
package com.instabug.library.instacapture.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.instabug.library.settings.SettingsManager

object ScreenshotTaker {

    fun capture(activity: Activity, ignoredIds: IntArray): Bitmap {
        val decorView = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val shouldCaptureDialog = SettingsManager.getInstance().shouldCaptureDialog
        FieldHelper.getRootViews(activity, ignoredIds)
            .filter { shouldCaptureDialog || !it.isOverlayViews }
            .forEach { drawRoot(it.view, canvas, ignoredIds) }
        return bitmap
    }

    // Ignored views are hidden while their root draws, then shown as they were.
    private fun drawRoot(root: View, canvas: Canvas, ignoredIds: IntArray) {
        val hidden = ignoredIds.asList().mapNotNull { root.findViewById<View>(it) }
            .filter { it.visibility == View.VISIBLE }
        hidden.forEach { it.visibility = View.INVISIBLE }
        val location = IntArray(2).also { root.getLocationOnScreen(it) }
        canvas.save()
        canvas.translate(location[0].toFloat(), location[1].toFloat())
        root.draw(canvas)
        canvas.restore()
        hidden.forEach { it.visibility = View.VISIBLE }
    }
}
