/*
 * MVP Fragment base that satisfies IBaseView with empty loading and failure callbacks; subclasses
 * override only the states they show.
 */
package com.velmeren.weisivideo.baselibrary.base;

import com.velmeren.weisivideo.baselibrary.presenters.BasePresenter;
import com.velmeren.weisivideo.baselibrary.views.IBaseView;

/**
 * MVP Fragment 基类，加载状态回调默认不做处理，子类按需重写
 */
public abstract class BaseMvpFragment<T extends BasePresenter<?>> extends BaseFragment implements IBaseView {

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void hideSuccessLoading() {
    }

    @Override
    public void showFailed() {
    }
}
