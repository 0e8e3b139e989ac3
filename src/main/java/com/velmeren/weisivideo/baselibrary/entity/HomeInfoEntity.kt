/*
 * Holds home data: a Member, room name, serial and service phone.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class HomeInfoEntity(
    val member: Member,
    val roomname: String,
    val serial: String,
    val service_tel: String
)
