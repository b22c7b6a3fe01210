/*
 * README's example: a caller using the library under Robolectric, its host here. It prints what
 * comes back and asserts nothing. Run it with: mvn -q test -Dtest=ReadmeExample
 */
package com.instabug.example

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import com.instabug.apm.appflow.configuration.AppFlowConfigurationParser
import com.instabug.apm.appflow.configuration.AppFlowConfigurationStore
import com.instabug.apm.configuration.APMConfigurationStore
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessHandler
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessProvider
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfigParser
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfigStore
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback
import com.instabug.library.screenshot.instacapture.CapturingStrategyRegistry
import com.instabug.library.screenshot.instacapture.RxScreenshotCapturer
import com.instabug.library.screenshot.instacapture.ScreenshotCapturingController
import com.instabug.library.screenshot.instacapture.ViewHierarchyExtractor
import com.instabug.library.util.LimitConstraintApplier
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * In native graphics mode, Robolectric draws views into real bitmap pixels, so the capture below
 * yields actual image data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadmeExample {

    @Test
    fun run() {
        // Settings from the server's configuration, kept in SharedPreferences.
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("apm", Context.MODE_PRIVATE)
        val factory = PreferencePropertyFactory(preferences)
        val apm = APMConfigurationStore(factory).apply {
            apmEnabled = true
            uiTraceEnabled = true
        }
        // A limit given to applyConstraints comes back within 1..1000. For example, 5000 becomes
        // 1000.
        val limits = LimitConstraintApplier(1..1000)
        val appFlows = AppFlowConfigurationStore(apm, limits, factory)
        val webViews = WebViewTraceConfigStore(apm, limits, factory)
        // One object carries both sections. The app-flow parser reads "traces" and the WebView
        // parser reads "ui.webviews". Keys missing here take whatever the parsers do when a key is
        // absent.
        val config = JSONObject(
            """{"traces":{"enabled":true,"limit_per_request":50},
            "ui":{"webviews":{"enabled":true,"store_limit":5000}}}"""
        )
        AppFlowConfigurationParser(appFlows).parseConfiguration(config)
        WebViewTraceConfigParser(webViews).parseConfiguration(config)
        println("app flows: enabled=${appFlows.enabled} requestLimit=${appFlows.requestLimit}")
        // getEnabled also needs apmEnabled and uiTraceEnabled, and both were set on above.
        println("WebView traces: enabled=${webViews.getEnabled()} storeLimit=${webViews.storeLimit}")

        // Session-data readiness, with one handler holding back session s2.
        val readiness = SessionDataReadinessProvider()
        // The statuses are keyed by session id. The safe call skips the update when s2 was not
        // among the asked ids.
        val handler = SessionDataReadinessHandler { statuses -> statuses["s2"]?.markNotReady() }
        readiness.registerHandler(handler)
        // The registered handler marks s2 not ready, so s1 and s3 are expected to be ready and s2
        // not.
        println("session data ready: ${readiness.isDataReady(listOf("s1", "s2", "s3"))}")

        // One screenshot with the text inputs masked.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(EditText(activity).apply { setText("card number") })
        // Running the pending main-looper work lets the layout pass finish first. Only then do the
        // views have sizes and rectangles to mask.
        shadowOf(Looper.getMainLooper()).idle()
        // CoreServiceLocator builds its composed filter from the registry's strategies each time
        // it is asked. So this update must happen before rectangles are extracted or the screen is
        // captured.
        CapturingStrategyRegistry.updateStrategies(1)
        println("rects to mask: ${ViewHierarchyExtractor.create().extractRects(activity).get()}")
        // The listener only prints. A success reports the bitmap's size, and a failure reports the
        // throwable.
        val listener = object : CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap) = println("masked screenshot: ${bitmap.width}x${bitmap.height}")

            override fun onCapturingFailure(throwable: Throwable) = println("capture failed: $throwable")
        }
        // The lambda works as the ActivityProvider because that is a fun interface. The capture's
        // result arrives through the listener, not as a return value.
        ScreenshotCapturingController(listener, { activity }, RxScreenshotCapturer, ViewHierarchyExtractor.create()).start()
    }
}
