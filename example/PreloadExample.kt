/*
 * Runs the preload layer in a Robolectric test, with one looper dispatcher shared by the QuickJS
 * engine and the preload scope. The layer and console are exposed and SERVER is set before the
 * script runs. The scope is settled before the handler, the SDK log and the cache folders are
 * read.
 */
import android.util.Log
import com.draratix.android.sdk.TestServer
import com.draratix.android.sdk.core.js.QuickJsEngine
import com.draratix.android.sdk.looperDispatcher
import com.draratix.android.sdk.preloadScope
import com.draratix.android.sdk.preload.createPreloadLayer
import com.draratix.android.sdk.settle
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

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
        // Each plain file of the folder is served at /name and subfolders are skipped; a missing
        // folder makes listFiles return null and fails here.
        val server = TestServer(folder.listFiles()!!.filter { it.isFile }.associate { "/${it.name}" to it.readBytes() })
        val dispatcher = looperDispatcher()
        val scope = preloadScope(dispatcher)
        val engine = QuickJsEngine(dispatcher)
        engine.addListener { println("script error: $it") }
        val handler = createPreloadLayer(RuntimeEnvironment.getApplication(), engine, scope)
        engine.exposeToGlobal(Console(), "console")
        // SERVER must exist before the script is evaluated, so the script can build URLs to the
        // served files.
        engine.evaluate("var SERVER = '${server.url("/")}';")
        engine.evaluate(File(System.getProperty("preload.script", "example/preload.js")).readText())

        scope.settle()
        // getCacheStates and hasPreloads are suspend functions, hence runBlocking.
        runBlocking {
            println("SDK log:")
            ShadowLog.getLogs().filter { it.tag == "DraraTix" && !it.msg.startsWith("Evaluating") }.forEach {
                // Warn and above print as ERROR, so DraraTixLog.e lines show as ERROR.
                println("  ${if (it.type >= Log.WARN) "ERROR" else "debug"} ${it.msg}")
            }
            println("Handler holds:")
            handler.allAds.forEach { (id, offer) -> println("  offer $id: ${offer.directive()}") }
            println("  cache states: ${handler.getCacheStates()}")
            println("  has preloads: ${handler.hasPreloads()}")
        }
        val cacheDir = RuntimeEnvironment.getApplication().cacheDir
        // These are the two folders createPreloadLayer stores into; a folder that was never
        // created lists as null.
        listOf("preload", "images").forEach { dir ->
            println("  cached in $dir/: ${File(cacheDir, dir).list()?.sorted()}")
        }
        server.close()
        engine.close()
    }
}
