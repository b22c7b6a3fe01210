/*
 * Runs a small state machine over WebView trace events and keeps the start event once its flow is
 * finished. Type 4 arms the tracker, a following type 0 captures the event, and a type 5 state
 * event that is not a WebView end finalizes it. completedEvent hands the captured event back only
 * in the completed state. Methods return false when an event advances a capture and true
 * otherwise.
 */
package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.WebViewTraceEvent
import com.instabug.apm.webview.webview_trace.model.event.WebViewTraceStateEvent

/**
 * Tracks WebView trace events until a completed event is available.
 */
internal class WebViewTraceFlowTracker : WebViewTraceFlowHandler {

    private var currentEvent: WebViewTraceEvent? = null
    private var currentState: Byte = STATE_INITIAL

    override fun handleEvent(event: WebViewTraceEvent): Boolean = when (event.eventType()) {
        0 -> handleStartEvent(event)

        4 -> markStarted()

        5 -> handleEndEvent(event)

        else -> ensureIdleState()
    }

    override fun isCompleted(): Boolean = currentState == STATE_COMPLETED

    override fun completedEvent(): WebViewTraceEvent? = currentEvent?.takeIf {
        isCompleted()
    }

    private fun handleStartEvent(event: WebViewTraceEvent): Boolean {
        // From STARTED, a type 0 is held until an end event arrives. From INITIAL it drops the
        // tracker to IDLE. From any other state it completes at once.
        val nextState = when (currentState) {
            STATE_STARTED -> STATE_STARTED_AND_COMPLETED
            STATE_INITIAL -> {
                resetState()
                return true
            }
            else -> STATE_COMPLETED
        }
        currentState = nextState
        currentEvent = event.markCompleted(true)
        return false
    }

    private fun handleEndEvent(event: WebViewTraceEvent): Boolean =
        if (currentState == STATE_STARTED_AND_COMPLETED && event.isPendingCompletion()) {
            currentState = STATE_COMPLETED
            false
        } else {
            resetState()
            true
        }

    private fun markStarted(): Boolean {
        currentState = STATE_STARTED
        currentEvent = null
        return true
    }

    private fun ensureIdleState(): Boolean {
        // Unrelated events leave an armed flow alone but clear any captured or completed event.
        if (currentState != STATE_STARTED && currentState != STATE_STARTED_AND_COMPLETED) {
            resetState()
        }
        return true
    }

    private fun WebViewTraceEvent.isPendingCompletion(): Boolean =
        this is WebViewTraceStateEvent && !isWebViewEnd

    private fun resetState() {
        currentState = STATE_IDLE
        currentEvent = null
    }

    companion object {
        private const val STATE_INITIAL: Byte = 0
        private const val STATE_IDLE: Byte = 1
        private const val STATE_STARTED: Byte = 2
        private const val STATE_STARTED_AND_COMPLETED: Byte = 3
        private const val STATE_COMPLETED: Byte = 4
    }
}
