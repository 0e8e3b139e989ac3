/*
 * Callback through which a country area code request reports success, entries and a message.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.CountryAreaEntity

/**
 * 国家区号列表回调（CountryAreaPresenter 调用），失败时 datas 为 null
 */
interface CountryAreaView {
    fun CountryCodeCallback(isSuccess: Boolean, datas: List<CountryAreaEntity>?, msg: String?)
}
