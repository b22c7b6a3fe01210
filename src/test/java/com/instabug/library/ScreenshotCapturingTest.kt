/*
 * Jobs 8, 9 and 10: capturing the activity's views, the MediaProjection strategies, and one masked
 * screenshot through the controller, with its failure paths. Pixels are real (native graphics).
 */
package com.instabug.library

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import com.instabug.library.core.eventbus.AutoScreenRecordingEventBus
import com.instabug.library.internal.utils.memory.LowMemoryException
import com.instabug.library.internal.video.ScreenRecordingServiceAction.CustomeActions
import com.instabug.library.screenshot.ScreenshotCaptor.CapturingCallback
import com.instabug.library.screenshot.instacapture.ApiMediaProjectionCapture
import com.instabug.library.screenshot.instacapture.CapturingStrategyRegistry
import com.instabug.library.screenshot.instacapture.MediaProjectionCapturer
import com.instabug.library.screenshot.instacapture.RxJavaMediaProjectionCapture
import com.instabug.library.screenshot.instacapture.RxScreenshotCapturer
import com.instabug.library.screenshot.instacapture.ScreenshotCapturingController
import com.instabug.library.screenshot.instacapture.ViewHierarchyExtractor
import com.instabug.library.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the colour checks below depend
 * on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotCapturingTest {

    private val screen = TestScreen()
    /**
     * A shared singleton, reset before each test, so flags and the grant from one test do not
     * reach another.
     */
    private val settings = SettingsManager.getInstance()

    /**
     * Puts both successes and failures into one list in arrival order, so a test can check that
     * exactly one outcome came and where it falls among event-bus posts.
     */
    private class Recorder : CapturingCallback {
        val events = mutableListOf<Any>()

        override fun onCapturingSuccess(bitmap: Bitmap) {
            events += bitmap
        }

        override fun onCapturingFailure(throwable: Throwable) {
            events += throwable
        }
    }

    @Before
    fun resetSettings() {
        settings.ignoredViewsIds = IntArray(0)
        settings.isScreenCurrentlyRecorded = false
        settings.isScreenshotByMediaProjectionEnabled = false
        settings.mediaProjectionData = null
    }

    /**
     * single() and the cast fail unless exactly one success arrived before startCapture returned,
     * so this relies on the capture finishing synchronously.
     */
    private fun capture(): Bitmap {
        val recorder = Recorder()
        RxScreenshotCapturer.startCapture(screen.activity, recorder)
        return recorder.events.single() as Bitmap
    }

    /**
     * Uses screen coordinates directly as bitmap coordinates; the view's centre pixel gives a
     * stable colour that avoids edge effects.
     */
    private fun Bitmap.colorAtCenterOf(rect: android.graphics.Rect) = getPixel(rect.centerX(), rect.centerY())

    @Test
    fun capturesTheActivityViewsLeavingIgnoredOnesOut() {
        assertEquals(Color.BLUE, capture().colorAtCenterOf(screen.image.screenRect()))

        // The ignored ImageView must show the container's white background, yet it must be VISIBLE
        // again afterwards, so the capture may not leave it hidden.
        settings.ignoredViewsIds = intArrayOf(screen.image.id)
        assertEquals(Color.WHITE, capture().colorAtCenterOf(screen.image.screenRect()))
        assertEquals(android.view.View.VISIBLE, screen.image.visibility)
    }

    @Test
    fun controllerPaintsTheMatchedViewsBlack() {
        // Strategy 1 matches the EditText, so every pixel inside its rectangle must be black,
        // while the unmatched blue image keeps its colour.
        CapturingStrategyRegistry.updateStrategies(1)
        val recorder = Recorder()
        ScreenshotCapturingController(
            recorder, { screen.activity }, RxScreenshotCapturer, ViewHierarchyExtractor.create()
        ).start()

        val bitmap = recorder.events.single() as Bitmap
        val rect = screen.input.screenRect()
        for (x in rect.left until rect.right) {
            for (y in rect.top until rect.bottom) assertEquals(Color.BLACK, bitmap.getPixel(x, y))
        }
        assertEquals(Color.BLUE, bitmap.colorAtCenterOf(screen.image.screenRect()))
    }

    @Test
    fun controllerFailsWithoutActivityOrOnLowMemory() {
        val recorder = Recorder()
        // An activity provider that returns null must produce exactly one failure callback and no
        // bitmap.
        ScreenshotCapturingController(recorder, { null }, RxScreenshotCapturer, ViewHierarchyExtractor.create())
            .start()
        assertTrue(recorder.events.single() is Exception)

        // The shadowed ActivityManager reports low memory, so the controller must fail with
        // LowMemoryException and show the capture-error toast.
        shadowOf(screen.activity.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        val lowMemory = Recorder()
        ScreenshotCapturingController(
            lowMemory, { screen.activity }, RxScreenshotCapturer, ViewHierarchyExtractor.create()
        ).start()
        assertTrue(lowMemory.events.single() is LowMemoryException)
        assertEquals(
            screen.activity.getString(R.string.instabug_str_capturing_screenshot_error),
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun mediaProjectionStrategiesStopRecordingThenReportFailure() {
        // No strategy is returned while media-projection screenshots are disabled; once enabled, 0
        // and 1 map to the two singletons and 2 maps to none.
        assertNull(MediaProjectionCapturer.createStrategy(0))
        settings.isScreenshotByMediaProjectionEnabled = true
        assertSame(ApiMediaProjectionCapture, MediaProjectionCapturer.createStrategy(0))
        assertSame(RxJavaMediaProjectionCapture, MediaProjectionCapturer.createStrategy(1))
        assertNull(MediaProjectionCapturer.createStrategy(2))

        settings.isScreenCurrentlyRecorded = true
        // No grant for the first, no projection from the system for the second.
        for ((strategy, grant) in listOf(ApiMediaProjectionCapture to null, RxJavaMediaProjectionCapture to Intent())) {
            settings.mediaProjectionData = grant
            val recorder = Recorder()
            // Bus posts go into the same list as the callbacks, which lets the test check that the
            // stop event comes before the failure.
            val subscription = AutoScreenRecordingEventBus.getInstance().subscribe { recorder.events += it }
            strategy.startCapture(screen.activity, recorder)
            // Disposed before the assertions, so a failing check cannot leave this subscriber
            // attached to the shared bus.
            subscription.dispose()
            assertEquals(CustomeActions.STOP_TRIM_KEEP, recorder.events[0])
            assertTrue(recorder.events[1] is IllegalStateException)
            assertEquals(2, recorder.events.size)
        }
    }
}
