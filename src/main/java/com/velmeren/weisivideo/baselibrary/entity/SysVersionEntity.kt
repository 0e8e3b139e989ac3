/*
 * Server's latest release: numeric code, display name, notes, download link.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class SysVersionEntity(
    val version_code: Int,
    val version_name: String,
    val download_url: String,
    val description: String
)
