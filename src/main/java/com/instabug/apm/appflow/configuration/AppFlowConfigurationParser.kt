/*
 * Reads the "traces" section of a server configuration JSON and writes the app flow settings into
 * an AppFlowConfigurationProvider. If "traces" is present, parseTraces handles it; if it is
 * absent, the provider is reset to its defaults. When tracing is enabled, parseTraceSettings
 * copies each setting and falls back to a default for any missing key; when it is disabled, the
 * settings are reset. Any exception thrown while parsing is reported through InstabugCore and
 * logged, not rethrown.
 */
package com.instabug.apm.appflow.configuration

import com.instabug.apm.configuration.ConfigurationParser
import com.instabug.apm.logger.APMLogger
import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

internal class AppFlowConfigurationParser(
    private val configurationProvider: AppFlowConfigurationProvider
) : ConfigurationParser {

    @Suppress("TooGenericExceptionCaught")
    override fun parseConfiguration(config: JSONObject?) {
        // A null object is ignored and leaves stored settings untouched, whereas a missing
        // "traces" key resets them.
        config?.let { json ->
            runCatching {
                when {
                    json.has("traces") -> parseTraces(json)

                    else -> handleMissingTraces()
                }
            }.onFailure { error ->
                val errorMessage = constructErrorMessage(null, error)
                InstabugCore.reportError(error, errorMessage)
                InstabugSDKLogger.e(
                    "IBG-Core",
                    errorMessage,
                    error
                )
            }
        }
    }

    private fun handleMissingTraces() {
        APMLogger.logSDKProtected("Can't parse app flow configurations, object is null.")
        reset()
    }

    private fun parseTraces(jsonObject: JSONObject) {
        // If "traces" exists but is not a JSON object, optJSONObject yields null and nothing is
        // changed.
        jsonObject.optJSONObject("traces")?.let { obj ->
            val enabled = obj.optBoolean("enabled", false)
            configurationProvider
                .featureEnabled = enabled

            when {
                enabled -> parseTraceSettings(obj)

                else -> reset()
            }
        }
    }

    /**
     * These defaults match the store's defaults, so an absent key gives the same value as a reset;
     * for example, a missing "limit_per_request" gives 200, and the idling threshold defaults to
     * 60 * 1000 = 60000 ms.
     */
    private fun parseTraceSettings(jsonObject: JSONObject) {
        configurationProvider.attributesEnabled =
            jsonObject.optBoolean(ATTRIBUTES_ENABLED_KEY, true)

        configurationProvider.requestLimit =
            jsonObject.optInt(LIMIT_PER_REQUEST_KEY, 200)

        configurationProvider.storeLimit =
            jsonObject.optInt(TRACE_STORE_LIMIT_KEY, 1000)

        configurationProvider.attributesStoreLimit =
            jsonObject.optInt(ATTRIBUTES_STORE_LIMIT_KEY, 5)

        configurationProvider.idlingTimeThresholdMs =
            jsonObject.optInt(IDLING_TIME_THRESHOLD_KEY, 60 * 1000)
    }

    override fun reset() {
        configurationProvider.reset()
    }

    private companion object {
        private const val LIMIT_PER_REQUEST_KEY = "limit_per_request"
        private const val TRACE_STORE_LIMIT_KEY = "store_limit"
        private const val ATTRIBUTES_STORE_LIMIT_KEY = "store_attributes_limit"
        private const val ATTRIBUTES_ENABLED_KEY = "attributes_enabled"
        private const val IDLING_TIME_THRESHOLD_KEY = "idling_time_threshold_ms"
    }
}
