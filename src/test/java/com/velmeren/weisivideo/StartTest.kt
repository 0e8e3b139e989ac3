package com.velmeren.weisivideo

import android.view.View
import android.widget.TextView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import com.velmeren.weisivideo.baselibrary.ui.fragment.HomeFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
        awaitUntil("home info") { home.requireView().findViewById<TextView>(R.id.mRoomIdCopyTv).text == app.server.state.ownSerial }
    }
}
