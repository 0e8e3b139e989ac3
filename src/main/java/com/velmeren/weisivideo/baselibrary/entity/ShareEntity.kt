package com.velmeren.weisivideo.baselibrary.entity

/**
 * url 为 URL 编码后的分享链接
 */
data class ShareEntity(
    val username: String,
    val roomname: String,
    val serial: String,
    val url: String
)
