/*
 * Persists WebView trace settings through preference-backed delegated properties and answers
 * whether tracing is active. Setters write straight to preferences. The two limit getters pass the
 * stored value through the limit constraint applier before returning it. Tracing counts as enabled
 * only when APM, UI tracing, the stored feature flag and an in-memory flag are all true. reset
 * clears every stored property but leaves the in-memory flag untouched.
 */
package com.instabug.apm.webview.webview_trace.configuration

import com.instabug.apm.configuration.APMConfigurationProvider
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.library.util.LimitConstraintApplier

class WebViewTraceConfigStore(
    private val apmConfig: APMConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory
) : WebViewTraceConfigProvider {

    private val featureEnabledProperty =
        preferencePropertyFactory.create("key_web_view_trace_feature_enabled", false)

    private val requestLimitProperty =
        preferencePropertyFactory.create("key_web_view_trace_request_limit", 200)

    private val storeLimitProperty =
        preferencePropertyFactory.create("key_web_view_trace_store_limit", 1000)

    private val maxCallbackThresholdMsProperty =
        preferencePropertyFactory.create("key_web_view_trace_max_callback_threshold", 2000)

    private val partialViewEnabledProperty =
        preferencePropertyFactory.create("key_web_view_trace_partial_feature_enabled", false)

    private val partialViewPercentageProperty =
        preferencePropertyFactory.create("key_web_view_trace_partial_view_percentage", 0.75f)

    // Raw stored limits; reads go through the limit constraints.
    private var _requestLimit: Int by requestLimitProperty

    private var _storeLimit: Int by storeLimitProperty

    override var featureEnabled: Boolean by featureEnabledProperty

    /**
     * Held only in memory rather than in preferences, so it starts true on each new instance and
     * reset does not touch it.
     */
    private var isEnabled: Boolean = true

    override var maxCallbackThresholdMs: Int by maxCallbackThresholdMsProperty

    override var partialViewEnabled: Boolean by partialViewEnabledProperty

    override var partialViewPercentage: Float by partialViewPercentageProperty

    /**
     * All four must be true. For example, a stored featureEnabled of true still yields false after
     * setEnabledFlag(false).
     */
    override fun getEnabled(): Boolean =
        apmConfig.isAPMEnabled() && apmConfig.isUiTraceEnabled() && featureEnabled && isEnabled()

    /**
     * Setting 5000 stores 5000 as is, and the getter returns whatever applyConstraints makes of
     * it.
     */
    override var requestLimit: Int
        get() = limitApplier.applyConstraints(_requestLimit)
        set(value) {
            _requestLimit = value
        }

    override var storeLimit: Int
        get() = limitApplier.applyConstraints(_storeLimit)
        set(value) {
            _storeLimit = value
        }

    override fun setEnabledFlag(enabled: Boolean) {
        isEnabled = enabled
    }

    fun isEnabled(): Boolean = isEnabled

    override fun reset() {
        featureEnabledProperty.clear()
        requestLimitProperty.clear()
        storeLimitProperty.clear()
        maxCallbackThresholdMsProperty.clear()
        partialViewEnabledProperty.clear()
        partialViewPercentageProperty.clear()
    }
}
