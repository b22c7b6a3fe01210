/*
 * Jobs 2 and 3: server configuration parsed into the preference-backed app-flow and WebView-trace
 * stores, read back from SharedPreferences.
 */
package com.instabug.apm

import android.content.Context
import com.instabug.apm.appflow.configuration.AppFlowConfigurationParser
import com.instabug.apm.appflow.configuration.AppFlowConfigurationProvider
import com.instabug.apm.appflow.configuration.AppFlowConfigurationStore
import com.instabug.apm.configuration.APMConfigurationStore
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfigParser
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfigProvider
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfigStore
import com.instabug.library.util.LimitConstraintApplier
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConfigurationParsersTest {

    /**
     * Every store in this test writes to the one "apm" preferences file. So a store built after
     * parsing reads the values the parser wrote through an earlier store.
     */
    private val factory = PreferencePropertyFactory(
        RuntimeEnvironment.getApplication().getSharedPreferences("apm", Context.MODE_PRIVATE)
    )
    /**
     * Both APM switches start on, so each store's enabled check depends only on the parsed values
     * until a test turns one of these switches off.
     */
    private val apm = APMConfigurationStore(factory).apply {
        apmEnabled = true
        uiTraceEnabled = true
    }
    /**
     * applyConstraints coerces limits into 1..800. A limit of 900 comes back as 800, and 0 comes
     * back as 1.
     */
    private val limits = LimitConstraintApplier(1..800)

    /**
     * Each call builds a new store over the same preferences. Reading through a new store checks
     * what was persisted, not what one instance held.
     */
    private fun appFlowStore() = AppFlowConfigurationStore(apm, limits, factory)

    private fun webViewStore() = WebViewTraceConfigStore(apm, limits, factory)

    /**
     * The request limit of 900 lies above the range, and attributes are switched off here. The
     * test uses them to check clamping and a stored false.
     */
    private val traces = JSONObject(
        """{"traces":{"enabled":true,"limit_per_request":900,"store_limit":300,
        "attributes_enabled":false,"store_attributes_limit":7}}"""
    )
    /**
     * The request limit of 0 lies below the range, so the store is expected to report 1.
     */
    private val webViews = JSONObject(
        """{"ui":{"webviews":{"enabled":true,"limit_per_request":0,"store_limit":450,
        "partial_enabled":true,"partial_percentage":0.5}}}"""
    )

    @Test
    fun appFlowSettingsAreStoredAndClamped() {
        AppFlowConfigurationParser(appFlowStore()).parseConfiguration(traces)

        val store = appFlowStore()
        assertTrue(store.enabled)
        assertFalse(store.attributesEnabled)
        assertEquals(800, store.requestLimit)
        assertEquals(300, store.storeLimit)
        assertEquals(7, store.attributesStoreLimit)
        // The payload has no idling key, so 60000 is the value expected when the parser is given
        // none.
        assertEquals(60000, store.idlingTimeThresholdMs)

        // The same store's enabled value turns false once apmEnabled is off. So enabled reads the
        // APM switch each time it is read, not once at parse time.
        apm.apmEnabled = false
        assertFalse(store.enabled)
    }

    @Test
    fun appFlowNullKeepsAndMissingOrDisabledResets() {
        val store = appFlowStore()
        val parser = AppFlowConfigurationParser(store)
        // An empty object and a disabled "traces" section are both expected to reset the settings.
        // The loop runs the same checks for each of them.
        for (reset in listOf(JSONObject("{}"), JSONObject("""{"traces":{"enabled":false}}"""))) {
            parser.parseConfiguration(traces)
            // A null configuration leaves the parsed values in place, so the store limit stays at
            // 300.
            parser.parseConfiguration(null)
            assertEquals(300, store.storeLimit)

            parser.parseConfiguration(reset)
            assertFalse(store.featureEnabled)
            assertTrue(store.attributesEnabled)
            assertEquals(200, store.requestLimit)
            assertEquals(5, store.attributesStoreLimit)
        }
    }

    @Test
    fun webViewSettingsAreStoredAndEnabledNeedsEverySwitch() {
        val parser = WebViewTraceConfigParser(webViewStore())
        parser.parseConfiguration(webViews)

        val store = webViewStore()
        assertTrue(store.getEnabled())
        assertEquals(1, store.requestLimit)
        assertEquals(450, store.storeLimit)
        assertEquals(2000, store.maxCallbackThresholdMs)
        assertTrue(store.partialViewEnabled)
        assertEquals(0.5f, store.partialViewPercentage)

        // getEnabled needs three switches on: the stored flag, uiTraceEnabled and apmEnabled.
        // Turning off any one of them makes it false.
        store.setEnabledFlag(false)
        assertFalse(store.getEnabled())
        store.setEnabledFlag(true)
        apm.uiTraceEnabled = false
        assertFalse(store.getEnabled())
        apm.uiTraceEnabled = true
        apm.apmEnabled = false
        assertFalse(store.getEnabled())
        apm.apmEnabled = true

        parser.parseConfiguration(JSONObject("""{"ui":{"webviews":{"enabled":false}}}"""))
        assertFalse(store.getEnabled())
        assertEquals(200, store.requestLimit)
        parser.parseConfiguration(webViews)
        // Unlike the app-flow parser, the WebView parser is expected to reset on null. The request
        // limit goes from 1 back to 200, and the partial percentage goes from 0.5 to 0.75.
        parser.parseConfiguration(null)
        assertEquals(200, store.requestLimit)
        assertEquals(0.75f, store.partialViewPercentage)
    }

    @Test
    fun aThrowingSetterIsReportedAndLoggedNotRethrown() {
        // Each provider delegates to a real store, except for a requestLimit setter that throws.
        // parseConfiguration must still return normally.
        val appFlow = object : AppFlowConfigurationProvider by appFlowStore() {
            override var requestLimit: Int
                get() = 0
                set(_) = throw IllegalStateException("app flow boom")
        }
        val webView = object : WebViewTraceConfigProvider by webViewStore() {
            override var requestLimit: Int
                get() = 0
                set(_) = throw IllegalStateException("web view boom")
        }
        AppFlowConfigurationParser(appFlow).parseConfiguration(traces)
        WebViewTraceConfigParser(webView).parseConfiguration(webViews)

        // Each failure is expected under both tags, and the log message must contain the
        // exception's own text. InstabugCore.reportError writes to the IBG-NonFatal tag.
        for (tag in listOf("IBG-NonFatal", "IBG-Core")) {
            val messages = ShadowLog.getLogsForTag(tag).map { it.msg }
            assertTrue(messages.any { "app flow boom" in it })
            assertTrue(messages.any { "web view boom" in it })
        }
    }
}
