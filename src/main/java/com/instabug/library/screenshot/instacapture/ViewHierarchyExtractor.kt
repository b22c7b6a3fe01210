/*
 * Defines how to find the screen rectangles to mask from an activity's views, returned as a future
 * so the work can overlap pixel capture; the companion builds the default rectangle extractor.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Rect
import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.internal.Provider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import java.util.concurrent.Future

/**
 * Extracts masking rectangles from the view hierarchy without capturing pixels.
 */
interface ViewHierarchyExtractor {

    /**
     * Extracts the rectangles of the views matched by the filter from the activity hierarchy.
     *
     * @param activity Activity to extract from
     * @return Future list of rectangles
     */
    fun extractRects(activity: Activity): Future<List<Rect>>

    /**
     * Both defaults come from the service locator, so calling create() with no arguments uses the
     * shared composed filter and transformer.
     */
    companion object {

        /**
         * Creates a view hierarchy extractor.
         *
         * @param viewsFilter Filter selecting the views whose rectangles are collected
         * @param nodeTransformerProvider Provides the transformer converting Views to IBGUINodes
         * @return ViewHierarchyExtractor instance
         */
        fun create(
            viewsFilter: ViewsFilter = CoreServiceLocator.getComposedViewsFilter(),
            nodeTransformerProvider: Provider<UINodeTransformer> = Provider { defaultNodeTransformer() }
        ): ViewHierarchyExtractor = ViewHierarchyRectsExtractor(viewsFilter, nodeTransformerProvider)

        // Because this runs inside the Provider lambda, the transformer is looked up each time the
        // provider is invoked, not when create() runs.
        private fun defaultNodeTransformer(): UINodeTransformer = CoreServiceLocator.getUiNodesTransformer()
    }
}
