/*
 * The app flow settings that the configuration parser writes and the feature reads.
 */
package com.instabug.apm.appflow.configuration

interface AppFlowConfigurationProvider {
    var featureEnabled: Boolean
    var attributesEnabled: Boolean
    var requestLimit: Int
    var storeLimit: Int
    var attributesStoreLimit: Int
    var idlingTimeThresholdMs: Int
    val enabled: Boolean

    fun reset()
}
