/*
 * Exercises the annotation-driven HTTP client and three small helpers under Robolectric. The
 * client test builds a proxy from StubApi and sends each call to the rule's local server. The
 * respose() callbacks put every answer on a blocking queue, and each call is followed by one
 * next() that reads its answer in order. The other tests check the media duration text, the click
 * throttle, and that launching the start-up screen clears only expired order end times.
 */
package com.velmeren.weisivideo

import android.net.Uri
import android.view.View
import com.velmeren.base.net.GET
import com.velmeren.base.net.Net
import com.velmeren.base.net.NetService
import com.velmeren.base.net.POST
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.entity.SysVersionEntity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsOrderRecord
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import com.velmeren.weisivideo.baselibrary.utils.TKDoubleTapHelper
import com.velmeren.weisivideo.baselibrary.utils.TKMediaUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The declarative HTTP client (Net) against the backend replacement, and the small helpers. */
@RunWith(RobolectricTestRunner::class)
class NetHelpersTest {
    /**
     * The rule supplies the local server, with its url and mutable state, and launches activities;
     * the tests here reach the backend only through app.server.
     */
    @get:Rule
    val app = AppRule()
    /**
     * A getter, so the application is looked up on each use rather than captured once when the
     * test instance is built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Each annotation gives the HTTP verb and path, host carries the base URL and message the
     * payload. The callback's type argument decides what the reply is parsed into.
     */
    interface StubApi {
        @GET("sysversion")
        fun version(host: String, message: String, respose: NetService.Respose<ApiResponse<SysVersionEntity>>)

        // Same path as version, but a String callback, so the reply body comes back unparsed.
        @GET("sysversion")
        fun versionText(host: String, message: String, respose: NetService.Respose<String>)

        @GET("countrycode")
        fun countryCodes(host: String, message: String, respose: NetService.Respose<ApiResponse<List<Map<String, String>>>>)

        @POST("checkMobile")
        fun checkMobile(host: String, message: String, respose: NetService.Respose<ApiResponse<Any>>)
    }

    /**
     * Holds each answer as a status string paired with its data or error message; the blocking
     * queue hands answers to the test thread in arrival order.
     */
    private val answers = LinkedBlockingQueue<Pair<String, Any?>>()
    /**
     * Waits up to 10 seconds; on a timeout poll returns null, and the !! turns that into an
     * exception that fails the test.
     */
    private fun next() = answers.poll(10, TimeUnit.SECONDS)!!

    /** A Respose of T (its type argument is what Net parses into) that queues "success <code> <message>" with the data, or "error <code>". */
    private inline fun <reified T> respose() = object : NetService.Respose<T> {
        // The status carries only the code, so assertions compare the code and the message stays
        // in the second slot.
        override fun onError(code: Int, msg: String) { answers += "error $code" to msg }
        override fun onSuccess(code: Int, msg: String, data: Any?) { answers += "success $code $msg" to data }
    }

    @Test
    fun netSendsTheDeclaredRequestsAndParsesIntoTheResposeType() {
        val api = Net().create(StubApi::class.java)
        val host = app.server.url() + "wssx/v1"
        api.version(host, "", respose())
        val (status, data) = next()
        // With an empty msg the status keeps its trailing space, so "success 0 " is the exact
        // expected text.
        assertEquals("success 0 ", status)
        assertEquals("1.0.1", ((data as ApiResponse<*>).data as SysVersionEntity).version_name)
        // The server's state changes between two identical calls, so the second result must come
        // from a fresh request. The new value contains a space, parentheses and a percent sign,
        // and it has to come back through encoding and parsing unchanged.
        app.server.state.version["version_name"] = "9.8.8 (100% ready)"
        api.version(host, "", respose())
        assertEquals("9.8.8 (100% ready)", ((next().second as ApiResponse<*>).data as SysVersionEntity).version_name)

        api.versionText(host, "raw", respose())
        val (textStatus, body) = next()
        assertEquals("success 0 raw", textStatus)
        // The raw body is the JSON envelope itself, starting with a result field of 0.
        assertTrue((body as String).startsWith("{\"result\":0"))

        api.countryCodes(host, "", respose())
        assertEquals("86", ((next().second as ApiResponse<*>).data as List<*>).map { (it as Map<*, *>)["code"] }[0])

        // A POST whose message is a JSON body; the parsed data is a map with exists set to true.
        api.checkMobile(host, "{\"locale\":\"86\",\"mobile\":\"13800138000\"}", respose())
        assertEquals(mapOf("exists" to true), (next().second as ApiResponse<*>).data)

        // A path the server doesn't serve ends in onError with code -2 instead of onSuccess.
        api.versionText(app.server.url() + "nowhere", "", respose())
        assertEquals("error -2", next().first)
    }

    @Test
    fun mediaDurationIsShownAsText() {
        val url = "https://record.videoservice.example/1.mp4"
        // Registers a 65,000 ms duration for this URL with the shadow media player. That is 1
        // minute 5 seconds, shown as 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(65_000, 0))
        assertEquals("01:05", TKMediaUtil.getShowTime(context, url))
    }

    @Test
    fun aThrottledViewRunsOncePerInterval() {
        val view = View(context)
        var runs = 0
        // Three rapid clicks within one interval give exactly one run. After sleeping 1100 ms, the
        // next click is let through and runs once more.
        TKDoubleTapHelper.click(view, 1, Runnable { runs++ })
        repeat(3) { view.performClick() }
        awaitUntil("first run") { runs == 1 }
        Thread.sleep(1100)
        view.performClick()
        awaitUntil("second run") { runs == 2 }
    }

    @Test
    fun startClearsOnlyPastOrderEndTimes() {
        val records = MySPUtilsOrderRecord.getInstance()
        // One end time 1 s in the past and one 60 s ahead, so the start-up launch has one of each
        // to sort.
        records.saveEndTime("past", System.currentTimeMillis() - 1000)
        records.saveEndTime("future", System.currentTimeMillis() + 60_000)
        // Launching the start-up screen resets the past entry to -1 and keeps the future entry as
        // it was.
        app.launch(StartUpActivity::class.java)
        assertEquals(-1L, records.getEndTime("past"))
        assertTrue(records.getEndTime("future") > System.currentTimeMillis())
    }
}
