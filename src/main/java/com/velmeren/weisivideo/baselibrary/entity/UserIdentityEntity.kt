/*
 * Data holder with a single non-null identity string.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class UserIdentityEntity(
    val identity: String
)
