/*
 * A WebView trace event that reports a state change, telling whether the WebView has ended.
 */
package com.instabug.apm.webview.webview_trace.model.event

class WebViewTraceStateEvent(type: Int, val isWebViewEnd: Boolean) : WebViewTraceEvent(type)
