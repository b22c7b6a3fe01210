/*
 * Merges several views filters into one that matches a node as soon as any of them does.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.interactionstracking.IBGUINode

/**
 * Composite implementation of ViewsFilter that combines multiple filters.
 * Returns true if any of the filters match.
 */
class CompositeViewsFilter(filters: Collection<ViewsFilter>) : ViewsFilter {
    /**
     * Duplicate filters collapse into one entry, and an empty set never matches any node.
     */
    private val filters: Set<ViewsFilter> = filters.toSet()

    override fun matches(node: IBGUINode): Boolean = filters.any { it.matches(node) }
}
