/*
 * Contract for a QR code room screen; the QRCodeEntity it receives is non-null.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.QRCodeEntity

interface QRCodeRoomView : IBaseView {
    fun handleQRCodeInfo(entity: QRCodeEntity)
}
