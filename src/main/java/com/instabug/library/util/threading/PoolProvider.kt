/*
 * Runs IO work on one shared pool of daemon threads and hands back its Future.
 */
package com.instabug.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object PoolProvider {

    private val ioExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "IBG-IO").apply { isDaemon = true }
    }

    fun <T> submitIOTask(task: () -> T): Future<T> = ioExecutor.submit(Callable(task))
}
