/*
 * The WebView trace settings that the configuration parser writes and the feature reads.
 */
package com.instabug.apm.webview.webview_trace.configuration

interface WebViewTraceConfigProvider {
    var featureEnabled: Boolean
    var requestLimit: Int
    var storeLimit: Int
    var maxCallbackThresholdMs: Int
    var partialViewEnabled: Boolean
    var partialViewPercentage: Float

    fun getEnabled(): Boolean

    fun setEnabledFlag(enabled: Boolean)

    fun reset()
}
