/*
 * Clamps a stored limit into the range that its creator gives.
 */
package com.instabug.library.util

class LimitConstraintApplier(private val range: IntRange) {

    fun applyConstraints(limit: Int): Int = limit.coerceIn(range)
}
