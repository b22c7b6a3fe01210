/*
 * Asks ActivityManager whether the device is low on memory.
 */
package com.instabug.library.util.memory

import android.app.ActivityManager
import android.content.Context

object MemoryUtils {

    fun isLowMemory(context: Context): Boolean {
        val memoryInfo = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java)?.getMemoryInfo(memoryInfo)
        return memoryInfo.lowMemory
    }
}
