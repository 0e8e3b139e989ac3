/*
 * Clips the image to the largest circle that fits the view. The path is rebuilt on each size
 * change and applied in onDraw around the normal image drawing.
 */
package com.velmeren.weisivideo.baselibrary.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（按控件内切圆裁剪）
 */
public class RoundImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // For a 200x100 view the circle is centered at (100, 50) with radius 50.
        float radius = Math.min(w, h) / 2f;
        mClipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change the path is empty, so the image is drawn unclipped.
        if (mClipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Restoring the saved count removes the clip before anything else draws.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
