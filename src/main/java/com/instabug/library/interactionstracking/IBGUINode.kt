/*
 * A view seen as a UI node: its kind (set by UINodeTransformer), its children as nodes, whether
 * its id is one of the given ids, and its visible rectangle on screen.
 */
package com.instabug.library.interactionstracking

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

class IBGUINode(
    private val view: View,
    val type: Int,
    private val transformer: UINodeTransformer
) {

    val childCount: Int
        get() = (view as? ViewGroup)?.childCount ?: 0

    fun getChildAt(index: Int): IBGUINode? = (view as? ViewGroup)?.getChildAt(index)?.let(transformer::transform)

    fun isIBGComponent(ids: IntArray): Boolean = view.id in ids

    // The visible rectangle is in its window's coordinates; the window's place on screen is added.
    fun asRect(): Rect? {
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return null
        val windowOrigin = IntArray(2).also { view.rootView.getLocationOnScreen(it) }
        rect.offset(windowOrigin[0], windowOrigin[1])
        return rect
    }

    companion object {
        const val TYPE_OTHER = 0
        const val TYPE_TEXT_INPUT = 3
        const val TYPE_TEXT_LABEL = 4
        const val TYPE_MEDIA = 5
    }
}
