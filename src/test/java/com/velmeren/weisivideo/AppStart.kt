package com.velmeren.weisivideo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): starts the backend replacement, launches the app from MyApplication and
 * StartUpActivity, lets the main screen load from the server and prints the texts it shows.
 * Not part of the default test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val app = AppRule()

    @Test
    fun run() {
        val main = app.next(app.launch(StartUpActivity::class.java), MainMenuActivity::class.java)
        awaitUntil("the main screen") { (main.findViewById<View>(R.id.mRoomIdCopyTv) as TextView).text.isNotEmpty() }
        println("==== ${main.javaClass.simpleName} (server ${app.server.url()}) ====")
        printTexts(main.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
