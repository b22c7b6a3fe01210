/*
 * Tells whether APM as a whole, and its UI tracing, are switched on.
 */
package com.instabug.apm.configuration

interface APMConfigurationProvider {

    fun isAPMEnabled(): Boolean

    fun isUiTraceEnabled(): Boolean
}
