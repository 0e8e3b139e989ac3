/*
 * Template Activity that wraps its base context with the stored language and fixes the setup order
 * in onCreate. Subclasses supply only the layout id and the three init steps.
 */
package com.velmeren.weisivideo.baselibrary.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velmeren.weisivideo.baselibrary.utils.MultiLanguageUtil;

/**
 * Activity 基类
 * onCreate 中依次调用：onBeforeSetContentLayout → setContentView(getLayoutId()) → initUiView → initData → initListener
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * attachBaseContext runs before onCreate, so the stored locale is already in effect when
     * resources load and the layout inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 使用保存的语言设置
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which is the point before which window features must be
        // requested.
        onBeforeSetContentLayout();
        setContentView(getLayoutId());
        // Runs after setContentView, so the layout's views can be found here; each later step can
        // use what the earlier ones prepared.
        initUiView();
        initData();
        initListener();
    }

    /**
     * 设置布局之前调用（屏幕方向、状态栏等）
     */
    protected void onBeforeSetContentLayout() {
    }

    /**
     * 布局资源id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化界面
     */
    protected abstract void initUiView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void initListener();
}
