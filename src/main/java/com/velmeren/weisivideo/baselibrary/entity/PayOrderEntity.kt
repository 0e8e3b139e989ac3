package com.velmeren.weisivideo.baselibrary.entity

/**
 * create_time 格式 "yyyy-MM-dd HH:mm:ss"
 */
data class PayOrderEntity(
    var order_number: String = "",
    var money: String = "",
    var create_time: String = ""
)
