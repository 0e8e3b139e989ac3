/*
 * Loads an image URL into an ImageView, cropped to a circle with Glide. The request is skipped
 * when the context or view is null, or when the activity is finishing or destroyed.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载工具类
 */
public class GlideUtils {

    /**
     * 加载圆形头像
     */
    public static void loadHeaderImg(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        //已销毁的页面不能再发起加载
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide rejects loads for a destroyed activity. The isFinishing check also skips
            // activities that are already closing.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
}
