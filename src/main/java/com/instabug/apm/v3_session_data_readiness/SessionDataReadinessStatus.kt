/*
 * One session's data readiness: ready until a handler marks it not ready.
 */
package com.instabug.apm.v3_session_data_readiness

class SessionDataReadinessStatus {

    private var ready = true

    fun markNotReady() {
        ready = false
    }

    fun isReady(): Boolean = ready
}
