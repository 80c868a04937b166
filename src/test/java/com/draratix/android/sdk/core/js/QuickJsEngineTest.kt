/*
 * Exercises QuickJsEngine directly: the three evaluate forms, delivery of script failures to a
 * JsEngineListener, behaviour once closed, shared script loading, exposing a Kotlin object to
 * script, and PreloadModule's cache-state updater. JUnit builds a new test-class instance for each
 * test, so every test gets its own engine and an empty errors list, and the init block registers
 * the listener before any test body runs.
 */
package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.preload.PreloadModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickJsEngineTest {
    private val engine = QuickJsEngine(Dispatchers.Default)
    private val errors = mutableListOf<String>()
    private val listener = JsEngineListener { errors.add(it) }

    init {
        engine.addListener(listener)
    }

    @Test
    fun runsScript() = runBlocking {
        assertTrue(engine.isReady)
        assertEquals(3, (engine.evaluate("1 + 2") as Number).toInt())
        // The next line reads the global this script sets, so the test expects evaluateAsync to
        // have run the script by the time it returns.
        engine.evaluateAsync("var answer = 'a' + 'b';")
        assertEquals("ab", engine.evaluate("answer"))
        assertEquals("ab!", engine.evaluateForResponse("answer + '!'"))
        assertTrue(errors.isEmpty())
    }

    @Test
    fun failingScriptReachesListenersUntilRemoved() = runBlocking {
        // Failing scripts yield null instead of throwing, and each of these three failures adds
        // one message, in call order.
        assertNull(engine.evaluate("missing()"))
        engine.evaluateAsync("throw new Error('async failed')")
        assertNull(engine.evaluateForResponse("null.x"))
        assertEquals(3, errors.size)
        assertTrue(errors[0], errors[0].contains("missing"))
        assertTrue(errors[1], errors[1].contains("async failed"))

        engine.removeListener(listener)
        engine.evaluate("missing()")
        assertEquals(3, errors.size)
    }

    @Test
    fun closedEngineRunsNothing() {
        // Closing does not make evaluate throw: it returns null, and the refused call reaches the
        // listener as one error.
        engine.close()
        assertNull(engine.evaluate("1"))
        assertEquals(1, errors.size)
    }

    @Test
    fun loadsSharedScript() = runBlocking {
        assertTrue(engine.loadSharedJs("function twice(x) { return x * 2; }"))
        assertEquals(8, (engine.evaluate("twice(4)") as Number).toInt())

        // The unclosed parameter list makes loadSharedJs return false and report exactly one
        // error; the successful load before it reports none.
        assertFalse(engine.loadSharedJs("function broken( {"))
        assertEquals(1, errors.size)
    }

    class Exposed {
        fun describe(text: String?, number: Int, flag: Boolean) = "$text $number $flag"
    }

    @Test
    fun exposesObjectsToScript() {
        engine.exposeToGlobal(Exposed(), "exposed")
        assertEquals("a 2 true", engine.evaluate("exposed.describe('a', 2, true)"))
        // A script null arrives as a Kotlin null, which the string template renders as "null".
        assertEquals("null 0 false", engine.evaluate("exposed.describe(null, 0, false)"))
    }

    @Test
    fun updaterPushesCacheStateToScript() = runBlocking {
        engine.evaluate("var HYPRRequestParameterManager = { updateVastCacheState: function (s) { this.state = s; } };")
        PreloadModule.createUpdater(engine).updateCacheState("{\"ad\":true}")
        // This shows the updater hands the script a parsed object, not the string: with a string
        // argument, JSON.stringify would return a quoted, escaped string instead of the same text.
        assertEquals("{\"ad\":true}", engine.evaluate("JSON.stringify(HYPRRequestParameterManager.state)"))
    }
}
