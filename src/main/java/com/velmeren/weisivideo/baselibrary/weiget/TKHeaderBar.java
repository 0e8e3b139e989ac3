/*
 * Builds a title bar entirely in code, with no layout file inflated; the constructor creates all
 * three children through initView. A 44dp back icon on the left finishes the hosting activity. The
 * centered single-line title comes from the android:text attribute. A 44dp icon on the right has
 * no click handling here, and callers reach it through getRightIconView.
 */
package com.velmeren.weisivideo.baselibrary.weiget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmeren.weisivideo.baselibrary.R;

/**
 * 标题栏：左侧返回（关闭所在 Activity），中间标题（XML 中的 android:text），右侧图标
 */
public class TKHeaderBar extends RelativeLayout {

    private ImageView mBackIv;
    private TextView mTitleTv;
    private ImageView mRightIv;

    public TKHeaderBar(Context context) {
        this(context, null);
    }

    public TKHeaderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKHeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CharSequence title = null;
        if (attrs != null) {
            // Only android:text is read, at index 0 of this one-entry array; recycling returns the
            // TypedArray for reuse.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            title = array.getText(0);
            array.recycle();
        }
        initView(context, title);
    }

    private void initView(Context context, CharSequence title) {
        // dp2px rounds to the nearest pixel: at density 1.5, 11dp gives 16.5 + 0.5 = 17px.
        int iconSize = dp2px(44);
        int iconPadding = dp2px(11);

        mBackIv = new ImageView(context);
        mBackIv.setImageResource(R.drawable.widget_ic_header_back);
        mBackIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 11dp of padding on each side leaves a 22dp icon inside the 44dp touch area.
        mBackIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        mBackIv.setContentDescription(context.getString(R.string.widget_back));
        LayoutParams backLp = new LayoutParams(iconSize, iconSize);
        backLp.addRule(ALIGN_PARENT_LEFT);
        backLp.addRule(CENTER_VERTICAL);
        addView(mBackIv, backLp);
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is resolved at click time; if no activity is found, the click does
                // nothing.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        mTitleTv = new TextView(context);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setSingleLine(true);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTv.setTextColor(Color.parseColor("#333333"));
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleTv.setText(title);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        // Margins equal to the icon width keep a long title clear of both icons, and the end
        // ellipsis shortens the title instead of wrapping it.
        titleLp.leftMargin = iconSize;
        titleLp.rightMargin = iconSize;
        addView(mTitleTv, titleLp);

        mRightIv = new ImageView(context);
        mRightIv.setImageResource(R.drawable.widget_ic_header_share);
        mRightIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        mRightIv.setContentDescription(context.getString(R.string.widget_share));
        LayoutParams rightLp = new LayoutParams(iconSize, iconSize);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(mRightIv, rightLp);
    }

    /**
     * 右侧图标
     */
    public ImageView getRightIconView() {
        return mRightIv;
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        // Walks through wrappers such as a theme wrapper until it meets an Activity; a context
        // that is not a wrapper, or a chain without an activity, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
