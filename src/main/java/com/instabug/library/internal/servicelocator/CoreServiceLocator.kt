/*
 * Hands out the shared pieces of screenshot masking: the ignored view ids, the views filter
 * composed of the registry's current strategies, and the UI node transformer.
 */
package com.instabug.library.internal.servicelocator

import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.screenshot.instacapture.CapturingStrategyRegistry
import com.instabug.library.screenshot.instacapture.CompositeViewsFilter
import com.instabug.library.screenshot.instacapture.ViewsFilter
import com.instabug.library.settings.SettingsManager

object CoreServiceLocator {

    private val uiNodesTransformer = UINodeTransformer()

    fun getIgnoredViewsIds(): IntArray = SettingsManager.getInstance().ignoredViewsIds

    fun getComposedViewsFilter(): ViewsFilter = CompositeViewsFilter(CapturingStrategyRegistry.strategies)

    fun getUiNodesTransformer(): UINodeTransformer = uiNodesTransformer
}
