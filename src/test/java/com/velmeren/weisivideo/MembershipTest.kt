/*
 * Tests membership buying from the card list through checkout to the payment result screen, and
 * the My Orders screen, against AppRule's stub server. Orders are either created by the checkout
 * screen or put straight into app.server.state.orders before a screen loads. Without the
 * PaidAuthTask shadow the Alipay route ends unpaid; with it, authV2 answers paid. The payment
 * agreement flag in VariableConfig is static and shared across tests, so it is turned off before
 * each one, and click() advances virtual time before every tap because the app drops taps closer
 * than its debounce window.
 */
package com.velmeren.weisivideo

import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.AuthTask
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.velmeren.stubserver.BackendServer
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsOrderRecord
import com.velmeren.weisivideo.baselibrary.ui.activities.BuyMembershipCardActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.CheckoutCounterActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MyOrderActivity
import com.velmeren.weisivideo.baselibrary.ui.fragment.MyOrderFragment
import com.velmeren.weisivideo.baselibrary.ui.webview.UserAgreementWebView
import com.velmeren.weisivideo.wxapi.WXPayEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Membership purchase, checkout, the payment result and my orders. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    /**
     * A new rule per test, holding the stub server and the launch helpers used below.
     */
    @get:Rule
    val app = AppRule()
    /**
     * The card handed to the checkout screen, with id 2, a guide price of 90.00 and 90 days;
     * checkout() waits until the screen shows 72.00 for it.
     */
    private val quarter = MemberCardEntity(2, "季卡会员", "90.00", "0.80", 90)

    /** Test-only: Alipay answers "paid". */
    @Implements(AuthTask::class)
    class PaidAuthTask {
        // Takes the place of AuthTask.authV2 only in tests that list this shadow in
        // @Config(shadows) and instrument com.alipay.sdk.app; the map carries status 9000 and
        // echoes the order info back as the result.
        @Implementation
        fun authV2(info: String, showLoading: Boolean): Map<String, String> = mapOf("resultStatus" to "9000", "result" to info, "memo" to "")
    }

    /**
     * The flag is static and one test sets it to true, so it is reset here; the checkout test
     * relies on it starting off.
     */
    @Before
    fun agreementOff() {
        VariableConfig.userPaymentAgreementStatus = false
    }

    /**
     * Resolves app strings so assertions follow the current resources instead of fixed texts.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Because virtual time always moves forward first, two click() calls in a row are never closer
     * than 550 ms.
     */
    private fun click(activity: android.app.Activity, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550)) // RxViewUtils drops a second click within 500 ms
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Most payment tests start here: the screen is opened with the quarterly card, and the wait
     * needs both the order stored on the stub server and the price shown on screen.
     */
    private fun checkout(): CheckoutCounterActivity {
        val checkout = app.launch(CheckoutCounterActivity::class.java, Intent().putExtra("memberCardEntity", quarter))
        awaitUntil("the order") { app.server.state.orders.isNotEmpty() && checkout.window.decorView.text(R.id.tv_price) == "72.00" }
        return checkout
    }

    /**
     * Setting currentItem first makes the pager create that page, so requireView, which throws
     * when a fragment has no view, finds it. Index 0 is the list of all orders, 1 the paid ones
     * and 2 those still to be paid.
     */
    private fun MyOrderActivity.tab(index: Int): View {
        val pager = findViewById<ViewPager>(R.id.contact_viewPager)
        pager.currentItem = index
        return ((pager.adapter as MyOrderActivity.MyViewPagerAdapter).fragments[index] as MyOrderFragment).requireView()
    }

    /**
     * The number field may carry text before the number, so rows match on endsWith; single() fails
     * when no row or more than one matches.
     */
    private fun orderRow(list: RecyclerView, number: String): View =
        list.rows().single { it.text(R.id.tv_order_number).endsWith(number) }

    /**
     * Builds a server order stamped createdAgo milliseconds in the past, so 3_600_000 means an
     * hour ago and 60_000 a minute ago; only paid orders carry an expiry.
     */
    private fun order(number: String, createdAgo: Long, paid: Boolean = false) = BackendServer.Order().apply {
        orderNumber = number
        money = "72.00"
        createTime = BackendServer.formatTime(System.currentTimeMillis() - createdAgo)
        cardName = "季卡会员"
        cardExpire = if (paid) "2099-01-01 00:00:00" else null
        this.paid = paid
    }

    /**
     * The buy screen lists three cards. The first has no discount, so its guide price and saving
     * are hidden; the second shows 72.00 against a struck-through 90.00, the saving, the price per
     * day and the days. Confirming with nothing tapped passes card id 1, and after tapping the
     * third row it passes id 3 to CheckoutCounterActivity.
     */
    @Test
    fun buyMembershipListsTheCardsAndConfirmsTheSelectedOne() {
        val buy = app.launch(BuyMembershipCardActivity::class.java)
        val list = buy.findViewById<RecyclerView>(R.id.rv_membershipcard)
        awaitUntil("cards") { list.adapter!!.itemCount == 3 }
        val month = list.rows()[0]
        assertEquals("30.00", month.text(R.id.tv_card_price))
        assertEquals(View.GONE, month.findViewById<View>(R.id.tv_card_guide_price).visibility)
        assertEquals(View.GONE, month.findViewById<View>(R.id.tv_card_price_difference).visibility)
        val quarterRow = list.rows()[1]
        assertEquals("72.00", quarterRow.text(R.id.tv_card_price))
        assertEquals("90.00", quarterRow.text(R.id.tv_card_guide_price))
        // The strike-through is a bit in the paint flags, tested with a mask.
        assertTrue(quarterRow.findViewById<TextView>(R.id.tv_card_guide_price).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // The saving is the guide price minus the price: 90.00 − 72.00 = 18.00.
        assertEquals("立省18.00元", quarterRow.text(R.id.tv_card_price_difference))
        assertEquals("低至0.80元/天", quarterRow.text(R.id.tv_card_price_description))
        assertEquals("有效期90天", quarterRow.text(R.id.tv_card_time_limit))

        click(buy, R.id.tv_comfirm)
        // nextStartedActivity removes the intent it returns, so the later check sees only the
        // second confirm.
        assertEquals(1, shadowOf(buy).nextStartedActivity.getParcelableExtra<MemberCardEntity>("memberCardEntity")!!.id)
        list.rows()[2].performClick()
        click(buy, R.id.tv_comfirm)
        val next = shadowOf(buy).nextStartedActivity
        assertEquals(CheckoutCounterActivity::class.java.name, next.component!!.className)
        assertEquals(3, next.getParcelableExtra<MemberCardEntity>("memberCardEntity")!!.id)
    }

    /**
     * Checks the order's name, number and countdown, that paying needs the agreement, the
     * agreement link, the WeChat route without a client, and the Alipay route ending in the failed
     * result screen.
     */
    @Test
    fun checkoutCreatesTheOrderNeedsTheAgreementAndPays() {
        val checkout = checkout()
        val number = app.server.state.orders.single().orderNumber
        val screen = checkout.window.decorView
        assertEquals("季卡会员", screen.text(R.id.tv_order_name))
        assertTrue(screen.text(R.id.tv_order_number).endsWith(number))
        // After one virtual second the countdown may read 29 or 30 minutes, since the start
        // depends on when the order was stamped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.text(R.id.tv_order_countdown).matches(Regex("剩余支付时间：(29|30)分\\d+秒")))

        // The flag is still off, so the first confirm only shows the agreement toast.
        click(checkout, R.id.tv_comfirm)
        assertEquals(string(R.string.checkoutcounter_userpaymentagreement3), ShadowToast.getTextOfLatestToast())
        // The agreement text holds exactly one clickable span; calling its onClick directly opens
        // UserAgreementWebView with a type extra.
        val agreement = checkout.findViewById<TextView>(R.id.tv_userpaymentagreement)
        (agreement.text as Spanned).getSpans(0, agreement.length(), ClickableSpan::class.java).single().onClick(agreement)
        val web = shadowOf(checkout).nextStartedActivity
        assertEquals(UserAgreementWebView::class.java.name, web.component!!.className)
        assertEquals(-99978, web.getIntExtra("type", 0))
        // Tapping the check icon sets the static agreement flag to true.
        click(checkout, R.id.iv_userpaymentagreement)
        assertTrue(VariableConfig.userPaymentAgreementStatus)

        // This confirm goes the WeChat way, and no WeChat client is installed under Robolectric,
        // so the no-client toast appears.
        click(checkout, R.id.tv_comfirm)
        awaitUntil("WeChat not installed") { ShadowToast.getTextOfLatestToast() == string(R.string.no_client_installed) }
        assertEquals("wx0000000000000000", VariableConfig.WX_APPID)

        // Switches to Alipay; without PaidAuthTask the result intent carries isPaySuccess false.
        click(checkout, R.id.iv_zhifubao_pay_status)
        click(checkout, R.id.tv_comfirm)
        awaitUntil("the payment result") { shadowOf(checkout).peekNextStartedActivity() != null }
        val resultIntent = shadowOf(checkout).nextStartedActivity
        assertFalse(resultIntent.getBooleanExtra("isPaySuccess", true))
        // The result intent is launched as WXPayEntryActivity, which shows the failed text, a
        // pay-again button and the order's number, price and card name.
        val result = app.launch(WXPayEntryActivity::class.java, resultIntent).window.decorView
        assertEquals(string(R.string.paymentresult_result2), result.text(R.id.tv_pay_result))
        assertEquals(string(R.string.paymentresult_pay_again), result.text(R.id.tv_comfirm))
        assertEquals(number, result.text(R.id.tv_order_number_value))
        assertEquals("72.00", result.text(R.id.tv_price))
        assertEquals("季卡会员", result.text(R.id.tv_commodity_name))
    }

    /**
     * With authV2 shadowed to answer paid, the checkout screen finishes and the result screen
     * shows success and an expiry about 90 days ahead. The refresh event is posted, and the two
     * buttons lead to My Orders and to the main screen.
     */
    @Test
    @Config(shadows = [PaidAuthTask::class], instrumentedPackages = ["com.alipay.sdk.app"])
    fun aPaidAlipayOrderShowsSuccessAndRefreshesTheMembership() {
        // Every MessageEvent posted on the default bus while the subscriber is registered is
        // recorded here by its type.
        val events = mutableListOf<String?>()
        val subscriber = object {
            @Subscribe
            fun on(event: MessageEvent) {
                events += event.message_type
            }
        }
        EventBus.getDefault().register(subscriber)
        // Unregistering in finally keeps the subscriber from outliving the test even when an
        // assertion fails.
        try {
            VariableConfig.userPaymentAgreementStatus = true
            val checkout = checkout()
            click(checkout, R.id.iv_zhifubao_pay_status)
            click(checkout, R.id.tv_comfirm)
            awaitUntil("the payment result") { shadowOf(checkout).peekNextStartedActivity() != null }
            assertTrue(checkout.isFinishing)
            val result = app.launch(WXPayEntryActivity::class.java, shadowOf(checkout).nextStartedActivity)
            assertEquals(string(R.string.paymentresult_result), result.window.decorView.text(R.id.tv_pay_result))
            // The expected date is now plus 90 × 86_400_000 ms, formatted; only its first 10
            // characters, the date part, are compared, so the time of day does not matter.
            assertTrue(result.window.decorView.text(R.id.tv_valid_period_time).startsWith(BackendServer.formatTime(System.currentTimeMillis() + 90 * 86_400_000L).substring(0, 10)))
            assertTrue("event_refresh_vip_info" in events)
            click(result, R.id.tv_check_order)
            assertEquals(MyOrderActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
            click(result, R.id.tv_comfirm)
            assertEquals(MainMenuActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    /**
     * onResp is called directly with WeChat responses: ERR_OK shows success with the validity row
     * visible, a user cancel switches to the failed text, and confirm then finishes the screen.
     */
    @Test
    fun weChatResponsesShowTheirStates() {
        val result = app.launch(WXPayEntryActivity::class.java, Intent().putExtra("type", ""))
        result.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals(string(R.string.paymentresult_result), result.window.decorView.text(R.id.tv_pay_result))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.tv_valid_period_time).visibility)
        result.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(string(R.string.paymentresult_result2), result.window.decorView.text(R.id.tv_pay_result))
        click(result, R.id.tv_comfirm)
        assertTrue(result.isFinishing)
    }

    /**
     * Four orders: A paid, B unpaid an hour old, C unpaid a minute old with no stored end time,
     * and D unpaid with an end time 3 s ahead. Only D shows as pending with a pay button, which
     * opens checkout for D; after its end time passes, D too is shown as cancelled.
     */
    @Test
    fun myOrdersShowTheirStatesCountDownAndPayAgain() {
        val orders = app.server.state.orders
        orders.add(order("A-paid", 3_600_000, paid = true))
        orders.add(order("B-cancelled", 3_600_000))
        orders.add(order("C-unpaid-no-record", 60_000))
        orders.add(order("D-unpaid", 60_000))
        // The end time kept by MySPUtilsOrderRecord, not the age of the order, is what keeps D
        // payable: C is just as new but has no record and shows as cancelled.
        MySPUtilsOrderRecord.getInstance().saveEndTime("D-unpaid", System.currentTimeMillis() + 3_000)
        val activity = app.launch(MyOrderActivity::class.java)
        val list = activity.tab(0).findViewById<RecyclerView>(R.id.rv_order)
        awaitUntil("orders") { list.adapter!!.itemCount == 4 }
        assertEquals("已支付", orderRow(list, "A-paid").text(R.id.tv_order_status))
        assertEquals("有效期至：2099-01-01 00:00:00", orderRow(list, "A-paid").text(R.id.tv_order_valid_period))
        assertEquals("已取消", orderRow(list, "B-cancelled").text(R.id.tv_order_status))
        assertEquals("已取消", orderRow(list, "C-unpaid-no-record").text(R.id.tv_order_status))
        assertEquals(View.GONE, orderRow(list, "C-unpaid-no-record").findViewById<View>(R.id.tv_comfirm).visibility)
        val unpaid = orderRow(list, "D-unpaid")
        assertTrue(unpaid.text(R.id.tv_order_status).startsWith("待支付 "))
        unpaid.findViewById<View>(R.id.tv_comfirm).performClick()
        val pay = app.next(activity, CheckoutCounterActivity::class.java)
        assertTrue(pay.window.decorView.text(R.id.tv_order_number).endsWith("D-unpaid"))
        assertEquals("72.00", pay.window.decorView.text(R.id.tv_price))

        // Four virtual seconds pass D's 3-second end time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("已取消", unpaid.text(R.id.tv_order_status))
        assertEquals(View.GONE, unpaid.findViewById<View>(R.id.tv_comfirm).visibility)

        // Tab 1 lists only the one paid order.
        val paidList = activity.tab(1).findViewById<RecyclerView>(R.id.rv_order)
        awaitUntil("paid orders") { paidList.adapter!!.itemCount == 1 }
    }

    /**
     * After the activity is recreated, the fragment the pager adapter gives for index 1 still asks
     * only for the paid orders, so its list holds A and not D.
     */
    @Test
    fun aRecreatedOrderScreenAsksForTheSameLists() {
        app.server.state.orders.add(order("A-paid", 3_600_000, paid = true))
        app.server.state.orders.add(order("D-unpaid", 60_000))
        val activity = app.recreate(app.launch(MyOrderActivity::class.java))
        val pager = activity.findViewById<ViewPager>(R.id.contact_viewPager)
        val paid = pager.adapter!!.instantiateItem(pager, 1) as MyOrderFragment
        val list = paid.requireView().findViewById<RecyclerView>(R.id.rv_order)
        awaitUntil("the paid order only") { list.adapter!!.itemCount == 1 }
    }

    /**
     * With 25 paid orders and 10 per page, pull-ups load 10, 20 and then 25, after which no more
     * data is set. An offline pull-up shows the no-network toast and keeps the rows, the empty
     * to-be-paid tab shows its no-data view, and with the server stopped a pull-down shows the
     * busy-network text followed by 1002.
     */
    @Test
    fun myOrdersPageUntilTheTotalAndShowEmptyAndFailure() {
        repeat(25) { app.server.state.orders.add(order("P$it", 3_600_000, paid = true)) }
        val activity = app.launch(MyOrderActivity::class.java)
        val view = activity.tab(0)
        val list = view.findViewById<RecyclerView>(R.id.rv_order)
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        awaitUntil("page 1") { list.adapter!!.itemCount == 10 }
        // The pull-up inside offline fails with the no-network toast; the 10 rows stay and the
        // no-data view stays hidden.
        offline { refresh.pullUp() }
        assertEquals(string(R.string.error_nonetwork), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view.findViewById<View>(R.id.cl_nodata).visibility)
        // The next pull-up still gets page 2, so the failed pull did not skip a page.
        refresh.pullUp()
        awaitUntil("page 2") { list.adapter!!.itemCount == 20 }
        refresh.pullUp()
        awaitUntil("page 3") { list.adapter!!.itemCount == 25 }
        // All 25 are loaded, so this pull only sets noMoreData.
        refresh.pullUp()
        assertTrue(refresh.noMoreData)

        val toBePaid = activity.tab(2)
        awaitUntil("an empty list") { toBePaid.findViewById<View>(R.id.cl_nodata).visibility == View.VISIBLE }

        activity.tab(0)
        // Switching back to tab 0 first makes the failing refresh hit the list checked below.
        app.server.stop()
        refresh.pullDown()
        // The expected toast is the busy-network text with 1002 joined on at the end.
        awaitUntil("failure message") { ShadowToast.getTextOfLatestToast() == string(R.string.prompt_busynetwork) + 1002 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cl_nodata).visibility)
    }
}
