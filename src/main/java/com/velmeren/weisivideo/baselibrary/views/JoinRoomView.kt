/*
 * Join-room contract that receives the room entity, which may be null.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity

interface JoinRoomView : IBaseView {
    fun handleRoomInfo(entity: JoinRoomEntity?)

    /**
     * Has an empty default body, so implementers override it only if they react to failure.
     */
    fun handleRoomInfoFailed(){}
}
