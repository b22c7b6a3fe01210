/*
 * Builds an error message from an optional text and the throwable's class and message.
 */
package com.instabug.library.util.extenstions

@JvmName("constructErrorMessageOf")
fun constructErrorMessage(message: String?, throwable: Throwable): String =
    listOfNotNull(message, throwable.toString()).joinToString(": ")

fun String.constructErrorMessage(throwable: Throwable): String = constructErrorMessage(this, throwable)
