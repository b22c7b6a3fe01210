/*
 * Gets the readiness statuses of the asked sessions and may mark any of them not ready.
 */
package com.instabug.apm.v3_session_data_readiness

fun interface SessionDataReadinessHandler {

    fun onSessionDataReady(statuses: Map<String, SessionDataReadinessStatus>)
}
