/*
 * Reads the ui.webviews section of a configuration JSON and writes its values into the WebView
 * trace configuration provider. A missing section or a false enabled flag resets the provider.
 * When the flag is true, the limits and partial-view settings are copied, with fallbacks for
 * absent keys. Failures while applying are reported to the core error reporter and logged rather
 * than thrown.
 */
package com.instabug.apm.webview.webview_trace.configuration

import com.instabug.apm.configuration.ConfigurationParser
import com.instabug.apm.logger.APMLogger
import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

class WebViewTraceConfigParser(
    private val configurationProvider: WebViewTraceConfigProvider
) : ConfigurationParser {

    override fun parseConfiguration(config: JSONObject?) {
        val webViewsConfig = config?.optJSONObject("ui")?.optJSONObject("webviews")
        // A null config and a config lacking either nested object both end up here.
        if (webViewsConfig == null) {
            reportMissingConfiguration()
            return
        }
        // runCatching also catches exceptions thrown by the provider setters, so they never
        // propagate out of parseConfiguration.
        runCatching { applyEnabledConfiguration(webViewsConfig) }
            .onFailure { throwable ->
                val msg = constructErrorMessage(null, throwable)
                InstabugCore.reportError(throwable, msg)
                InstabugSDKLogger.e("IBG-Core", msg, throwable)
            }
    }

    private fun reportMissingConfiguration() {
        APMLogger.logSDKProtected("Can't parse WebViews configurations, object is null.")
        reset()
    }

    private fun applyEnabledConfiguration(webViewsConfig: JSONObject) {
        val enabled = webViewsConfig.optBoolean("enabled", false)
        configurationProvider.featureEnabled = enabled
        if (enabled) {
            applyLimits(webViewsConfig)
        } else {
            reset()
        }
    }

    private fun applyLimits(webViewsConfig: JSONObject) {
        configurationProvider.apply {
            // Each opt call returns the shown default when the key is absent or cannot be
            // converted.
            requestLimit = webViewsConfig.optInt("limit_per_request", 200)
            storeLimit = webViewsConfig.optInt("store_limit", 1000)
            maxCallbackThresholdMs =
                webViewsConfig.optInt("max_callback_threshold_ms", 2000)
            partialViewEnabled = webViewsConfig.optBoolean("partial_enabled", false)
            partialViewPercentage =
                webViewsConfig.optDouble("partial_percentage", 0.75).toFloat()
        }
    }

    override fun reset() {
        configurationProvider.reset()
    }
}
