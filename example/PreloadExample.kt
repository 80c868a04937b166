import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.draratix.android.sdk.core.js.QuickJsEngine
import com.draratix.android.sdk.preload.createPreloadLayer
import com.draratix.android.sdk.utility.DraraTixLog
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executor

/**
 * Runs an ad script (-Dpreload.script, default example/preload.js) against the preload layer,
 * with a folder (-Dpreload.folder, default example/) served over HTTP on 127.0.0.1, and prints
 * what the script heard, what the SDK logged and what the preload handler then holds.
 */
@RunWith(RobolectricTestRunner::class)
class PreloadExample {

    class Console {
        fun log(message: String) = println("script: $message")
    }

    @Test
    fun run() {
        val folder = File(System.getProperty("preload.folder", "example"))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()

        // One thread with a Looper, as web views need, runs the preload work and the engine's jobs.
        val looper = HandlerThread("preload").apply { start() }.looper
        val dispatcher = Executor { Handler(looper).post(it) }.asCoroutineDispatcher()
        val scope = CoroutineScope(SupervisorJob() + dispatcher +
            CoroutineExceptionHandler { _, e -> DraraTixLog.e("Preload work failed: $e", e) })
        val engine = QuickJsEngine(dispatcher)
        engine.addListener { println("script error: $it") }
        val handler = createPreloadLayer(RuntimeEnvironment.getApplication(), engine, scope)
        engine.exposeToGlobal(Console(), "console")
        engine.evaluate("var SERVER = 'http://127.0.0.1:${server.address.port}/';")
        engine.evaluate(File(System.getProperty("preload.script", "example/preload.js")).readText())

        runBlocking {
            while (scope.coroutineContext.job.children.any()) {
                scope.coroutineContext.job.children.toList().joinAll()
            }
            println("SDK log:")
            ShadowLog.getLogs().filter { it.tag == "DraraTix" && !it.msg.startsWith("Evaluating") }.forEach {
                println("  ${if (it.type >= Log.WARN) "ERROR" else "debug"} ${it.msg}")
            }
            println("Handler holds:")
            handler.allAds.forEach { (id, offer) -> println("  offer $id: ${offer.directive()}") }
            println("  cache states: ${handler.getCacheStates()}")
            println("  has preloads: ${handler.hasPreloads()}")
        }
        val cacheDir = RuntimeEnvironment.getApplication().cacheDir
        listOf("preload", "images").forEach { dir ->
            println("  cached in $dir/: ${File(cacheDir, dir).list()?.sorted()}")
        }
        server.stop(0)
        engine.close()
    }
}
