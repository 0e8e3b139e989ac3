/*
 * Template Fragment that inflates the subclass's layout and, once the view exists, runs initView,
 * initData and initListener in that order. It keeps the host Activity in mActivity, set from
 * onAttach.
 */
package com.velmeren.weisivideo.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类
 * onCreateView 加载 getLayoutId()，视图创建后依次调用 initView → initData → initListener
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 所依附的 Activity，在 onAttach 中赋值
     */
    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The Context passed in is normally the host Activity. When it is not, getActivity() is
        // used instead, which may return null.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            mActivity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Passing true would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so the view tree exists. mActivity is already set, because
        // onAttach comes before onCreateView.
        initView();
        initData();
        initListener();
    }

    /**
     * 布局资源id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化界面
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void initListener();
}
