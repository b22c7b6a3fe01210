/*
 * Turns a view into a UI node whose type tells text inputs, text labels and media views apart.
 */
package com.instabug.library.interactionstracking

import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

class UINodeTransformer {

    // VideoView is a SurfaceView, so it counts as media too.
    fun transform(view: View): IBGUINode = IBGUINode(
        view,
        when (view) {
            is EditText -> IBGUINode.TYPE_TEXT_INPUT
            is TextView -> IBGUINode.TYPE_TEXT_LABEL
            is ImageView, is SurfaceView, is TextureView, is WebView -> IBGUINode.TYPE_MEDIA
            else -> IBGUINode.TYPE_OTHER
        },
        this
    )
}
