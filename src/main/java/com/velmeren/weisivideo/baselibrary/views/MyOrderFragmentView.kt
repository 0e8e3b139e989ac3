/*
 * Order list contract. It receives the loaded order list as a success flag, nullable data and a
 * message, plus a confirm action carrying one non-null order item.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.PayOrderListEntity

interface MyOrderFragmentView {
    fun memberOrderListDatasCallback(
        isSuccess: Boolean,
        datas: PayOrderListEntity?,
        msg: String
    )

    fun myOrderConfirmeCallback(dataBean: PayOrderListEntity.DataBean)
}
