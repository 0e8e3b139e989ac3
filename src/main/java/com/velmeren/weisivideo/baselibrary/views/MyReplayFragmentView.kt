/*
 * Replay screen contract with two result callbacks, one for the MyReplayEntity list and one for
 * MyRoomEntity records. Each gives a success flag, nullable data and a message.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.MyReplayEntity
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity

interface MyReplayFragmentView {
    fun roomCallback(
        isSuccess: Boolean,
        myReplayEntity: MyReplayEntity?,
        msg: String
    )

    /**
     * Fired with the single tapped entry, which is non-null.
     */
    fun participatedRoomOnClickItem(
        dataBean: MyReplayEntity.DataBean
    )

    fun roomrecordCallback(
        isSuccess: Boolean,
        myRoomEntity: MyRoomEntity?,
        msg: String
    )
}
