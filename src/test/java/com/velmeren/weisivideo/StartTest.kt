/*
 * Robolectric tests of start-up against the in-memory backend that AppRule starts for each test.
 * StartUpActivity must finish and hand over to MainMenuActivity, whose single HomeFragment shows
 * the backend's room serial. A version_code on the backend above the app's brings up an update
 * dialog, and its confirm button opens download_url.
 */
package com.velmeren.weisivideo

import android.view.View
import android.widget.TextView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import com.velmeren.weisivideo.baselibrary.ui.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun startLeadsToMainMenuShowingHome() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val start = app.launch(StartUpActivity::class.java)
        assertTrue(start.isFinishing)
        val main = app.next(start, MainMenuActivity::class.java)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        assertTrue(home.isVisible && main.findViewById<View>(R.id.mMainMenuHomeLl).isSelected)
        // The serial arrives in the backend's homepage reply, so the text is polled until it
        // matches ownSerial.
        awaitUntil("home info") { home.requireView().findViewById<TextView>(R.id.mRoomIdCopyTv).text == app.server.state.ownSerial }
    }

    @Test
    fun aNewerVersionOnTheServerPromptsAnUpdate() {
        // The seeded version_code is 2, so 3 counts as newer.
        app.server.state.version["version_code"] = 3
        app.server.state.version["version_name"] = "1.1.0"
        val main = app.launch(MainMenuActivity::class.java)
        awaitUntil("update prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 1.1.0", dialog.findViewById<TextView>(R.id.widget_choice_title).text.toString())
        dialog.findViewById<View>(R.id.widget_choice_confirm).performClick()
        // Confirming starts an activity whose data is the backend's download_url.
        assertEquals(app.server.state.version["download_url"], shadowOf(main).nextStartedActivity.dataString)
    }
}
