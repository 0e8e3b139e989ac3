package com.velmeren.weisivideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velmeren.stubserver.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the backend replacement and points the app at it (the "weisivideo.server" setting);
 * launches activities and destroys them after the test, so no screen outlives its test.
 */
class AppRule : ExternalResource() {
    lateinit var server: BackendServer
    private val controllers = mutableListOf<ActivityController<*>>()

    override fun before() {
        server = BackendServer().start()
        System.setProperty("weisivideo.server", server.url())
    }

    override fun after() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    /** Re-creates [activity] as the system does on a configuration change; returns the new instance. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = controllers.single { it.get() === activity }.recreate().get() as T

    /** Launches the activity that [from] started last, checking its class. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return launch(cls, intent)
    }
}

/** Runs [block] with the device offline, as when the network drops, then brings the network back. */
fun offline(block: () -> Unit) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetworkInfo
    shadowOf(cm).setActiveNetworkInfo(null)
    try {
        block()
    } finally {
        shadowOf(cm).setActiveNetworkInfo(network)
    }
}

/** Runs the main looper until [done] holds; network replies arrive on background threads meanwhile. */
fun awaitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
        Thread.sleep(20)
    }
}

/** A pull on a SmartRefreshLayout: runs the load-more (up) or refresh (down) listener the screen set. */
fun SmartRefreshLayout.pullUp() = ReflectionHelpers.getField<OnLoadMoreListener>(this, "mLoadMoreListener").onLoadMore(this)
fun SmartRefreshLayout.pullDown() = ReflectionHelpers.getField<OnRefreshListener>(this, "mRefreshListener").onRefresh(this)
val SmartRefreshLayout.noMoreData: Boolean get() = ReflectionHelpers.getField(this, "mFooterNoMoreData")

/** The rows a RecyclerView shows once it is laid out tall enough for all of them. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }
}
