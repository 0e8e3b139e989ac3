/*
 * Holds playback room fields: room_id, mp4url, name, title and url, all non-null.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class JoinPlaybackRoomEntity(
    val room_id: String,
    val mp4url: String,
    val name: String,
    val title: String,
    val url: String
)
