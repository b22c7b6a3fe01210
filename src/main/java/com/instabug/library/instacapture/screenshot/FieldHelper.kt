/*
 * Finds the root views of an activity's windows (its own, its dialogs and popups) through
 * android.view.WindowManagerGlobal, each with its window's LayoutParams. A root whose id is
 * ignored is left out.
 */
package com.instabug.library.instacapture.screenshot

import android.app.Activity
import android.view.View
import android.view.WindowManager

class RootViewInfo(
    val view: View,
    val layoutParams: WindowManager.LayoutParams,
    val isOverlayViews: Boolean
)

object FieldHelper {

    private val globalClass = Class.forName("android.view.WindowManagerGlobal")

    @Suppress("UNCHECKED_CAST")
    private fun <T> globalList(name: String, global: Any): List<T> =
        ArrayList(globalClass.getDeclaredField(name).apply { isAccessible = true }.get(global) as List<T>)

    fun getRootViews(activity: Activity, ignoredIds: IntArray): List<RootViewInfo> {
        val global = globalClass.getMethod("getInstance").invoke(null)!!
        val views = globalList<View>("mViews", global)
        val params = globalList<WindowManager.LayoutParams>("mParams", global)
        val decorView = activity.window.decorView
        // Dialogs carry the activity's token, popups the token of the activity's window.
        val tokens = setOf(activity.window.attributes.token, decorView.windowToken)
        return views.zip(params)
            .filter { (view, param) -> param.token in tokens && view.id !in ignoredIds }
            .map { (view, param) -> RootViewInfo(view, param, view !== decorView) }
    }
}
