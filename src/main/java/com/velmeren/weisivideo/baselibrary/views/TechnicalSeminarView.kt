/*
 * Seminar screen contract that receives only room-record results: a success flag, a nullable
 * MyRoomEntity and a message.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity

interface TechnicalSeminarView {
    fun roomrecordCallback(
        isSuccess: Boolean,
        myRoomEntity: MyRoomEntity?,
        msg: String
    )
}
