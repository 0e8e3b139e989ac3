/*
 * Application that publishes itself as a static instance, initializes XLog and applies the stored
 * language. It tracks every Activity from creation to destruction in a list, and counts started
 * Activities to tell whether the app is in the foreground. The lifecycle callbacks registered in
 * onCreate are the only writers of that list and counter; the ActivityState methods read them. The
 * list has no locking, and the callbacks that change it run on the main thread. The stored
 * language is applied again on each configuration change.
 */
package com.velmeren.weisivideo.baselibrary;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvishew.xlog.XLog;
import com.velmeren.weisivideo.baselibrary.help.ActivityState;
import com.velmeren.weisivideo.baselibrary.utils.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Application：保存全局实例，并通过生命周期回调维护Activity栈
 */
public class TKBaseApplication extends Application implements ActivityState {

    //全局实例，onCreate中赋值
    public static TKBaseApplication myApplication;

    //Activity栈，按创建顺序排列，最后一个为最新创建的页面
    private final List<Activity> activityStack = new ArrayList<>();
    //处于前台（已onStart未onStop）的Activity数量
    private int startedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until onCreate runs, so code that runs earlier in process start cannot use
        // it.
        myApplication = this;
        //网络与信令模块用XLog打日志，须先初始化
        XLog.init();
        // Registered during Application.onCreate, before any Activity of the process is created,
        // so the stack sees every Activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Appended at creation, so the last element is the most recently created live
                // Activity, which current() returns.
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts starts minus stops. During a transition two Activities can both be
                // started, so the count briefly reads 2, and it falls to 0 only when all are
                // stopped.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the counter from going negative if a stop arrives without a
                // start counted here.
                if (startedCount > 0) {
                    startedCount--;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed Activity leaves the list from any position, so the remaining pages
                // keep their creation order.
                activityStack.remove(activity);
            }
        });
        //应用已保存的语言
        MultiLanguageUtil.applyStoredLanguage(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //系统配置变化（如旋转）会把应用资源重置为系统语言，这里重新应用已保存的语言
        MultiLanguageUtil.applyStoredLanguage(this);
    }

    /**
     * 是否有页面处于前台
     */
    @Override
    public boolean isFront() {
        return startedCount > 0;
    }

    /**
     * 当前（最新创建且未销毁的）页面，没有时为null
     */
    @Override
    public Activity current() {
        // For example, if A and then B are created and B is destroyed, this returns A.
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**
     * 栈中页面数量
     */
    @Override
    public int count() {
        return activityStack.size();
    }

    /**
     * 栈中所有页面（副本，可在遍历时finish）
     */
    @Override
    public List<Activity> getActivitys() {
        return new ArrayList<>(activityStack);
    }
}
