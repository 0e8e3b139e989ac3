package com.velmeren.weisivideo.baselibrary.views

/**
 * 语言切换页面（LanguageSwitchPresenter 的宿主），暂无回调
 */
interface LanguageSwitchView
