/*
 * Job 1: session-data readiness through the registered handlers.
 */
package com.instabug.apm

import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessHandler
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessProvider
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionDataReadinessProviderTest {

    @Test
    fun readinessFollowsRegisteredHandlersOnly() {
        val provider = SessionDataReadinessProvider()
        val ids = listOf("a", "b", "c")
        // With no handlers registered, every asked session is reported ready, since each status
        // starts out ready.
        assertEquals(mapOf("a" to true, "b" to true, "c" to true), provider.isDataReady(ids))

        val blocking = SessionDataReadinessHandler { it["b"]?.markNotReady() }
        val passive = SessionDataReadinessHandler { }
        provider.registerHandler(blocking)
        provider.registerHandler(passive)
        // The passive handler marks nothing, so only "b" turns false. The other sessions stay
        // ready.
        assertEquals(mapOf("a" to true, "b" to false, "c" to true), provider.isDataReady(ids))

        provider.unregisterHandler(blocking)
        // Once the blocking handler is unregistered it no longer runs, so "b" is ready again.
        // Statuses are expected to be fresh on each call.
        assertEquals(mapOf("a" to true, "b" to true, "c" to true), provider.isDataReady(ids))
    }
}
