/*
 * Persists the APM-wide and UI-trace switches as preference-backed delegated properties; both are
 * off until set.
 */
package com.instabug.apm.configuration

class APMConfigurationStore(preferencePropertyFactory: PreferencePropertyFactory) : APMConfigurationProvider {

    var apmEnabled by preferencePropertyFactory.create("key_apm_enabled", false)

    var uiTraceEnabled by preferencePropertyFactory.create("key_ui_trace_enabled", false)

    override fun isAPMEnabled(): Boolean = apmEnabled

    override fun isUiTraceEnabled(): Boolean = uiTraceEnabled
}
