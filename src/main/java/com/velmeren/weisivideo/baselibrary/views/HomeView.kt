/*
 * Home screen contract that receives a room-join result and home info. Both are nullable, so
 * implementers must handle a missing entity.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.HomeInfoEntity
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity

interface HomeView : IBaseView {

    fun handleRoomInfo(entity: JoinRoomEntity?)

    fun showHomeInfo(homeInfo: HomeInfoEntity?)
}
