/*
 * Holds the views filters chosen from the requested capture types and replaces the whole list on
 * every update.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.interactionstracking.IBGUINode

object CapturingStrategyRegistry : StrategyRegistry {
    override var strategies: List<ViewsFilter> = emptyList()
        private set

    override fun updateStrategies(vararg types: Int) {
        val requestedCaptureTypes = types.toSet()
        // Example: (1, 3) maps to codes 3 and 5. (0, 2) is not a reset, so 0 drops out and only
        // the filter for code 4 remains. Types for which create() returns null are also dropped.
        strategies = if (allResetRequested(requestedCaptureTypes)) {
            emptyList()
        } else {
            requestedCaptureTypes
                .mapNotNull(::mapTypeToCode)
                .mapNotNull { ViewsFilter.create(it) }
        }
    }

    // Maps a requested type to the code of its views filter; unknown types map to null.
    private fun mapTypeToCode(requestedType: Int): Int? {
        return when (requestedType) {
            1 -> {
                IBGUINode.TYPE_TEXT_INPUT
            }
            2 -> {
                IBGUINode.TYPE_TEXT_LABEL
            }
            3 -> {
                IBGUINode.TYPE_MEDIA
            }
            else -> null
        }
    }

    // Type 0 means reset; true also when no type was requested.
    private fun allResetRequested(requestedCaptureTypes: Set<Int>): Boolean {
        return requestedCaptureTypes.all { it == 0 }
    }
}
