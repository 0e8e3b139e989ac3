/*
 * Tests the My tab of MainMenuActivity and the screens it opens, under Robolectric with AppRule's
 * stub server. myTab() waits until the main screen has stored the service phone and the membership
 * expiry and shows the user name, then switches to the My tab; tests set app.server.state before
 * calling it to choose what the screen loads. Picking an image is faked by picked(), which writes
 * a small PNG into the cache and answers the pending ACTION_PICK request with it. Results are
 * checked in the server's recorded state, in AppPrefsUtil and in the texts on screen.
 */
package com.velmeren.weisivideo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsLanguage
import com.velmeren.weisivideo.baselibrary.ui.activities.BuyMembershipCardActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.EditUserInfoActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.FeedbackActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MyOrderActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MyReplayActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.PersonalSettingsActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.VerificationCodeActivity
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** The My tab, editing user info, feedback, settings with the language switch and the verification code. */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    /**
     * A new rule per test, holding the stub server and the launch helpers.
     */
    @get:Rule
    val app = AppRule()
    /**
     * A getter, so each use fetches the application afresh.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun string(id: Int) = context.getString(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    /**
     * Only the newest toast is compared, so an older toast with the same text does not count.
     */
    private fun awaitToast(text: String) = awaitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The wait needs three things: the service phone saved, the stored expiry equal to the
     * server's, where no expiry counts as an empty string, and the user name on screen. Only then
     * is the My tab tapped.
     */
    private fun myTab(): MainMenuActivity {
        val main = app.launch(MainMenuActivity::class.java)
        awaitUntil("home and user info") {
            AppPrefsUtil.getServiceTel().isNotEmpty() && AppPrefsUtil.getVipExpire() == (app.server.state.memberExpire ?: "") &&
                main.text(R.id.mUserNameTv) == "张三"
        }
        main.findViewById<View>(R.id.mMainMenuMyLl).performClick()
        return main
    }

    /**
     * Must follow the tap that opened the picker. It writes an 8×8 PNG to the cache, takes the
     * next activity started for result, which must be ACTION_PICK, and delivers RESULT_OK with the
     * file's Uri as data.
     */
    private fun picked(activity: Activity, name: String) {
        val image = File(context.cacheDir, name).apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    }

    /**
     * Without a membership the tab shows the user name, service phone and the open-membership
     * texts. Tapping the service phone opens a choice dialog whose first row starts a dial intent
     * for the number; each other row opens its own screen.
     */
    @Test
    fun myTabShowsUserVipAndServicePhoneAndOpensEachScreen() {
        val main = myTab()
        assertEquals("张三", main.text(R.id.mUserNameTv))
        assertEquals("400-800-1234", main.text(R.id.mServicePhoneTv))
        assertEquals("开通享不限时、不限次直播", main.text(R.id.mVipValid))
        assertEquals("开通", main.text(R.id.mVipOpenBtn))

        main.findViewById<View>(R.id.mServicePhoneLl).performClick()
        // The first child of the dialog's item container is the row tapped here.
        val row = (ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.widget_select_item_container)).getChildAt(0)
        row.performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)

        // Each view id mapped to the activity its tap must start; nextStartedActivity removes the
        // intent it returns, so each loop pass sees only its own tap.
        val screens = mapOf(
            R.id.mUserInfoLl to EditUserInfoActivity::class.java, R.id.mOrderLl to MyOrderActivity::class.java,
            R.id.mPlaybackLl to MyReplayActivity::class.java, R.id.mFeedbackLl to FeedbackActivity::class.java,
            R.id.mSettingIv to PersonalSettingsActivity::class.java, R.id.mVipCardView to BuyMembershipCardActivity::class.java
        )
        for ((id, screen) in screens) {
            main.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    /**
     * A far-future expiry with a card name shows a valid card with that expiry, the name and the
     * VIP badge. A past expiry on a newly launched main screen shows the expired text, the renew
     * label and no badge.
     */
    @Test
    fun theVipCardFollowsTheStoredExpiry() {
        app.server.state.memberExpire = "2099-01-01 00:00:00"
        app.server.state.memberName = "季卡会员"
        val main = myTab()
        awaitUntil("valid card") { main.text(R.id.mVipValid) == "有效期至 2099-01-01 00:00:00" }
        assertEquals("季卡会员", main.text(R.id.mVipTitle))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mUserVipIv).visibility)

        // myTab() launches a new main screen, so the changed expiry is loaded again.
        app.server.state.memberExpire = "2020-01-01 00:00:00"
        val expired = myTab()
        awaitUntil("expired card") { expired.text(R.id.mVipValid) == "已过期" }
        assertEquals("续费", expired.text(R.id.mVipOpenBtn))
        assertEquals(View.GONE, expired.findViewById<View>(R.id.mUserVipIv).visibility)
    }

    /**
     * On sw720dp-land the same first row shows a toast with the number instead of dialling.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    fun theServicePhoneIsNotDialledOnAPad() {
        val main = myTab()
        main.findViewById<View>(R.id.mServicePhoneLl).performClick()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.widget_select_item_container).getChildAt(0).performClick()
        assertEquals("请使用手机拨打400-800-1234, 联系客服", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A blank name is refused with a toast. A picked avatar is uploaded under the server's files
     * path, and saving finishes the screen and updates the server's user, the prefs and the name
     * on the Home tab.
     */
    @Test
    fun editUserInfoUploadsTheAvatarAndSavesTheName() {
        val main = myTab()
        main.findViewById<View>(R.id.mUserInfoLl).performClick()
        val edit = app.next(main, EditUserInfoActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.mEditNameEt)
        assertEquals("张三", name.text.toString())
        name.setText(" ")
        edit.findViewById<View>(R.id.mEditSaveBtn).performClick()
        assertEquals(string(R.string.screen_nickname_empty), ShadowToast.getTextOfLatestToast())

        edit.findViewById<View>(R.id.mEditAvatarIv).performClick()
        picked(edit, "avatar.png")
        name.setText("张小三")
        // Save is tapped only once the private avatarUrl field, read by reflection, is filled,
        // which means the upload has returned; ReflectionHelpers throws if no such field exists.
        awaitUntil("avatar uploaded") { ReflectionHelpers.getField<String>(edit, "avatarUrl").isNotEmpty() }
        edit.findViewById<View>(R.id.mEditSaveBtn).performClick()
        awaitUntil("saved") { edit.isFinishing }
        val avatar = app.server.state.user["avatar"] as String
        // The uploaded avatar's address lies under the stub server's files/ path.
        assertTrue(avatar.startsWith(app.server.url() + "files/"))
        assertEquals("张小三", app.server.state.user["username"])
        assertEquals("张小三", AppPrefsUtil.getUserName())
        assertEquals(avatar, AppPrefsUtil.getRemoteHeaderUrl())
        // Going back to Home must show the new name without a reload from the server.
        main.findViewById<View>(R.id.mMainMenuHomeLl).performClick()
        assertEquals("张小三", main.text(R.id.mUserNameTv))
    }

    /**
     * An empty submit shows a toast and sends nothing. With one picked image the counter shows 1
     * of 3, and the sent suggestion carries its tag, content and an images value with the uploaded
     * file's address; a text-only submit sends images as the string [].
     */
    @Test
    fun feedbackNeedsTextAndSendsItsImages() {
        val feedback = app.launch(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.mFeedbackSubmitBtn).performClick()
        assertEquals(string(R.string.screen_feedback_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(app.server.state.suggestions.isEmpty())

        feedback.findViewById<View>(R.id.mFeedbackAddImageTv).performClick()
        picked(feedback, "shot.png")
        assertEquals(context.getString(R.string.screen_feedback_image_count, 1, 3), feedback.text(R.id.mFeedbackImageCountTv))
        feedback.findViewById<EditText>(R.id.mFeedbackContentEt).setText("回放加载慢")
        feedback.findViewById<View>(R.id.mFeedbackSubmitBtn).performClick()
        awaitUntil("sent") { feedback.isFinishing }
        assertEquals(string(R.string.screen_feedback_success), ShadowToast.getTextOfLatestToast())
        val sent = app.server.state.suggestions.single()
        assertEquals("wssx", sent["tag"])
        assertEquals("回放加载慢", sent["content"])
        assertTrue((sent["images"] as String).contains(app.server.url() + "files/"))

        val textOnly = app.launch(FeedbackActivity::class.java)
        textOnly.findViewById<EditText>(R.id.mFeedbackContentEt).setText("只有文字")
        textOnly.findViewById<View>(R.id.mFeedbackSubmitBtn).performClick()
        awaitUntil("sent without images") { app.server.state.suggestions.size == 2 }
        // Without images the field is the literal string [], not a missing value.
        assertEquals("[]", app.server.state.suggestions[1]["images"])
    }

    /**
     * Lists four language rows with follow-system selected. English stores en and US and restarts
     * StartUpActivity on a cleared task; a newly launched settings screen has an English title
     * with English selected, and picking follow-system again clears both stored values.
     */
    @Test
    fun settingsSwitchTheLanguageAndFollowTheSystemAgain() {
        val settings = app.launch(PersonalSettingsActivity::class.java)
        val rows = settings.findViewById<LinearLayout>(R.id.mLanguageContainerLl)
        assertEquals(listOf("跟随系统", "简体中文", "English", "繁體中文"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        assertTrue(rows.getChildAt(0).isSelected)
        rows.getChildAt(2).performClick()
        assertEquals("en", MySPUtilsLanguage.getInstance().localeLanguage)
        assertEquals("US", MySPUtilsLanguage.getInstance().localeCountry)
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(StartUpActivity::class.java.name, restart.component!!.className)
        // The clear-task flag is tested as one bit of the intent's flags.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // A newly launched settings screen picks up the stored locale, so its title is in English.
        val english = app.launch(PersonalSettingsActivity::class.java)
        assertEquals("Settings", english.text(R.id.mSettingsTitleTv))
        val englishRows = english.findViewById<LinearLayout>(R.id.mLanguageContainerLl)
        assertTrue(englishRows.getChildAt(2).isSelected)
        englishRows.getChildAt(0).performClick()
        assertEquals("", MySPUtilsLanguage.getInstance().localeLanguage)
        assertEquals("", MySPUtilsLanguage.getInstance().localeCountry)

        english.findViewById<View>(R.id.mVerificationCodeEntryTv).performClick()
        assertEquals(VerificationCodeActivity::class.java.name, shadowOf(english).nextStartedActivity.component!!.className)
    }

    /**
     * With no number, neither button sends anything. A 10-digit number fails the local format
     * check; the server tells registered from unregistered numbers; a sent code starts a countdown
     * that disables the button until 60 seconds later; choosing +1 sends with that country code.
     */
    @Test
    fun verificationCodeChecksTheMobileAndCountsDown() {
        val verify = app.launch(VerificationCodeActivity::class.java)
        val mobile = verify.findViewById<EditText>(R.id.mMobileEt)
        val result = { verify.text(R.id.mCheckResultTv) }
        val check = verify.findViewById<View>(R.id.mCheckMobileBtn)
        val sms = verify.findViewById<TextView>(R.id.mSmsBtn)
        check.performClick()
        sms.performClick()
        assertTrue(app.server.state.smsCodes.isEmpty())

        // Ten digits fail the local pattern, so the result shows at once without a wait.
        mobile.setText("1380013800")
        check.performClick()
        assertEquals(string(R.string.phone_regex_error), result())
        mobile.setText("13800138000")
        check.performClick()
        awaitUntil("registered") { result() == string(R.string.screen_mobile_registered) }
        mobile.setText("13900000000")
        check.performClick()
        awaitUntil("not registered") { result() == string(R.string.screen_mobile_unregistered) }

        sms.performClick()
        awaitToast(string(R.string.screen_code_sent))
        // Codes are keyed by the country code followed by the number: 86 and 13900000000 give
        // 8613900000000.
        assertTrue(app.server.state.smsCodes.containsKey("8613900000000"))
        // Two virtual seconds in, the label is a two-digit count starting with 5 followed by s,
        // such as 58s, and the button is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(sms.text.matches(Regex("5\\ds")) && !sms.isEnabled)
        // Sixty more seconds end the countdown, bringing back the get-code label and enabling the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(string(R.string.screen_get_code), sms.text.toString())
        assertTrue(sms.isEnabled)

        verify.findViewById<View>(R.id.mCountryCodeTv).performClick()
        // single() fails unless exactly one row carries the +1 label.
        val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.widget_select_item_container)
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { (it as? TextView)?.text == "+1  美国" }.performClick()
        assertEquals("+1", verify.text(R.id.mCountryCodeTv))
        mobile.setText("2025550100")
        sms.performClick()
        // With +1 chosen the key is 1 followed by 2025550100, giving 12025550100.
        awaitUntil("sent abroad") { app.server.state.smsCodes.containsKey("12025550100") }
        assertFalse(app.server.state.smsCodes.isEmpty())
    }
}
