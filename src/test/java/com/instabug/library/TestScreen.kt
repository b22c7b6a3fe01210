/*
 * A small activity for the screenshot tests: an EditText, a TextView and a blue ImageView in a
 * white layout, with no title bar, laid out by Robolectric.
 */
package com.instabug.library

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TestScreen {
    /**
     * Only create() runs here; the content view is set in init before start, resume and visible,
     * matching the activity lifecycle.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).create()
    val activity: Activity = controller.get()
    val container = LinearLayout(activity).apply {
        // A fixed id lets tests put the container or the image into ignoredViewsIds; the input and
        // label get no id.
        id = 100
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }
    val input = EditText(activity).apply { setText("secret") }
    val label = TextView(activity).apply { text = "label" }
    val image = ImageView(activity).apply {
        id = 101
        setImageDrawable(ColorDrawable(Color.BLUE))
    }

    init {
        // requestFeature must come before setContentView. Removing the title bar keeps the content
        // at the top of the window.
        activity.window.requestFeature(Window.FEATURE_NO_TITLE)
        container.addView(input)
        container.addView(label)
        // A fixed 40×40 size gives the image a non-empty rectangle whatever the drawable's size.
        container.addView(image, LinearLayout.LayoutParams(40, 40))
        activity.setContentView(container)
        controller.start().resume().visible()
        idle()
    }

    /**
     * Runs every pending main-looper task, so layout passes, and windows such as a shown dialog,
     * finish before views are measured.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Combines the view's on-screen position with its current size; before layout the result is an
 * empty rectangle.
 */
fun View.screenRect(): Rect {
    val location = IntArray(2).also { getLocationOnScreen(it) }
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}
