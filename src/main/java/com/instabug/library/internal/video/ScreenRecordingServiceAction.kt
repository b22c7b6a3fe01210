/*
 * Actions that the screen recording service takes.
 */
package com.instabug.library.internal.video

object ScreenRecordingServiceAction {

    enum class CustomeActions {
        STOP_TRIM_KEEP
    }
}
