/*
 * Supplies a value each time it is invoked.
 */
package com.instabug.library.internal

fun interface Provider<T> {
    operator fun invoke(): T
}
