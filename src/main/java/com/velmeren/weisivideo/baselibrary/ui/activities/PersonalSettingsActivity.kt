/*
 * Settings page that builds its language list in code and links to the verification-code screen.
 * The rows are a follow-system entry plus one per entry of getLanguageDatas, and the row matching
 * the stored language and country gets a check mark. Tapping an unselected row asks
 * LanguageSwitchPresenter to change the locale; tapping the selected row does nothing.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsLanguage
import com.velmeren.weisivideo.baselibrary.presenters.LanguageSwitchPresenter
import com.velmeren.weisivideo.baselibrary.utils.ConvertUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.views.LanguageSwitchView

/**
 * 设置：语言切换（含跟随系统）与手机验证码入口
 */
class PersonalSettingsActivity : BaseActivity(), LanguageSwitchView {

    private lateinit var mPresenter: LanguageSwitchPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_settings
    }

    override fun initUiView() {

    }

    override fun initData() {
        // Created before any row exists, because the row click handlers read this lateinit field
        // and would throw if it were unset.
        mPresenter = LanguageSwitchPresenter(this, this)
        val storedLanguage = MySPUtilsLanguage.getInstance().getLocaleLanguage()
        val storedCountry = MySPUtilsLanguage.getInstance().getLocaleCountry()
        //没有存储语言时为跟随系统
        val followSystem = StringUtils.isBlank(storedLanguage) && StringUtils.isBlank(storedCountry)

        // Rebuilt from scratch, so running initData again cannot duplicate rows.
        val container = findViewById<LinearLayout>(R.id.mLanguageContainerLl)
        container.removeAllViews()
        // The follow-system row passes empty language and country, matching the blank stored pair
        // that means follow-system.
        addLanguageRow(container, getString(R.string.screen_language_follow_system), "", "", followSystem)
        for (item in PublicPracticalMethodFromJAVA.getInstance().getLanguageDatas(this)) {
            val language = item["locale_language"] ?: ""
            val country = item["locale_country"] ?: ""
            // Matches both parts case-insensitively: a stored "zh"/"CN" selects an item with
            // "ZH"/"cn". No item is selected while following the system.
            val selected = !followSystem && language.equals(storedLanguage, true) && country.equals(storedCountry, true)
            // Falls back to language-country, for example en-US, when the item has no display
            // name.
            addLanguageRow(container, item["language_name"] ?: "$language-$country", language, country, selected)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.mSettingsBackIv).setOnClickListener {
            PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
        }
        findViewById<TextView>(R.id.mVerificationCodeEntryTv).setOnClickListener {
            // Opens VerificationCodeActivity with the right-in and hold animations.
            PublicPracticalMethodFromJAVA.getInstance().intentToJump(this, VerificationCodeActivity::class.java, -1, null, false, R.anim.activity_right_in, R.anim.activity_xhold)
        }
    }

    /**
     * 一行语言选项，当前选中项右侧显示选中标记；点选其他项即切换语言（随后回到启动页）
     */
    private fun addLanguageRow(container: LinearLayout, name: String, language: String, country: String, selected: Boolean) {
        val row = TextView(this)
        row.text = name
        row.setTextColor(Color.parseColor("#333333"))
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        row.gravity = Gravity.CENTER_VERTICAL
        // 50dp minimum height and 16dp side padding, converted to pixels.
        row.minHeight = ConvertUtils.dp2px(50f)
        row.setPadding(ConvertUtils.dp2px(16f), 0, ConvertUtils.dp2px(16f), 0)
        row.isSelected = selected
        // Check icon in the end (right) slot only on the selected row; 0 means no drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (selected) R.drawable.screen_ic_selected else 0, 0)
        row.setOnClickListener {
            // selected is captured when the row is built, and the list is rebuilt only by
            // initData.
            if (!selected) {
                // The follow-system row passes its empty language and country through unchanged.
                mPresenter.changeLanguage("language", language, country)
            }
        }
        container.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
