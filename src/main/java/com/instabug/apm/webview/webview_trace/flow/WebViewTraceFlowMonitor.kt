/*
 * Runs a three-state machine over WebView trace event types and reports completion once a type 6
 * is followed by a type 7. It never holds an event, so completedEvent always returns null, and
 * handleEvent always returns true. For example, 6 then 9 stays PENDING, and a later 7 gives
 * ACTIVE; a 7 arriving while IDLE is ignored.
 */
package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.WebViewTraceEvent

/**
 * Tracks WebView trace events across idle, pending and active states.
 */
internal class WebViewTraceFlowMonitor : WebViewTraceFlowHandler {

    private var currentState: Byte = STATE_IDLE

    /**
     * Updates the internal tracking state based on the provided [event].
     *
     * - Event types 0 to 3 move to [STATE_IDLE].
     * - Event type 6 moves to [STATE_PENDING].
     * - Event type 7 moves to [STATE_ACTIVE] unless the state is [STATE_IDLE].
     * - Any other event type moves to [STATE_IDLE] unless the state is [STATE_PENDING].
     *
     * @param event The webview trace event to process.
     * @return always `true`.
     */
    override fun handleEvent(event: WebViewTraceEvent): Boolean {
        when (event.eventType()) {
            0, 1, 2, 3 -> markIdle()
            6 -> markPending()
            7 -> markActive()
            else -> ensureReset()
        }
        return true
    }

    /**
     * Checks whether the state is [STATE_ACTIVE].
     */
    override fun isCompleted(): Boolean = currentState == STATE_ACTIVE

    override fun completedEvent(): WebViewTraceEvent? = null

    /**
     * Moves to [STATE_IDLE] unless the state is [STATE_PENDING].
     */
    private fun ensureReset() {
        // Only PENDING survives an unrelated event, so an ACTIVE monitor goes back to IDLE and
        // stops reporting completion.
        if (currentState != STATE_PENDING) {
            markIdle()
        }
    }

    /**
     * Transitions the state to [STATE_ACTIVE] unless it is [STATE_IDLE].
     */
    private fun markActive() {
        // A repeated 7 keeps the state ACTIVE, while a 7 after any of types 0 to 3 is ignored.
        if (currentState != STATE_IDLE) currentState = STATE_ACTIVE
    }

    /**
     * Transitions the state to [STATE_PENDING].
     */
    private fun markPending() {
        currentState = STATE_PENDING
    }

    /**
     * Transitions the state to [STATE_IDLE].
     */
    private fun markIdle() {
        currentState = STATE_IDLE
    }

    companion object {
        private const val STATE_IDLE: Byte = 0
        private const val STATE_PENDING: Byte = 1
        private const val STATE_ACTIVE: Byte = 2
    }
}
