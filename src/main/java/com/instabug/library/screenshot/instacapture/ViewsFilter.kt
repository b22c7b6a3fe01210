/*
 * Tells whether a UI node is one to mask; create gives the filter for a masking code: 3 text
 * inputs, 4 text labels, 5 media views, and null for any other code.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.interactionstracking.IBGUINode

fun interface ViewsFilter {

    fun matches(node: IBGUINode): Boolean

    companion object {

        fun create(code: Int): ViewsFilter? = when (code) {
            IBGUINode.TYPE_TEXT_INPUT, IBGUINode.TYPE_TEXT_LABEL, IBGUINode.TYPE_MEDIA ->
                ViewsFilter { node -> node.type == code }

            else -> null
        }
    }
}
