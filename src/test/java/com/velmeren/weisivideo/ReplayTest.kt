/*
 * Tests the replay screens against the local server. The participated-rooms tab pages through
 * rooms and opens a room's recordings, and the own-room tab lists recordings for the saved serial.
 * Tapping a recording hands its room to TKSdkApi playback. Lists load in pages of 10: a pull up
 * loads the next page, the no-more-data flag is set once every row is shown, and a pull down
 * reloads from page 1. Further tests cover a failed load-more, a recreated screen, and empty or
 * unknown rooms.
 */
package com.velmeren.weisivideo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velmeren.corelibrary.TKSdkApi
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.MyReplayActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.TechnicalSeminarActivity
import com.velmeren.weisivideo.baselibrary.ui.fragment.MyReplayFragment
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Replays: the rooms I took part in and their recordings, and my own room's recordings. */
@RunWith(RobolectricTestRunner::class)
class ReplayTest {
    @get:Rule
    val app = AppRule()

    /**
     * Reads a TextView's text by id from any view, whether a list row or a window's decor view.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun replayTab(activity: MyReplayActivity, index: Int): View {
        // The tab fragments may not exist right after launch, so this waits until one exists at
        // this index.
        awaitUntil("tab $index") { activity.supportFragmentManager.fragments.filterIsInstance<MyReplayFragment>().size > index }
        // requireView throws if the fragment has no view yet.
        return activity.supportFragmentManager.fragments.filterIsInstance<MyReplayFragment>()[index].requireView()
    }

    private fun seminar(serial: String, name: String) =
        app.launch(TechnicalSeminarActivity::class.java, Intent().putExtra("serial", serial).putExtra("name", name))

    @Test
    fun participatedRoomsLeadToRecordingsThatPlay() {
        val activity = app.launch(MyReplayActivity::class.java)
        val tab = replayTab(activity, 0)
        val rooms = tab.findViewById<RecyclerView>(R.id.rv_replay)
        val refresh = tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The server holds 12 participated rooms: 10 on page 1, then 2 more on page 2.
        awaitUntil("rooms page 1") { rooms.adapter!!.itemCount == 10 }
        refresh.pullUp()
        awaitUntil("rooms page 2") { rooms.adapter!!.itemCount == 12 }
        // A third pull finds nothing past row 12, so the layout reports no more data.
        refresh.pullUp()
        assertTrue(refresh.noMoreData)
        val first = rooms.rows()[0]
        assertEquals("公开课第1期", first.text(R.id.tv_name))
        assertEquals("房主：王五", first.text(R.id.tv_homeowner))

        first.performClick()
        val seminar = app.next(activity, TechnicalSeminarActivity::class.java)
        // The seminar title comes from the tapped room's name.
        assertEquals("公开课第1期", seminar.window.decorView.text(R.id.tv_title))
        val records = seminar.findViewById<RecyclerView>(R.id.rv_technicalseminar)
        val pull = seminar.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        awaitUntil("recordings page 1") { records.adapter!!.itemCount == 10 }
        pull.pullUp()
        // Page 2 must be requested for the same serial that was tapped, giving 12 recordings in
        // total.
        awaitUntil("recordings page 2 of the tapped room") { records.adapter!!.itemCount == 12 }
        pull.pullUp()
        assertTrue(pull.noMoreData)
        // A pull down starts again from page 1, so the list drops back from 12 rows to 10.
        pull.pullDown()
        awaitUntil("refreshed from page 1") { records.adapter!!.itemCount == 10 }

        // The second row plays recording 2 of that room. Its room id, name, title and m3u8 URL are
        // all passed to the SDK.
        records.rows()[1].performClick()
        val played = TKSdkApi.getLastPlayBackRoom()
        assertEquals("200300401", played.roomId)
        assertEquals("公开课第1期 录制2", played.name)
        assertEquals("第2次录制", played.title)
        assertEquals("https://record.videoservice.example/200300401/2.m3u8", played.url)
    }

    @Test
    fun myRoomRecordingsPlay() {
        // The own-room tab takes its serial from the saved preference.
        AppPrefsUtil.saveRoomSerial(app.server.state.ownSerial)
        val activity = app.launch(MyReplayActivity::class.java)
        val records = replayTab(activity, 1).findViewById<RecyclerView>(R.id.rv_replay)
        // The server's own room holds 3 recordings.
        awaitUntil("own recordings") { records.adapter!!.itemCount == 3 }
        assertEquals("张三的直播间 录制1", records.rows()[0].text(R.id.tv_time))
        records.rows()[0].performClick()
        assertEquals(app.server.state.ownSerial, TKSdkApi.getLastPlayBackRoom().roomId)
    }

    @Test
    fun aFailedLoadMoreKeepsTheRowsAndAsksForTheSamePageAgain() {
        val own = app.server.state.rooms[app.server.state.ownSerial]!!
        // Copying the other room's 12 recordings gives the own room 15. Both tabs then have a
        // second page: 12 rooms in tab 0 and 15 recordings in tab 1.
        own.records.addAll(app.server.state.rooms["200300401"]!!.records)
        AppPrefsUtil.saveRoomSerial(own.serial)
        val activity = app.launch(MyReplayActivity::class.java)
        for ((index, total) in listOf(0 to 12, 1 to 15)) {
            val tab = replayTab(activity, index)
            val list = tab.findViewById<RecyclerView>(R.id.rv_replay)
            val refresh = tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            awaitUntil("page 1 of tab $index") { list.adapter!!.itemCount == 10 }
            // A load-more attempted while offline leaves the list visible and the no-data view
            // hidden. The next online pull still fetches page 2, so the failed page was not
            // counted as loaded.
            offline { refresh.pullUp() }
            assertEquals(View.VISIBLE, list.visibility)
            assertEquals(View.GONE, tab.findViewById<View>(R.id.cl_nodata).visibility)
            refresh.pullUp()
            awaitUntil("page 2 of tab $index") { list.adapter!!.itemCount == total }
        }
    }

    @Test
    fun aRecreatedScreenShowsTheSameLists() {
        AppPrefsUtil.saveRoomSerial(app.server.state.ownSerial)
        // The screen is launched and then recreated; the assertions run against the new instance's
        // fragments.
        val activity = app.recreate(app.launch(MyReplayActivity::class.java))
        val rooms = replayTab(activity, 0).findViewById<RecyclerView>(R.id.rv_replay)
        awaitUntil("participated rooms") { rooms.adapter!!.itemCount == 10 }
        assertEquals("公开课第1期", rooms.rows()[0].text(R.id.tv_name))
    }

    @Test
    fun aRoomWithoutRecordingsShowsNoDataAndAFailureShowsTheServerMessage() {
        // Room 200300404 has no recordings, so its no-data view shows. The unknown serial 999 gets
        // the server's message as a toast, and its list stays hidden.
        val empty = seminar("200300404", "公开课第4期")
        awaitUntil("no data") { empty.findViewById<View>(R.id.cl_nodata).visibility == View.VISIBLE }
        val unknown = seminar("999", "不存在")
        awaitUntil("failure") { ShadowToast.getTextOfLatestToast() == "房间不存在" }
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.rv_technicalseminar).visibility)
    }
}
