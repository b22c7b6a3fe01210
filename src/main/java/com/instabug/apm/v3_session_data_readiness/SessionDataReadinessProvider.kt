/*
 * Answers session-data readiness queries by creating a fresh status for each session id, letting
 * every registered handler update those statuses, and then reporting whether each one is ready.
 */
package com.instabug.apm.v3_session_data_readiness

import com.instabug.library.sessionV3.providers.FeatureSessionLazyDataProvider
import java.util.Collections
import java.util.WeakHashMap

class SessionDataReadinessProvider : FeatureSessionLazyDataProvider {

    /**
     * Backed by a WeakHashMap, so a handler that nothing else references can drop out without
     * being unregistered.
     */
    private val handlers: MutableSet<SessionDataReadinessHandler> =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun registerHandler(handler: SessionDataReadinessHandler) {
        handlers.add(handler)
    }

    fun unregisterHandler(handler: SessionDataReadinessHandler) {
        handlers.remove(handler)
    }

    private fun notifyHandlers(statusesMap: Map<String, SessionDataReadinessStatus>) {
        // Iterating a synchronized set requires holding its lock, so every handler runs while that
        // lock is held.
        synchronized(handlers) {
            handlers.forEach { handler ->
                handler.onSessionDataReady(statusesMap)
            }
        }
    }

    override fun isDataReady(sessionIds: List<String>): Map<String, Boolean> {
        val statusesMap = sessionIds.associateWithTo(
            LinkedHashMap<String, SessionDataReadinessStatus>()
        ) { SessionDataReadinessStatus() }

        notifyHandlers(statusesMap)

        return statusesMap.mapValues { it.value.isReady() }
    }
}
