/*
 * Binds pay orders into rows showing the card name, order number, amount, an optional validity
 * date and a status line. For status 1 with time remaining, a one-second CountDownTimer shows the
 * time left, and a confirm button passes the order to MyOrderFragmentView.myOrderConfirmeCallback;
 * when the time runs out, or none remains, the row shows cancelled. Status 2 shows paid, and every
 * other value shows cancelled. Timers are kept in countDownMap per holder, so rebinding a holder
 * cancels its old timer, and cancelTimers stops all of them; until then, timers keep ticking and
 * writing into their holders.
 */
package com.velmeren.weisivideo.baselibrary.ui.adapter

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.common.findViewOfItem
import com.velmeren.weisivideo.baselibrary.entity.PayOrderListEntity
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.views.MyOrderFragmentView

class MyOrderAdapter(
    var mContext : Context,
    var myOrderFragmentView : MyOrderFragmentView
) : RecyclerView.Adapter<MyOrderAdapter.MyOrderViewHolder>() {

    /**
     * Backing list for getItemCount and binding; setDatas replaces it without notifying.
     */
    private var dataBeans: List<PayOrderListEntity.DataBean> = mutableListOf()
    // Running countdowns, keyed by the holder's order-number view so a rebound holder cancels its old timer
    private val countDownMap = SparseArray<CountDownTimer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.adapter_myorder, parent, false)
        return MyOrderViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyOrderViewHolder, position: Int) {

        // Rounded background in VariableConfig.color_main for the confirm button, applied on every
        // bind.
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(
            mContext,holder.tv_comfirm,
            mContext.resources.getDimensionPixelSize(R.dimen.dimen_15x),
            -0x1,
            "",
            VariableConfig.color_main
        )
        holder.tv_order_name.setText(dataBeans[position].card.name)
        holder.tv_order_number.setText(mContext.resources.getString(R.string.paymentresult_order_number_name)+": "+dataBeans[position].order_number)
        holder.tv_card_price.setText(dataBeans[position].money)
        // The validity line is shown only when the card's expire text is not blank, and is hidden
        // otherwise so a recycled row loses the old date.
        if(!StringUtils.isBlank(dataBeans[position].card.expire)){
            holder.tv_order_valid_period.visibility = View.VISIBLE
            holder.tv_order_valid_period.setText(mContext.resources.getString(R.string.paymentresult_valid_period)+dataBeans[position].card.expire)
        }else{
            holder.tv_order_valid_period.visibility = View.GONE
        }
        // The key comes from this holder's own view, so a recycled holder finds the timer started
        // for its earlier row and cancels it; otherwise two timers would write into the same
        // status view.
        val countDownTimer1 = countDownMap.get(holder.tv_order_number.hashCode())
        countDownTimer1?.cancel()

        when(dataBeans[position].status){
            1 ->{
                // A result of -1L means no payable time remains; the same call is made again below
                // as the timer length in milliseconds.
                if(PublicPracticalMethodFromJAVA.getInstance().getPayOrderTimeDifference(dataBeans[position].order_number) != -1L){
                    // With a 1000 ms interval, onTick runs about once per second, and the
                    // remaining milliseconds are formatted by parseMillisecone.
                    val countDownTimer = object : CountDownTimer(PublicPracticalMethodFromJAVA.getInstance().getPayOrderTimeDifference(dataBeans[position].order_number),1000L){
                        override fun onTick(millisUntilFinished: Long) {
                            holder.tv_order_status.setText(mContext.resources.getString(R.string.myorder_tablayout_to_be_paid)+" "+PublicPracticalMethodFromJAVA.getInstance().parseMillisecone(millisUntilFinished))
                            holder.tv_order_status.setTextColor(Color.parseColor("#FF2855"))
                        }

                        // On expiry, the row switches to cancelled and hides confirm locally,
                        // without reloading the data.
                        override fun onFinish() {
                            holder.tv_order_status.setText(mContext.resources.getString(R.string.myorder_tablayout_cancelled))
                            holder.tv_order_status.setTextColor(Color.parseColor("#8F92A1"))
                            holder.tv_comfirm.visibility = View.GONE
                        }
                    }.start()
                    // Made visible explicitly because a recycled holder may have hidden it for
                    // another order.
                    holder.tv_comfirm.visibility = View.VISIBLE
                    holder.tv_comfirm.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            myOrderFragmentView.myOrderConfirmeCallback(dataBeans[position])
                        }
                    })
                    // Stored under the same key that is looked up above, so the next bind of this
                    // holder stops this timer.
                    countDownMap.put(holder.tv_order_number.hashCode(),countDownTimer)
                }else{
                    holder.tv_order_status.setText(mContext.resources.getString(R.string.myorder_tablayout_cancelled))
                    holder.tv_order_status.setTextColor(Color.parseColor("#8F92A1"))
                    holder.tv_comfirm.visibility = View.GONE
                }
            }
            2 ->{
                holder.tv_order_status.setText(mContext.resources.getString(R.string.myorder_tablayout_paid))
                holder.tv_order_status.setTextColor(Color.parseColor("#8F92A1"))
                holder.tv_comfirm.visibility = View.GONE
            }
            else ->{
                holder.tv_order_status.setText(mContext.resources.getString(R.string.myorder_tablayout_cancelled))
                holder.tv_order_status.setTextColor(Color.parseColor("#8F92A1"))
                holder.tv_comfirm.visibility = View.GONE
            }
        }

    }

    override fun getItemCount(): Int {
        return dataBeans?.size ?: 0
    }

    fun setDatas(dataBeans: List<PayOrderListEntity.DataBean>) {
        this.dataBeans = dataBeans
    }

    class MyOrderViewHolder(val view : View) : RecyclerView.ViewHolder(view){
        var tv_comfirm = findViewItem<TextView>(R.id.tv_comfirm)
        var tv_order_name = findViewItem<TextView>(R.id.tv_order_name)
        var tv_order_status = findViewItem<TextView>(R.id.tv_order_status)
        var tv_order_number = findViewItem<TextView>(R.id.tv_order_number)
        var tv_order_valid_period = findViewItem<TextView>(R.id.tv_order_valid_period)
        var tv_card_price = findViewItem<TextView>(R.id.tv_card_price)

        fun <T : View> findViewItem(viewid : Int) : T = view.findViewOfItem<T>(viewid)
    }

    /**
     * Cancels every stored timer but leaves the entries in the map; a later bind that cancels one
     * of them again has no further effect.
     */
    fun cancelTimers() {
        if (countDownMap == null) {
            return
        }
        val size = countDownMap!!.size()
        for (i in 0 until size) {
            // Null entries are skipped by the elvis continue.
            val countDownTimer = countDownMap[countDownMap.keyAt(i)] ?: continue
            countDownTimer.cancel()
        }
    }

}
