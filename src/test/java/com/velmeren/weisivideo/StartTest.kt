package com.velmeren.weisivideo

import android.widget.TextView
import com.velmeren.stubserver.BackendServer
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import com.velmeren.weisivideo.baselibrary.ui.fragment.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun startLeadsToMainMenuShowingHome() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val start = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainMenuActivity::class.java.name, next.component!!.className)
        assertTrue(start.isFinishing)

        val main = Robolectric.buildActivity(MainMenuActivity::class.java, next).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        assertTrue(home.isVisible)
        awaitUntil("home info") { home.requireView().findViewById<TextView>(R.id.mRoomIdCopyTv).text == server.state.ownSerial }
        assertTrue(main.findViewById<android.view.View>(R.id.mMainMenuHomeLl).isSelected)
    }
}
