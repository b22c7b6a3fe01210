/*
 * Persists app flow settings as preference-backed delegated properties, each with its own key and
 * default. The request and store limits are stored raw and passed through the
 * LimitConstraintApplier on every read. The enabled flag combines the APM-wide switch with the
 * feature flag. Calling reset clears every property, so later reads return the defaults.
 */
package com.instabug.apm.appflow.configuration

import com.instabug.apm.configuration.APMConfigurationProvider
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.library.util.LimitConstraintApplier

internal class AppFlowConfigurationStore(
    private val apmConfigurationProvider: APMConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory
) : AppFlowConfigurationProvider {

    /**
     * Each property object is kept as a field, apart from its delegated var, so that reset can
     * call clear on it.
     */
    private val featureEnabledProperty = preferencePropertyFactory.create(
        key = "key_app_flows_feature_enabled",
        defaultValue = false
    )

    override var featureEnabled by featureEnabledProperty

    private val attributesEnabledProperty = preferencePropertyFactory.create(
        key = "key_app_flow_attributes_enabled",
        defaultValue = true
    )

    override var attributesEnabled by attributesEnabledProperty

    private val requestLimitProperty = preferencePropertyFactory.create(
        key = "key_app_flows_request_limit",
        defaultValue = 200
    )

    /**
     * Private backing values let the public requestLimit and storeLimit getters apply the
     * constraints while the setters persist the unclamped value.
     */
    private var _requestLimit by requestLimitProperty

    private val storeLimitProperty = preferencePropertyFactory.create(
        key = "key_app_flows_store_limit",
        defaultValue = 1000
    )

    private var _storeLimit by storeLimitProperty

    private val attributesStoreLimitProperty = preferencePropertyFactory.create(
        key = "key_app_flow_attributes_store_limit",
        defaultValue = 5
    )

    override var attributesStoreLimit by attributesStoreLimitProperty

    private val idlingTimeThresholdProperty = preferencePropertyFactory.create(
        key = "key_app_flows_idling_time_threshold_ms",
        defaultValue = 60 * 1000
    )

    override var idlingTimeThresholdMs by idlingTimeThresholdProperty

    // Stored limits are clamped by the limit applier when read.
    override var requestLimit: Int
        get() = limitApplier.applyConstraints(_requestLimit)
        set(value) { _requestLimit = value }

    override var storeLimit: Int
        get() = limitApplier.applyConstraints(_storeLimit)
        set(value) { _storeLimit = value }

    /**
     * Both flags must be true; a stored feature flag of true still yields false while APM itself
     * is disabled.
     */
    override val enabled: Boolean
        get() = apmConfigurationProvider.isAPMEnabled() && featureEnabled

    /**
     * Only this feature's preferences are cleared; the APM-wide enabled state is left as it is.
     */
    override fun reset() {
        featureEnabledProperty.clear()
        attributesEnabledProperty.clear()
        requestLimitProperty.clear()
        storeLimitProperty.clear()
        attributesStoreLimitProperty.clear()
        idlingTimeThresholdProperty.clear()
    }
}
