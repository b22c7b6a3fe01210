/*
 * Jobs 4 and 5: the WebView trace flow tracker and monitor over event sequences.
 */
package com.instabug.apm

import com.instabug.apm.webview.webview_trace.flow.WebViewTraceFlowMonitor
import com.instabug.apm.webview.webview_trace.flow.WebViewTraceFlowTracker
import com.instabug.apm.webview.webview_trace.model.event.WebViewTraceEvent
import com.instabug.apm.webview.webview_trace.model.event.WebViewTraceStateEvent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class WebViewTraceFlowHandlersTest {

    @Test
    fun trackerCompletesWithTheMarkedStartEvent() {
        val tracker = WebViewTraceFlowTracker()
        val start = WebViewTraceEvent(0)
        // The tracker is expected to complete only when the type-5 state event arrives after the
        // type-0 start event. Events of type 4 and 9 do not complete it. handleEvent returns false
        // throughout.
        tracker.handleEvent(WebViewTraceEvent(4))
        assertFalse(tracker.handleEvent(start))
        tracker.handleEvent(WebViewTraceEvent(9))
        assertFalse(tracker.isCompleted())
        assertNull(tracker.completedEvent())

        assertFalse(tracker.handleEvent(WebViewTraceStateEvent(5, isWebViewEnd = false)))
        assertTrue(tracker.isCompleted())
        // The completed event must be the very start object, marked completed. assertSame checks
        // that it is the same object, not an equal copy.
        assertSame(start, tracker.completedEvent())
        assertTrue(start.isCompleted)
    }

    @Test
    fun trackerResetsOnWebViewEnd() {
        val tracker = WebViewTraceFlowTracker()
        tracker.handleEvent(WebViewTraceEvent(4))
        tracker.handleEvent(WebViewTraceEvent(0))
        // A state event with isWebViewEnd set makes handleEvent return true and clears the
        // tracker. So no completion and no completed event are left.
        assertTrue(tracker.handleEvent(WebViewTraceStateEvent(5, isWebViewEnd = true)))
        assertFalse(tracker.isCompleted())
        assertNull(tracker.completedEvent())
    }

    @Test
    fun monitorCompletesOnSixThenSeven() {
        val monitor = WebViewTraceFlowMonitor()
        // A 7 that comes before any 6 must not complete the monitor.
        monitor.handleEvent(WebViewTraceEvent(7))
        assertFalse(monitor.isCompleted())

        monitor.handleEvent(WebViewTraceEvent(6))
        // An event of another type between the 6 and the 7 still allows completion. The monitor
        // reports no completed event when it completes.
        monitor.handleEvent(WebViewTraceEvent(9))
        assertFalse(monitor.isCompleted())
        monitor.handleEvent(WebViewTraceEvent(7))
        assertTrue(monitor.isCompleted())
        assertNull(monitor.completedEvent())

        // Any later event clears the completed state.
        monitor.handleEvent(WebViewTraceEvent(9))
        assertFalse(monitor.isCompleted())
    }
}
