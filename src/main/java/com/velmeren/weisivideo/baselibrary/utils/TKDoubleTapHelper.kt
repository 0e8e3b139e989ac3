/*
 * Guards against repeated taps in two ways. The click overloads route a view's clicks through an
 * RxJava stream that lets one click through per window of debounceTime seconds and delivers it on
 * the Android main thread. doubleClick says whether a call comes within one second of the last
 * accepted call.
 */
package com.velmeren.weisivideo.baselibrary.utils

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TKDoubleTapHelper {

    companion object {
        /**
         * Time in milliseconds of the last doubleClick call that returned false; one value shared
         * by every caller.
         */
        private var lastTime = 0L

        @JvmStatic
        fun click(
            view: View,
            debounceTime: Long,
            runnable: Runnable
        ) {

            // Subscribing runs this block, which replaces any click listener already on the view.
            // throttleFirst passes the first click and drops the rest until the window ends: with
            // debounceTime 1, taps at 0 s, 0.4 s and 1.2 s run the runnable twice.
            Observable.create<View> { emitter ->
                view.setOnClickListener { emitter.onNext(it) }
            }.throttleFirst(debounceTime, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        runnable.run()
                    }
        }

        @JvmStatic
        fun click(
            view: View,
            debounceTime: Long,
            listener: View.OnClickListener
        ) {

            // Same pipeline as the Runnable overload, but the clicked view is handed to the
            // listener.
            Observable.create<View> { emitter ->
                view.setOnClickListener { emitter.onNext(it) }
            }.throttleFirst(debounceTime, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        listener.onClick(it)
                    }
        }

        @JvmStatic
        fun doubleClick(): Boolean {
            // lastTime moves only on accepted calls, so taps 500 ms apart give false, true, false.
            if (System.currentTimeMillis() - lastTime < 1000) {
                return true
            }
            lastTime = System.currentTimeMillis()
            return false
        }
    }


}
