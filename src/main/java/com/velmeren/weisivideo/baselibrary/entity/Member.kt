/*
 * Holds a member's name and expire value, both nullable.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class Member(
    val expire: String?,
    val name: String?
)
