/*
 * Holds room join fields, each nullable: serial, pwd, userid and enter_url.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class JoinRoomEntity(
    val serial: String?,
    val pwd: String?,
    val userid: String?,
    val enter_url: String?,
)
