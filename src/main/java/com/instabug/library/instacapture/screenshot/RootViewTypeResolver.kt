/*
 * Resolves a root view's window type from its LayoutParams; TYPE_BASE_APPLICATION is the
 * activity's own window.
 */
package com.instabug.library.instacapture.screenshot

object RootViewTypeResolver {

    fun resolveType(info: RootViewInfo): Int = info.layoutParams.type
}
