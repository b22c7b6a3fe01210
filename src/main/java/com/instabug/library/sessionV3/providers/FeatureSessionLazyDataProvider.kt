/*
 * Tells, for each session id, whether a feature's data for that session is ready.
 */
package com.instabug.library.sessionV3.providers

interface FeatureSessionLazyDataProvider {

    fun isDataReady(sessionIds: List<String>): Map<String, Boolean>
}
