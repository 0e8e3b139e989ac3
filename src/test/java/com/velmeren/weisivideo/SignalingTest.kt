/*
 * Starts one external node process for the whole class that serves signaling on a plain and a TLS
 * port, then drives SignalConnection instances against it and checks the order of listener
 * callbacks. startSignalingServer fills ports from the process output, and each test builds its
 * URL from the "ws" or "wss" entry. Recorder turns every callback into a line on a blocking queue,
 * so a test can wait for each expected event in turn. The process is destroyed once, after all
 * tests.
 */
package com.velmeren.weisivideo

import com.velmeren.signaling.RoomListener
import com.velmeren.signaling.SignalConnection
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** SignalConnection against the signaling-server replacement (stubs/signaling, node + socket.io). */
@RunWith(RobolectricTestRunner::class)
class SignalingTest {
    companion object {
        private lateinit var node: Process
        private val ports = mutableMapOf<String, Int>()

        @BeforeClass
        @JvmStatic
        fun startSignalingServer() {
            // Paths are relative, so the tests must run from the project root. Standard error is
            // merged into the same stream, so the first two lines the process prints, from either
            // stream, must be the port lines.
            node = ProcessBuilder("node", "stubs/signaling/server.js", "src/test/resources/keystore.p12", "password").redirectErrorStream(true).start()
            val out = node.inputStream.bufferedReader()
            // Each line is split on spaces into a name and a port: for example, "ws 40123" gives
            // ports["ws"] = 40123. readLine blocks until the server prints. If the stream ends
            // first, it returns null and the setup fails with an exception.
            repeat(2) { out.readLine().split(" ").let { ports[it[0]] = it[1].toInt() } }
        }

        @AfterClass
        @JvmStatic
        fun stopSignalingServer() {
            node.destroy()
        }
    }

    /** Records what reaches the room listener, one line per call. */
    class Recorder : RoomListener {
        val events = LinkedBlockingQueue<String>()
        /**
         * Returns null after ten seconds without an event, so a missing callback fails an
         * assertEquals instead of hanging the test.
         */
        fun next(): String? = events.poll(10, TimeUnit.SECONDS)
        override fun onRoomConnected() { events += "connected" }
        override fun onRoomDisconnected(reason: String) { events += "disconnected $reason" }
        override fun onRoomConnectionLost() { events += "lost" }
        override fun onRoomReconnectAttempt(args: Array<Any>) { events += "attempt" }
        override fun onRoomConnectionError(args: Array<Any>) { events += "error ${args.toList()}" }
        override fun onRoomNotification(name: String, args: Array<Any>) { events += "notification $name ${args.toList()}" }
        override fun onRoomResponse(name: String, args: Array<Any>, obj: Any?, userArg: Any?) {
            // args[0] must be a JSONObject with a "received" array. For example,
            // sendMessage("chat", "obj", "hello") gives response chat ["hello"] obj null, where
            // the JSON array keeps its quotes.
            events += "response $name ${(args[0] as JSONObject).getJSONArray("received")} $obj $userArg"
        }
    }

    /**
     * The last argument is false here. The TLS test passes true with https URLs.
     */
    private fun connection(recorder: Recorder, vararg methods: String) =
        SignalConnection("http://127.0.0.1:${ports["ws"]}", arrayOf(*methods), recorder, false)

    @Test
    fun connectsExchangesMessagesAndReportsDisconnectsAndReconnects() {
        val a = Recorder()
        val b = Recorder()
        // second lists only connect and chat.
        val first = connection(a, "connect", "disconnect", "reconnect", "chat")
        val second = connection(b, "connect", "chat")
        // Sent before connect. The next event on a must be "connected", and the later responses
        // carry only "hello" and the later messages, so this message never arrives.
        first.sendMessage("chat", "dropped before connect", "early")
        first.connect()
        assertEquals("connected", a.next())
        val socket = ReflectionHelpers.getField<Any>(first, "mIo")
        first.connect()
        // A second connect on a connected instance must keep the same mIo object, read through
        // reflection.
        assertSame(socket, ReflectionHelpers.getField<Any>(first, "mIo"))
        second.connect()
        assertEquals("connected", b.next())

        first.sendMessage("chat", "obj", "hello")
        assertEquals("response chat [\"hello\"] obj null", a.next())
        // The notification shows args as a Kotlin list, so hello appears without quotes.
        assertEquals("notification chat [hello]", b.next())
        first.sendMessageWithArg("secret", "obj2", "userArg", 42)
        // Neither connection lists "secret", so b gets nothing here: its next expected event is
        // the "after" notification. The response carries the argument 42 and echoes both obj2 and
        // userArg.
        assertEquals("response secret [42] obj2 userArg", a.next())
        first.sendMessage("chat", null, "after")
        // A null obj is echoed as the text null.
        assertEquals("response chat [\"after\"] null null", a.next())
        assertEquals("notification chat [after]", b.next())

        // Run twice, so reconnecting after a dropped transport must work more than once:
        // disconnected, then lost, then connected each time.
        repeat(2) {
            first.sendMessage("dropMe", null)
            assertEquals("disconnected transport error", a.next())
            assertEquals("lost", a.next())
            assertEquals("connected", a.next())
        }
        first.sendMessage("kickMe", null)
        assertEquals("disconnected io server disconnect", a.next())
        // After a disconnect from the server side, the socket.io client does not reconnect on its
        // own. No event may arrive within one second.
        assertNull(a.events.poll(1, TimeUnit.SECONDS))
        first.close()
        second.close()

        // A percent-encoded query in the URL must still connect. This reuses recorder a, whose
        // queue is empty at this point.
        val percent = SignalConnection("http://127.0.0.1:${ports["ws"]}/?token=a%2Fb", arrayOf("connect"), a, false)
        percent.connect()
        assertEquals("connected", a.next())
        percent.close()
    }

    @Test
    fun connectsOverTlsWithTheTestKeystore() {
        val recorder = Recorder()
        val secure = SignalConnection("https://localhost:${ports["wss"]}", arrayOf("connect"), recorder, true)
        secure.connect()
        assertEquals("connected", recorder.next())
        secure.close()
        // The same TLS port is reached by IP address after the host name, and each connection must
        // report connected.
        val byAddress = SignalConnection("https://127.0.0.1:${ports["wss"]}", arrayOf("connect"), recorder, true)
        byAddress.connect()
        assertEquals("connected", recorder.next())
        byAddress.close()
    }
}
