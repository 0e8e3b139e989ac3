/*
 * Activity that shows an agreement page in a WebView. The intent extra "type" chooses the title
 * resource and is also sent as a query parameter in a URL. That URL joins a server base URL and a
 * configured agreement path. The context carries the stored app language. Back presses walk the
 * WebView history before the page closes, and the WebView is stopped and destroyed in onDestroy.
 */
package com.velmeren.weisivideo.baselibrary.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.TKExtManage
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.utils.MultiLanguageUtil
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA

/**
 * 协议网页（type -99978 为支付协议）
 */
class UserAgreementWebView : AppCompatActivity() {

    companion object {
        /**
         * Used as the default when the intent has no "type" extra.
         */
        const val TYPE_PAYMENT_AGREEMENT = -99978
    }

    /**
     * Assigned in onCreate; onBackPressed and onDestroy assume onCreate has already set it.
     */
    private lateinit var mWebView: WebView

    override fun attachBaseContext(newBase: Context) {
        //与其他页面一样使用已保存的语言
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)
        val type = intent.getIntExtra("type", TYPE_PAYMENT_AGREEMENT)
        // Any value other than the payment constant selects the user agreement title.
        findViewById<TextView>(R.id.mAgreementTitleTv).setText(
            if (type == TYPE_PAYMENT_AGREEMENT) R.string.screen_agreement_payment else R.string.screen_agreement_user
        )
        findViewById<ImageView>(R.id.mAgreementBackIv).setOnClickListener {
            // Closes through the shared finish helper, passing the right-out animation resource.
            PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
        }

        mWebView = findViewById(R.id.mAgreementWv)
        mWebView.settings.javaScriptEnabled = true
        //页面内的链接仍在本页打开
        mWebView.webViewClient = WebViewClient()
        // The URL is the base URL, then "agreement/", then the configured path, then "?type=" and
        // the raw number, so type -99978 ends the URL with "?type=-99978".
        val url = RetrofitServiceManager.getInstance().getBaseUrl(VariableConfig.UrlPathHelp.WSSX) +
                "agreement/" + TKExtManage.getInstance().getUserAgreementUrl() + "?type=" + type
        mWebView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back first steps through pages opened inside the WebView and closes the activity only
        // when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Loading is stopped before destroy; after destroy the WebView must not be used again.
        mWebView.stopLoading()
        mWebView.destroy()
        super.onDestroy()
    }
}
