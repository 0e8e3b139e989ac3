/*
 * Shows membership cards as selectable rows: each row displays the name, the period, the list
 * price, the discounted price, the savings and a price per day. The row at selected_index is drawn
 * with a gold stroke and a warm fill, and the other rows get a transparent stroke and a grey fill.
 * A tap stores the row's position and passes it to BuyMembershipCardView.memberCardItemClick. Data
 * arrives through setDatas or by assigning listMemberCard directly; price and discount are strings
 * that are parsed to doubles for the arithmetic.
 */
package com.velmeren.weisivideo.baselibrary.ui.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.common.findViewOfItem
import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.views.BuyMembershipCardView
import java.text.DecimalFormat

class BuyMembershipCardAdapter(
    private val mContext : Context,
    private var buyMembershipCardView : BuyMembershipCardView
) :
    RecyclerView.Adapter<BuyMembershipCardAdapter.BuyMembershipCardViewHolder>() {
     /**
      * Backing list whose size getItemCount reports; every bound field comes from the entry at the
      * bound position.
      */
     var listMemberCard: List<MemberCardEntity> = mutableListOf()
     /**
      * Starts at 0, so the first card is highlighted until a tap changes it; only onBindViewHolder
      * reads it.
      */
     private var selected_index = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BuyMembershipCardAdapter.BuyMembershipCardViewHolder {
        val inflate = LayoutInflater.from(mContext)
            .inflate(R.layout.adapter_buymembershipcard, parent, false)
        return BuyMembershipCardAdapter.BuyMembershipCardViewHolder(inflate)
    }

    override fun onBindViewHolder(
        holder: BuyMembershipCardAdapter.BuyMembershipCardViewHolder,
        position: Int
    ) {
        // With the pattern "#0.00", the result keeps at least one integer digit and exactly two
        // decimals, so 0.5 becomes "0.50".
        var formater = DecimalFormat("#0.00")
        // Discounted price: price "100" with discount "0.80" gives 80.0; with period 30 the next
        // line gives 80 / 30 = 2.666…, formatted as "2.67".
        var double = ((listMemberCard[position].price).toDouble() * (listMemberCard[position].discount).toDouble())
        val format = formater.format((double / (listMemberCard[position].period)).toDouble())
        holder.tv_card_name.setText(listMemberCard[position].name)
        holder.tv_card_time_limit.setText(mContext.resources.getString(R.string.buymembershipcard_card_time_limit)+listMemberCard[position].period+mContext.resources.getString(R.string.day))
        holder.tv_card_guide_price.setText(listMemberCard[position].price)
        holder.tv_card_price.setText(formater.format(double))
        // Savings are the list price minus the discounted price; for the example above that is 100
        // − 80 = "20.00".
        holder.tv_card_price_difference.setText(mContext.resources.getString(R.string.discount)+formater.format(((listMemberCard[position].price).toDouble() - double))+mContext.resources.getString(R.string.unit_of_money))
        holder.tv_card_price_description.setText(mContext.resources.getString(R.string.as_low_as)+format+mContext.resources.getString(R.string.unit_of_money)+"/"+mContext.resources.getString(R.string.day))
        // Unselected colours; the if below swaps in the selected colours for the row at
        // selected_index.
        var strokeColor = "#00000000"
        var shapeColor = "#F8F8F9"
        if(position == selected_index){
            strokeColor = "#D4A93C"
            shapeColor = "#FFFAEE"
        }
        // This is a text comparison, so only the exact string "1.00" counts as no discount and
        // hides the savings badge and the list price.
        if(listMemberCard[position].discount == "1.00"){
            holder.tv_card_price_difference.visibility = View.GONE
            holder.tv_card_guide_price.visibility = View.GONE
        }else{
            holder.tv_card_price_difference.visibility = View.VISIBLE
            holder.tv_card_guide_price.visibility = View.VISIBLE
        }
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(
            mContext,
            holder.cl_card_type,
            mContext.resources.getDimensionPixelSize(R.dimen.dimen_16x),
            mContext.resources.getDimensionPixelSize(R.dimen.dimen_1x),
            strokeColor,
            shapeColor
        )
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(
            mContext,
            holder.tv_card_price_description,
            mContext.resources.getDimensionPixelSize(R.dimen.dimen_10x),
            -0x1,
            "",
            "#EAC480"
        )
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE2(
            holder.tv_card_price_difference,
            0f,
            mContext.resources.getDimensionPixelSize(R.dimen.dimen_16x),
            0f,
            mContext.resources.getDimensionPixelSize(R.dimen.dimen_16x),
            -0x1,
            "",
            null,
            "#FF2855"
        )
        // ORs the flag into the existing paint flags, so the flags already set stay set and only
        // strike-through is added.
        holder.tv_card_guide_price.paint.flags = holder.tv_card_guide_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        // A new listener is set on each bind and replaces the previous one; it uses the position
        // captured at bind time.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                selected_index = position
                buyMembershipCardView.memberCardItemClick(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return listMemberCard?.size ?: 0
    }

    /**
     * Only swaps the list reference; the caller refreshes the RecyclerView itself.
     */
    fun setDatas(listMemberCard: List<MemberCardEntity>) {
        this.listMemberCard = listMemberCard
    }

    /**
     * Looks up every child view once, when the holder is created, through the findViewOfItem
     * extension, so binding does no view searches.
     */
    class BuyMembershipCardViewHolder(val view : View) : RecyclerView.ViewHolder(view){
        var cl_card_type = findViewItem<ConstraintLayout>(R.id.cl_card_type)
        var tv_card_price_difference = findViewItem<TextView>(R.id.tv_card_price_difference)
        var tv_card_name = findViewItem<TextView>(R.id.tv_card_name)
        var tv_card_time_limit = findViewItem<TextView>(R.id.tv_card_time_limit)
        var tv_card_price_description = findViewItem<TextView>(R.id.tv_card_price_description)
        var tv_card_price_symbol = findViewItem<TextView>(R.id.tv_card_price_symbol)
        var tv_card_price = findViewItem<TextView>(R.id.tv_card_price)
        var tv_card_guide_price = findViewItem<TextView>(R.id.tv_card_guide_price)

        fun <T : View> findViewItem(viewid : Int) : T = view.findViewOfItem<T>(viewid)
    }

}
