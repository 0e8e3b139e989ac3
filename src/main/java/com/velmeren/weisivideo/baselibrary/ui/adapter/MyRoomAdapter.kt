/*
 * Lists the user's own rooms, binding each row's title into tv_time and passing a tapped row's
 * DataBean to a registered myRoomAdapterListener. Data arrives as a whole list through setDatas,
 * and the listener is set separately, so the two can be given in either order after construction.
 */
package com.velmeren.weisivideo.baselibrary.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.common.findViewOfItem
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity

/**
 * @Desc 我的房间适配器
 */
class MyRoomAdapter : RecyclerView.Adapter<MyRoomAdapter.MyRoomViewHolder> {

    /**
     * Stays null until setmyRoomAdapterListener is called; taps made while it is null are dropped
     * by the safe call in onBindViewHolder.
     */
    private var listener: myRoomAdapterListener? = null

    private var dataBeans: List<MyRoomEntity.DataBean> = ArrayList()

    var mContext: Context

    constructor(mContext: Context) {
        this.mContext = mContext
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRoomViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_myroom, parent, false)
        return MyRoomViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyRoomViewHolder, position: Int) {
        holder.tv_time.text = dataBeans[position].title

        holder.itemView.setOnClickListener {
            listener?.myRoomItemOnClick(dataBeans[position])
        }
    }

    override fun getItemCount(): Int {
        dataBeans.also {
            return it.size
        }
    }

    /**
     * 设置数据
     */
    fun setDatas(dataBeans: List<MyRoomEntity.DataBean>) {
        // Keeps the given list reference as is; getItemCount and onBindViewHolder both read from
        // it.
        this.dataBeans = dataBeans
    }

    /**
     * 设置回调
     */
    fun setmyRoomAdapterListener(listener: myRoomAdapterListener) {
        this.listener = listener
    }


    /**
     * 点击监听
     */
    interface myRoomAdapterListener {
        fun myRoomItemOnClick(dataBean: MyRoomEntity.DataBean)
    }

    /**
     * Both views are resolved once while the holder is constructed, using the view passed in.
     */
    class MyRoomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val iv_replay: ImageView = findViewItem(R.id.iv_replay)
        var tv_time: TextView = findViewItem(R.id.tv_time)


        fun <T : View> findViewItem(viewid: Int): T {
            return view.findViewOfItem(viewid)
        }
    }
}
