/*
 * Shows the rooms the user has taken part in as a RecyclerView list. Each row gets the room name
 * and an owner line, and a tap on a row hands that row's DataBean to the MyReplayFragmentView
 * given at construction. The list starts empty and is replaced as a whole through setDatas. The
 * views in each row are looked up once, when its holder is created.
 */
package com.velmeren.weisivideo.baselibrary.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.common.findViewOfItem
import com.velmeren.weisivideo.baselibrary.entity.MyReplayEntity
import com.velmeren.weisivideo.baselibrary.views.MyReplayFragmentView

/**
 * @Desc 我参与的房间适配器
 */
class MyParticipatedRoomAdapter : RecyclerView.Adapter<MyParticipatedRoomAdapter.MyParticipatedRoomViewHolder> {

    var myReplayFragmentView: MyReplayFragmentView
    private var dataBeans: List<MyReplayEntity.DataBean> = ArrayList()

    var mContext: Context

    constructor(mContext: Context, myReplayFragmentView: MyReplayFragmentView) {
        this.mContext = mContext
        this.myReplayFragmentView = myReplayFragmentView
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyParticipatedRoomViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_myparticipatedroom, parent, false)
        return MyParticipatedRoomViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyParticipatedRoomViewHolder, position: Int) {
        holder.tv_name.text = dataBeans[position].name
        // The owner line is the string resource prefix followed directly by master, with no
        // separator added, so a prefix "Owner: " and master "abc" give "Owner: abc".
        holder.tv_homeowner.text = "${mContext.resources.getString(R.string.myreplay_participate_room_owner)}${dataBeans[position].master}"

        holder.itemView.setOnClickListener {
            myReplayFragmentView?.participatedRoomOnClickItem(dataBeans[position])
        }
    }

    override fun getItemCount(): Int {
        // Counts the list stored by setDatas; before any call, the default empty list gives 0
        // rows.
        dataBeans.also {
            return it.size
        }
    }

    /**
     * 设置数据
     */
    fun setDatas(dataBeans: List<MyReplayEntity.DataBean>) {
        this.dataBeans = dataBeans
    }

    class MyParticipatedRoomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        var tv_name: TextView = findViewItem(R.id.tv_name)
        var tv_homeowner: TextView = findViewItem(R.id.tv_homeowner)

        fun <T : View> findViewItem(viewid: Int): T {
            return view.findViewOfItem(viewid)
        }
    }
}
