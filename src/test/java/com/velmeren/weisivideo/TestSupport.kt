package com.velmeren.weisivideo

import android.os.Looper
import com.velmeren.stubserver.BackendServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Starts the backend replacement and points the app at it (the "weisivideo.server" setting). */
fun startBackend(): BackendServer {
    val server = BackendServer().start()
    System.setProperty("weisivideo.server", server.url())
    return server
}

/** Runs the main looper until [done] holds; network replies arrive on background threads meanwhile. */
fun awaitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}
