/*
 * Nullable profile fields, Serializable so EditUserInfoActivity can receive it as an Intent extra.
 */
package com.velmeren.weisivideo.baselibrary.entity

import java.io.Serializable

data class UserInfoEntity(
    val userid: String?,
    val avatar: String?,
    val mobile: String?,
    val email: String?,
    val sex: String?,
    val username: String?
) : Serializable
