/*
 * Immutable login result carrying the token, declared non-null in Kotlin.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class LoginEntity(
    val token: String
)
