/*
 * A WebView trace event of any type; markCompleted records whether its flow completed and returns
 * the event itself.
 */
package com.instabug.apm.webview.webview_trace.model.event

open class WebViewTraceEvent(private val type: Int) {

    var isCompleted: Boolean = false
        private set

    fun eventType(): Int = type

    fun markCompleted(completed: Boolean): WebViewTraceEvent = apply { isCompleted = completed }
}
