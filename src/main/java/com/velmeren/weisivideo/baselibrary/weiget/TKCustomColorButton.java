/*
 * Styles a text view as a button with white centered text and a rounded background that follows
 * its enabled state. The background uses the main color from VariableConfig when enabled and
 * #C5C9D3 when disabled. Every setEnabled call, including one through setBtnEnable, rebuilds the
 * background.
 */
package com.velmeren.weisivideo.baselibrary.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.velmeren.weisivideo.baselibrary.common.VariableConfig;

/**
 * 主题色圆角按钮：白色居中文字，可用时为主题色背景，不可用时为灰色背景
 */
public class TKCustomColorButton extends AppCompatTextView {

    /**
     * 不可用时的背景色
     */
    private static final String COLOR_DISABLED = "#C5C9D3";

    private float mCornerRadius;

    public TKCustomColorButton(Context context) {
        this(context, null);
    }

    public TKCustomColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TKCustomColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 22dp in pixels, for example 66 at density 3.
        mCornerRadius = 22 * context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Needed because any setEnabled call from the superclass constructor was skipped while the
        // radius was still 0.
        updateBackground();
    }

    /**
     * 设置按钮是否可用，并切换背景
     */
    public void setBtnEnable(boolean enable) {
        setEnabled(enable);
    }

    /**
     * 设置按钮文字
     */
    public void setBtnText(String text) {
        setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBackground();
    }

    private void updateBackground() {
        if (mCornerRadius <= 0) {
            // 父类构造过程中调用时尚未初始化
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(mCornerRadius);
        drawable.setColor(parseColor(isEnabled() ? VariableConfig.color_main : COLOR_DISABLED));
        setBackground(drawable);
    }

    /**
     * Any runtime failure while parsing the color, such as an unrecognized string, falls back to
     * #3F7BFF.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor("#3F7BFF");
        }
    }
}
