/*
 * Holds a QR code's url and its expire value, both non-null.
 */
package com.velmeren.weisivideo.baselibrary.entity

data class QRCodeEntity(
    val expire: String,
    val url: String
)
