/*
 * Holds server error codes; 302 marks an expired login.
 */
package com.velmeren.weisivideo.baselibrary.common

object ErrorCodeConstants{
    const val TOKEN_ERROR = 302 //登录过期
}
