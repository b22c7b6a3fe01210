/*
 * Tells that an operation was dropped because the device is low on memory.
 */
package com.instabug.library.internal.utils.memory

class LowMemoryException(message: String) : Exception(message)
