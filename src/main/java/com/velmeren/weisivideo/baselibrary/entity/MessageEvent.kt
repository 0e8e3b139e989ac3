package com.velmeren.weisivideo.baselibrary.entity

/**
 * EventBus 消息：message_type 为事件类型，message 为附带的数据
 */
class MessageEvent @JvmOverloads constructor(
    var message_type: String? = null,
    var message: Any? = null
)
