package com.velmeren.weisivideo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the backend replacement, launches the app from MyApplication and
 * StartUpActivity, lets the main screen load from the server and prints the texts it shows.
 * Not part of the default test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        val server = startBackend()
        try {
            val start = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
            val main = Robolectric.buildActivity(MainMenuActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
            awaitUntil("the main screen") { (main.findViewById<View>(R.id.mRoomIdCopyTv) as TextView).text.isNotEmpty() }
            println("==== ${main.javaClass.simpleName} (server ${server.url()}) ====")
            printTexts(main.window.decorView)
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
