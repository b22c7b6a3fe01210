/*
 * Gives the activity to capture, or null when there is none.
 */
package com.instabug.library.instacapture

import android.app.Activity

fun interface ActivityProvider {

    fun getActivity(): Activity?
}
