/*
 * Drives the network layer through real screens. The main menu loads home info and keeps the token
 * it was issued, and the join screen shows each kind of failure as a toast. The tests change the
 * server's state, the server property, the server's lifetime and the shadow connectivity in turn.
 * Each step waits for the visible result on screen rather than for the request.
 */
package com.velmeren.weisivideo

import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.TextView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser
import com.velmeren.weisivideo.baselibrary.ui.activities.JoinRoomActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The network layer end to end: RetrofitServiceManager + BaseSubscriber against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule
    val app = AppRule()

    /**
     * Expected toast texts come from the same string resources the app uses, so they match
     * whatever those resources hold.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Asks to join [roomId] from JoinRoomActivity and waits for the toast the answer shows. */
    private fun joinAndAwaitToast(roomId: String, toast: String) {
        val activity = app.launch(JoinRoomActivity::class.java)
        activity.findViewById<EditText>(R.id.mRoomIdEt).setText(roomId)
        activity.findViewById<EditText>(R.id.mNicknameEt).setText("访客")
        activity.findViewById<TKCustomColorButton>(R.id.mJoinRoomBtn).performClick()
        // The answer arrives asynchronously, so this polls the latest toast until it matches.
        awaitUntil("toast $toast") { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun homeInfoArrivesAndTheIssuedTokenIsSentBack() {
        val main = app.launch(MainMenuActivity::class.java)
        val roomName = { main.findViewById<TextView>(R.id.mRoomNameTv).text.toString() }
        // The server's initial room name shows once home info has loaded.
        awaitUntil("home info") { roomName() == "张三的直播间" }
        val token = MySPUtilsUser.getInstance().userToken
        assertTrue(token.isNotBlank())

        // Renaming the room on the server and then posting the refresh event must reload home
        // info. The stored token must stay the same across the reload.
        app.server.state.rooms[app.server.state.ownSerial]!!.name = "新的名字"
        EventBus.getDefault().post(MessageEvent("event_refresh_vip_info"))
        awaitUntil("home info reloaded") { roomName() == "新的名字" }
        assertEquals(token, MySPUtilsUser.getInstance().userToken)
    }

    @Test
    fun aTokenTheServerNeverIssuedIsCleared() {
        // A token the server never issued makes the join fail with the token-error toast, and the
        // stored token is reset to an empty string.
        MySPUtilsUser.getInstance().saveUserToken("forged")
        joinAndAwaitToast(app.server.state.ownSerial, string(R.string.token_is_error))
        assertEquals("", MySPUtilsUser.getInstance().userToken)
    }

    @Test
    fun failuresReachTheScreenWithTheirMessages() {
        // A server-side error message is shown exactly as the server sent it.
        joinAndAwaitToast("999", "房间不存在")

        // The property stays set for the remaining steps, which run against a path the server
        // doesn't serve.
        System.setProperty("weisivideo.server", app.server.url() + "gone/")
        joinAndAwaitToast("999", string(R.string.prompt_requestfailed))

        app.server.stop()
        // After the server stops, the busy-network text is shown with the code 1002 appended
        // directly, with no separator.
        joinAndAwaitToast("999", string(R.string.prompt_busynetwork) + 1002)

        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the no-network text is shown.
        shadowOf(cm).setActiveNetworkInfo(null)
        joinAndAwaitToast("999", string(R.string.error_nonetwork))
    }
}
