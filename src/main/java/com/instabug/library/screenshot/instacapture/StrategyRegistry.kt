/*
 * Holds the views filters that the requested capture types select.
 */
package com.instabug.library.screenshot.instacapture

interface StrategyRegistry {

    val strategies: List<ViewsFilter>

    fun updateStrategies(vararg types: Int)
}
