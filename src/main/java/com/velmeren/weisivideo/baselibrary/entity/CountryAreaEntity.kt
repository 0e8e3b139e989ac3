package com.velmeren.weisivideo.baselibrary.entity

/**
 * name 国家名称, code 国家区号（不带 '+'，例如 "86"）
 */
data class CountryAreaEntity(
    val name: String,
    val code: String
)
