/*
 * Drives the Home tab of MainMenuActivity under Robolectric against the stub backend that AppRule
 * starts, and checks what the tab shows and what each tap leads to. Most tests begin with home(),
 * which launches the activity, waits until the server's room and user have reached the screen, and
 * returns the activity with its single HomeFragment. Tests then change app.server.state directly,
 * or post the refresh event on the default EventBus so the fragment reloads, and use awaitUntil
 * for the asynchronous result. Room joins are checked through TKSdkApi.getLastJoinRoom, and the
 * screen opened next through the shadow activity's next started intent.
 */
package com.velmeren.weisivideo

import android.Manifest
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velmeren.corelibrary.TKSdkApi
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.BuyMembershipCardActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.FixRoomNameActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.JoinRoomActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.dialog.PadFixRoomNameDialog
import com.velmeren.weisivideo.baselibrary.ui.dialog.PadJoinRoomDialog
import com.velmeren.weisivideo.baselibrary.ui.dialog.WebJoinRoomDialog
import com.velmeren.weisivideo.baselibrary.ui.fragment.HomeFragment
import com.velmeren.weisivideo.baselibrary.ui.fragment.MyFragment
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The jobs of the Home tab (HomeFragment in MainMenuActivity), phone and pad forms. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * JUnit builds a new instance of the class for every test, so each test gets its own rule; the
     * rule supplies launch, next, recreate and the stub server whose state the tests read and
     * change.
     */
    @get:Rule
    val app = AppRule()
    /**
     * A getter rather than a stored value, so it reads the server state again on each use and sees
     * any change a test made earlier.
     */
    private val own get() = app.server.state.ownSerial

    /**
     * Runs before every test so that the room flows start with the camera and record-audio
     * permissions already granted to the application.
     */
    @Before
    fun grantRoomPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Both texts load asynchronously, so the wait must see the server's room number and user name
     * on screen before the fragment is handed out; single() fails if the fragment manager holds no
     * HomeFragment or more than one.
     */
    private fun home(): Pair<MainMenuActivity, HomeFragment> {
        val main = app.launch(MainMenuActivity::class.java)
        awaitUntil("home info") { main.text(R.id.mRoomIdCopyTv) == own && main.text(R.id.mUserNameTv) == "张三" }
        return main to main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /**
     * findViewById gives null for an id not under this view, and reading text then throws, so a
     * wrong id fails loudly instead of comparing an empty string.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainMenuActivity.text(id: Int) = window.decorView.text(id)
    /**
     * Only the newest toast counts, so an earlier toast with the same text cannot satisfy a later
     * wait.
     */
    private fun awaitToast(text: String) = awaitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Sets the expiry the stub server will report, where null means no membership, then posts the
     * refresh event; the callers then wait for the Home tab to show the new state.
     */
    private fun refreshVip(expire: String?) {
        app.server.state.memberExpire = expire
        org.greenrobot.eventbus.EventBus.getDefault().post(com.velmeren.weisivideo.baselibrary.entity.MessageEvent("event_refresh_vip_info"))
    }

    /**
     * Covers the three membership states: none, a far-future expiry and a past one. Joining stays
     * allowed in the first two; only the expired one turns isJoinRoomValid off, and there the
     * renew button starts the membership purchase screen.
     */
    @Test
    fun homeShowsTheRoomAndTheMembershipInItsThreeForms() {
        val (main, fragment) = home()
        assertEquals("张三的直播间", main.text(R.id.mRoomNameTv))
        assertEquals("未开通会员", main.text(R.id.mHomeVipTv))
        assertEquals("免费试用", main.text(R.id.mFreeUseBtn))
        assertTrue(fragment.isJoinRoomValid)

        refreshVip("2099-01-01 00:00:00")
        awaitUntil("valid membership") { main.text(R.id.mHomeVipTv) == "2099-01-01 00:00:00到期" }
        // With a valid membership there is nothing to renew, so the renew button is gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.mHomeVipRenew).visibility)
        assertTrue(fragment.isJoinRoomValid)

        refreshVip("2020-01-01 00:00:00")
        awaitUntil("expired membership") { main.text(R.id.mHomeVipTv) == "已过期" }
        assertFalse(fragment.isJoinRoomValid)
        // performClick runs synchronously, so the purchase intent can be read right after the tap.
        main.findViewById<View>(R.id.mHomeVipRenew).performClick()
        assertEquals(BuyMembershipCardActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * The copy icon must put exactly the room number as the first item of the system clipboard.
     */
    @Test
    fun copyRoomNumber() {
        val (main, _) = home()
        main.findViewById<View>(R.id.mCopyIv).performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(own, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /**
     * The start button enters the user's own room as host, with role 0, the stored user name and
     * the room password. A second tap within a second is ignored, and once the membership has
     * expired the tap shows a choice dialog whose confirm leads to purchase.
     */
    @Test
    fun enterOwnRoomAsHostOncePerSecond() {
        val (main, fragment) = home()
        val button = main.findViewById<View>(R.id.mFreeUseBtn)
        Thread.sleep(1000) // taps are throttled app-wide (TKDoubleTapHelper), also across tests
        button.performClick()
        awaitUntil("joined own room") { TKSdkApi.getLastJoinRoom()?.roomId == own }
        val joined = TKSdkApi.getLastJoinRoom()
        assertEquals(0, joined.userRole)
        assertEquals("张三", joined.nickName)
        assertEquals("123456", joined.pwd)

        // This tap comes right after the join, inside the throttle window.
        button.performClick()
        Thread.sleep(300)
        // Draining the main looper lets any posted work run, so the unchanged last join proves the
        // tap was dropped, not just delayed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // assertSame compares identity: the same join object means no new join was recorded.
        assertSame(joined, TKSdkApi.getLastJoinRoom())
        // After a full second has passed, a tap joins again, seen as a different object.
        Thread.sleep(1000)
        button.performClick()
        awaitUntil("joined again") { TKSdkApi.getLastJoinRoom() !== joined }

        // An expired membership makes the same button show a dialog instead of joining.
        refreshVip("2020-01-01 00:00:00")
        awaitUntil("expired") { !fragment.isJoinRoomValid }
        Thread.sleep(1000)
        button.performClick()
        // The confirm view of the latest dialog is tapped directly, without waiting for the dialog
        // to be drawn.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.widget_choice_confirm).performClick()
        assertEquals(BuyMembershipCardActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * An empty room serial on the server turns the start tap into a toast instead of a join.
     */
    @Test
    fun enterOwnRoomWithoutASerialShowsItsToast() {
        // The serial is cleared before launch so the very first load already sees it; the wait
        // below is on the button label because the room number text is now empty.
        app.server.state.rooms[own]!!.serial = ""
        val main = app.launch(MainMenuActivity::class.java)
        awaitUntil("home info") { main.text(R.id.mFreeUseBtn) == "免费试用" }
        Thread.sleep(1000)
        main.findViewById<View>(R.id.mFreeUseBtn).performClick()
        awaitToast("没有获取到房间号")
    }

    /**
     * callBack turns join result codes into toasts: 4007 has its own message, 801 and 100 both
     * show the waiting-for-network text, and 9999 on JoinRoomActivity shows the contact-customer
     * text formatted with the code.
     */
    @Test
    fun joinResultCodesShowTheirMessages() {
        val (_, fragment) = home()
        // These messages come from the core library's resources, resolved against the application.
        val core = { id: Int -> RuntimeEnvironment.getApplication().getString(id) }
        fragment.callBack(4007)
        assertEquals(core(com.velmeren.corelibrary.R.string.checkmeeting_error_4007), ShadowToast.getTextOfLatestToast())
        fragment.callBack(801)
        assertEquals(core(com.velmeren.corelibrary.R.string.WaitingForNetwork), ShadowToast.getTextOfLatestToast())
        fragment.callBack(100)
        assertEquals(core(com.velmeren.corelibrary.R.string.WaitingForNetwork), ShadowToast.getTextOfLatestToast())
        val activity = app.launch(JoinRoomActivity::class.java)
        activity.callBack(9999)
        assertEquals(RuntimeEnvironment.getApplication().getString(com.velmeren.corelibrary.R.string.please_contact_customer, 9999),
            ShadowToast.getTextOfLatestToast())
    }

    /**
     * The phone form is JoinRoomActivity, launched directly after the user name and own serial are
     * saved to prefs. The join button needs a room number and a nickname that is not blank; the
     * own number gives a toast, and another number joins as role 2 with the typed nickname.
     */
    @Test
    fun joinAnotherRoomOnAPhone() {
        AppPrefsUtil.saveUserName("张三")
        AppPrefsUtil.saveRoomSerial(own)
        val activity = app.launch(JoinRoomActivity::class.java)
        val button = activity.findViewById<TKCustomColorButton>(R.id.mJoinRoomBtn)
        val roomId = activity.findViewById<EditText>(R.id.mRoomIdEt)
        val nickname = activity.findViewById<EditText>(R.id.mNicknameEt)
        assertFalse(button.isEnabled)
        roomId.setText(own)
        assertTrue(button.isEnabled)
        // A nickname of spaces only counts as empty and turns the button off again.
        nickname.setText("  ")
        assertFalse(button.isEnabled)
        nickname.setText("访客")
        button.performClick()
        // An own room number passes the button check but is refused at the tap.
        awaitToast("不能加入自己的房间")

        roomId.setText("200300401")
        button.performClick()
        awaitUntil("joined") { TKSdkApi.getLastJoinRoom()?.roomId == "200300401" }
        assertEquals(2, TKSdkApi.getLastJoinRoom().userRole)
        assertEquals("访客", TKSdkApi.getLastJoinRoom().nickName)
    }

    /**
     * The sw720dp-land qualifier gives a tablet-sized landscape configuration, where the Home tab
     * opens PadJoinRoomDialog instead of a screen. Its nickname is prefilled with the user name,
     * and the own-room toast and role 2 join behave as on the phone.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    fun joinAnotherRoomOnAPad() {
        val (main, _) = home()
        main.findViewById<View>(R.id.mJoinRoomLl).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PadJoinRoomDialog
        assertEquals("张三", dialog.findViewById<EditText>(R.id.mNicknameEt).text.toString())
        assertFalse(dialog.findViewById<View>(R.id.mJoinRoomBtn).isEnabled)
        dialog.findViewById<EditText>(R.id.mRoomIdEt).setText(own)
        dialog.findViewById<View>(R.id.mJoinRoomBtn).performClick()
        awaitToast("不能加入自己的房间")
        dialog.findViewById<EditText>(R.id.mRoomIdEt).setText("200300402")
        dialog.findViewById<View>(R.id.mJoinRoomBtn).performClick()
        awaitUntil("joined") { TKSdkApi.getLastJoinRoom()?.roomId == "200300402" }
        assertEquals(2, TKSdkApi.getLastJoinRoom().userRole)
    }

    /**
     * The web-join dialog loads and shows the room's web address and password and can copy the
     * address. A second main screen whose room was removed from the server gets a failing request,
     * which closes the dialog and turns joining off.
     */
    @Test
    fun webJoinInfoShowsUrlAndPasswordAndFailureTurnsJoiningOff() {
        val (main, _) = home()
        main.findViewById<View>(R.id.mWebJoinRoomBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as WebJoinRoomDialog
        // The expected address is the stub server's base URL, then the enterRoom path, then the
        // room number; for room 123 it would end in wssx/enterRoom/123.
        val url = app.server.url() + "wssx/enterRoom/" + own
        awaitUntil("web join info") { dialog.window!!.decorView.text(R.id.mWebUrlTv) == url }
        assertEquals("密码：123456", dialog.window!!.decorView.text(R.id.mWebPwdTv))
        dialog.findViewById<View>(R.id.mCopyUrlBtn).performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A fresh main screen is launched so its fragment starts with joining allowed and the
        // change can be seen.
        val (other, fragment) = home()
        app.server.state.rooms.remove(own)
        other.findViewById<View>(R.id.mWebJoinRoomBtn).performClick()
        // The dialog is taken right after the tap, before the failure closes it.
        val failing: Dialog = ShadowDialog.getLatestDialog()
        awaitUntil("web join failure") { !fragment.isJoinRoomValid }
        assertFalse(failing.isShowing)
    }

    /**
     * On a phone the rename opens FixRoomNameActivity prefilled with the current name. The button
     * stays off for the unchanged name and for an empty one; saving finishes the screen and
     * updates the server, the prefs and the Home tab.
     */
    @Test
    fun renameRoomOnAPhone() {
        val (main, _) = home()
        main.findViewById<View>(R.id.mRoomNameLl).performClick()
        val rename = app.next(main, FixRoomNameActivity::class.java)
        val button = rename.findViewById<TKCustomColorButton>(R.id.mJoinRoomBtn)
        val name = rename.findViewById<EditText>(R.id.mRoomNameEt)
        assertEquals("张三的直播间", name.text.toString())
        name.setText("张三的直播间")
        assertFalse(button.isEnabled)
        name.setText("")
        assertFalse(button.isEnabled)
        name.setText("周五分享会")
        assertTrue(button.isEnabled)
        button.performClick()
        // The screen finishing is the sign that the save request has returned.
        awaitUntil("renamed") { rename.isFinishing }
        assertEquals("周五分享会", app.server.state.rooms[own]!!.name)
        assertEquals("周五分享会", AppPrefsUtil.getRoomName())
        assertEquals("周五分享会", main.text(R.id.mRoomNameTv))
    }

    /**
     * On a pad the rename is PadFixRoomNameDialog; its button starts off because the name is
     * unchanged, and a successful save closes the dialog and updates the server and the Home tab.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    fun renameRoomOnAPad() {
        val (main, _) = home()
        main.findViewById<View>(R.id.mRoomNameLl).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PadFixRoomNameDialog
        val button = dialog.findViewById<TKCustomColorButton>(R.id.mJoinRoomBtn)
        assertFalse(button.isEnabled)
        dialog.findViewById<EditText>(R.id.mRoomNameEt).setText("平板上的新名字")
        assertTrue(button.isEnabled)
        button.performClick()
        awaitUntil("renamed") { !dialog.isShowing }
        assertEquals("平板上的新名字", app.server.state.rooms[own]!!.name)
        assertEquals("平板上的新名字", main.text(R.id.mRoomNameTv))
    }

    /**
     * Tapping the My and Home tabs swaps which fragment is visible and which tab is selected. The
     * first back press keeps the activity; the second finishes it.
     */
    @Test
    fun tabsSwitchBackToHomeAndBackTwiceExits() {
        val (main, fragment) = home()
        val my = { main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single() }
        main.findViewById<View>(R.id.mMainMenuMyLl).performClick()
        assertTrue(my().isVisible && !fragment.isVisible && main.findViewById<View>(R.id.mMainMenuMyLl).isSelected)
        main.findViewById<View>(R.id.mMainMenuHomeLl).performClick()
        assertTrue(fragment.isVisible && !my().isVisible && main.findViewById<View>(R.id.mMainMenuHomeLl).isSelected)

        // The same down event is sent twice, back to back with no time passing between them.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }
}
