/*
 * Finds the rectangles of views that a filter marks for masking by walking the activity's view
 * trees on an IO pool thread. extractRects only submits the work; collectVisibleRects then turns
 * the decor view and the remaining window root views into IBGUINode trees and feeds each one to a
 * depth-first walk that appends to one shared list. The ignored-view ids are read once and passed
 * to every phase, and a matched node ends descent into its subtree.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Rect
import android.view.WindowManager
import com.instabug.library.instacapture.screenshot.FieldHelper
import com.instabug.library.instacapture.screenshot.RootViewTypeResolver
import com.instabug.library.interactionstracking.IBGUINode
import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.internal.Provider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.Future

/**
 * Extracts view rectangles from the Android view hierarchy without capturing pixels.
 */
class ViewHierarchyRectsExtractor(
    private val viewsFilter: ViewsFilter,
    private val nodeTransformerProvider: Provider<UINodeTransformer>
) : ViewHierarchyExtractor {

    /**
     * Asynchronously extract view rectangles from the activity (background thread).
     *
     * @param activity Activity to extract from
     * @return Future list of rectangles of the matched views
     */
    override fun extractRects(activity: Activity): Future<List<Rect>> {
        // Returns at once; callers block only when they call get() on the future, and an exception
        // thrown during the walk surfaces from that get().
        return PoolProvider.submitIOTask {
            collectVisibleRects(activity)
        }
    }

    /**
     * Collect the matched view rectangles from the decor view and the other root views.
     * Runs on background thread from PoolProvider.submitIOTask().
     *
     * Flow:
     * 1. Collect from decor view node (via window)
     * 2. Collect from the other root views (overlays only if dialog capture enabled)
     */
    private fun collectVisibleRects(activity: Activity): List<Rect> {
        // Shared accumulator filled in traversal order: decor view rectangles first, then those
        // from the other root views.
        val rects = mutableListOf<Rect>()
        val ignoredViews = CoreServiceLocator.getIgnoredViewsIds()

        // Phase 1: Collect from decor view
        collectFromDecorView(activity, rects, ignoredViews)

        // Phase 2: Collect from root views (overlays only if dialog capture enabled)
        collectFromOverlayViews(activity, rects, ignoredViews)

        return rects
    }

    /**
     * Collect rectangles from decor view node.
     */
    private fun collectFromDecorView(activity: Activity, rects: MutableList<Rect>, ignoredViews: IntArray) {
        // peekDecorView does not create a decor view, so a window that has none yet contributes no
        // rectangles.
        activity.window?.peekDecorView()?.let { decorView ->
            nodeTransformerProvider.invoke().transform(decorView)?.let { nodeTreeRoot ->
                collectNodeRects(nodeTreeRoot, rects, ignoredViews)
            }
        }
    }

    /**
     * Collect rectangles from the activity's root views.
     * Overlay views (dialogs and popups) are included only if dialog capture is enabled.
     */
    private fun collectFromOverlayViews(activity: Activity, rects: MutableList<Rect>, ignoredViews: IntArray) {
        val settingsManager = SettingsManager.getInstance()
        // Read once per extraction so every root view is judged by the same setting.
        val shouldCaptureDialog = settingsManager.shouldCaptureDialog

        // An overlay root is kept only when dialog capture is on and a non-overlay root is always
        // kept; roots of the activity's own window type are then dropped, and the transformer
        // provider is invoked once for each remaining root.
        FieldHelper.getRootViews(activity, ignoredViews)
            .filter { !(it.isOverlayViews && !shouldCaptureDialog) }
            .filter { RootViewTypeResolver.resolveType(it) != WindowManager.LayoutParams.TYPE_BASE_APPLICATION }
            .map { nodeTransformerProvider.invoke().transform(it.view) }
            .forEach { uiNode ->
                collectNodeRects(uiNode, rects, ignoredViews)
            }
    }

    /**
     * Recursively collect rectangles of matching nodes from IBGUINode tree.
     */
    private fun collectNodeRects(currentNode: IBGUINode, rects: MutableList<Rect>, ignoredViewsIds: IntArray) {
        // Check if this node is an IBG component (should be ignored)
        if (currentNode.isIBGComponent(ignoredViewsIds)) return

        // If this node matches the filter, add its rect and stop traversing deeper
        if (viewsFilter.matches(currentNode)) {
            // A matched node whose asRect() is null adds nothing, and its children are still not
            // visited.
            currentNode.asRect()?.let { rects.add(it) }
            return
        }

        // Otherwise, traverse children to find matching nodes
        for (i in 0 until currentNode.childCount) {
            // Null children are skipped; recursion depth follows the depth of the node tree.
            currentNode.getChildAt(i)?.let { child ->
                collectNodeRects(child, rects, ignoredViewsIds)
            }
        }
    }
}
