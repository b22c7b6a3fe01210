/*
 * Jobs 6 and 7: the registry chooses the masking filters, and the default extractor finds the
 * on-screen rectangles of the matched views.
 */
package com.instabug.library

import android.app.Dialog
import android.widget.EditText
import com.instabug.library.screenshot.instacapture.CapturingStrategyRegistry
import com.instabug.library.screenshot.instacapture.ViewHierarchyExtractor
import com.instabug.library.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * JUnit creates a new instance of this class for each test, so every test gets its own freshly
 * laid-out TestScreen.
 */
@RunWith(RobolectricTestRunner::class)
class MaskingTest {

    private val screen = TestScreen()

    /**
     * SettingsManager is a shared singleton, so each test resets ignored ids and dialog capture
     * here; without this, a value set in one test would carry into the next.
     */
    @Before
    fun resetSettings() {
        SettingsManager.getInstance().ignoredViewsIds = IntArray(0)
        SettingsManager.getInstance().shouldCaptureDialog = true
    }

    /**
     * Builds a new extractor on each call and reads its result with get(), so each call reflects
     * the registry and settings as they are at that moment.
     */
    private fun rects() = ViewHierarchyExtractor.create().extractRects(screen.activity).get()

    @Test
    fun registryChoosesWhatTheExtractorMasks() {
        // With only strategy 1, the test expects just the EditText's rectangle, leaving the
        // TextView and ImageView unmasked.
        CapturingStrategyRegistry.updateStrategies(1)
        assertEquals(listOf(screen.input.screenRect()), rects())

        // The rectangles are expected in the same order the three views were added to the
        // container.
        CapturingStrategyRegistry.updateStrategies(1, 2, 3)
        assertEquals(
            listOf(screen.input.screenRect(), screen.label.screenRect(), screen.image.screenRect()),
            rects()
        )

        CapturingStrategyRegistry.updateStrategies(0)
        assertTrue(rects().isEmpty())
        // Calling with no ids after 2 must leave the registry empty, so each call replaces the
        // chosen set instead of adding to it.
        CapturingStrategyRegistry.updateStrategies(2)
        CapturingStrategyRegistry.updateStrategies()
        assertTrue(CapturingStrategyRegistry.strategies.isEmpty())
    }

    @Test
    fun ignoredViewIsSkippedWithItsSubtree() {
        CapturingStrategyRegistry.updateStrategies(1, 2, 3)
        SettingsManager.getInstance().ignoredViewsIds = intArrayOf(screen.image.id)
        assertEquals(listOf(screen.input.screenRect(), screen.label.screenRect()), rects())

        // The container is the parent of all three views, so ignoring its id must drop every
        // rectangle, not only the container's own.
        SettingsManager.getInstance().ignoredViewsIds = intArrayOf(screen.container.id)
        assertTrue(rects().isEmpty())
    }

    @Test
    fun dialogViewsCountOnlyWhileDialogCaptureIsOn() {
        CapturingStrategyRegistry.updateStrategies(1)
        // The shown dialog opens a second window; idle() lets it attach and lay out before
        // extraction, and its EditText is expected after the activity's.
        val dialogInput = EditText(screen.activity)
        Dialog(screen.activity).apply {
            setContentView(dialogInput)
            show()
        }
        screen.idle()
        assertEquals(listOf(screen.input.screenRect(), dialogInput.screenRect()), rects())

        // The dialog is still showing here, so dropping its rectangle shows the flag alone decides
        // whether dialog windows are scanned.
        SettingsManager.getInstance().shouldCaptureDialog = false
        assertEquals(listOf(screen.input.screenRect()), rects())
    }
}
