/*
 * Follows a flow of WebView trace events and tells when it has completed, and with which event.
 */
package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.WebViewTraceEvent

interface WebViewTraceFlowHandler {

    fun handleEvent(event: WebViewTraceEvent): Boolean

    fun isCompleted(): Boolean

    fun completedEvent(): WebViewTraceEvent?
}
