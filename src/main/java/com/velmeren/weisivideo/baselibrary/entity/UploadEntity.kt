/*
 * One uploaded file; callers read its url to submit or display it.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class UploadEntity(
    val url: String,
    val name: String
)
