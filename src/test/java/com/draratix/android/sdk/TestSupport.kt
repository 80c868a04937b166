package com.draratix.android.sdk

import android.os.Handler
import android.os.HandlerThread
import com.sun.net.httpserver.HttpServer
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * Serves files on 127.0.0.1 by path, and counts the requests for each path.
 */
class TestServer(private val files: Map<String, ByteArray>) : Closeable {
    val requests = ConcurrentHashMap<String, Int>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.merge(path, 1, Int::plus)
            val body = files[path]
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}

/**
 * Runs work in order on one thread with a Looper, as web views need.
 */
fun looperDispatcher(): CoroutineDispatcher {
    val looper = HandlerThread("preload").apply { start() }.looper
    return Executor { Handler(looper).post(it) }.asCoroutineDispatcher()
}

/**
 * A scope for the preload work; work that fails is logged.
 */
fun preloadScope(dispatcher: CoroutineDispatcher) = CoroutineScope(SupervisorJob() + dispatcher +
    CoroutineExceptionHandler { _, e -> DraraTixLog.e("Preload work failed: $e", e) })

/**
 * Waits until the scope has no work left, including what its work started.
 */
fun CoroutineScope.settle() = runBlocking {
    val job = this@settle.coroutineContext.job
    while (job.children.any()) {
        job.children.toList().joinAll()
    }
}
