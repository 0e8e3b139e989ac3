/*
 * Shows a themed dialog with a title, a body text, cancel and confirm buttons and a close control
 * in the corner. The constructor inflates the layout, looks up every view and sizes the window.
 * Callers then fill the texts with setTextInformation, can restyle the root view and both buttons
 * through the shared shape helper, and attach click listeners. The dialog adds no click behaviour
 * of its own, so closing on a tap is up to the listener passed in, for example by calling
 * dismissDialog.
 */
package com.velmeren.weisivideo.baselibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velmeren.weisivideo.baselibrary.R;
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA;

/**
 * 选择对话框：标题、内容、取消按钮、确认按钮、右上角关闭
 */
public class ChoiceDialog extends Dialog {

    /**
     * Kept only so the three background setters can pass it to the shape helper.
     */
    private Context mContext;
    /**
     * The whole dialog panel, which is the view setDialogBG restyles.
     */
    private View mRootView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private TextView mCloseBtn;

    /**
     * @param context 上下文
     * @param widthPx 对话框宽度（像素），超过屏幕宽度时取屏幕宽度
     */
    public ChoiceDialog(Context context, int widthPx) {
        super(context, R.style.TKWidgetDialog);
        mContext = context;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog_choice);
        mRootView = findViewById(R.id.widget_choice_root);
        mTitleTv = findViewById(R.id.widget_choice_title);
        mContentTv = findViewById(R.id.widget_choice_content);
        mCancelBtn = findViewById(R.id.widget_choice_cancel);
        mConfirmBtn = findViewById(R.id.widget_choice_confirm);
        mCloseBtn = findViewById(R.id.widget_choice_close);

        Window window = getWindow();
        if (window != null) {
            // A positive width is capped at the screen width, so 2000 on a screen 1080 pixels wide
            // gives 1080, while 800 stays 800. Zero or a negative value falls back to
            // WRAP_CONTENT.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int width = widthPx > 0 ? Math.min(widthPx, screenWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
            // The height always wraps the content, whatever width was chosen.
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 设置文字
     *
     * @param title       标题
     * @param content     内容
     * @param cancelText  取消按钮文字
     * @param confirmText 确认按钮文字
     */
    public void setTextInformation(String title, String content, String cancelText, String confirmText) {
        mTitleTv.setText(title);
        mContentTv.setText(content);
        mCancelBtn.setText(cancelText);
        mConfirmBtn.setText(confirmText);
    }

    /**
     * 设置对话框背景
     *
     * @param radius      圆角（像素）
     * @param strokeWidth 边框宽度，不大于0时无边框
     * @param strokeColor 边框颜色
     * @param fillColor   填充颜色
     */
    public void setDialogBG(int radius, int strokeWidth, String strokeColor, String fillColor) {
        // Passes the stored context and the four style values to the shared helper. setCancelBtnBG
        // and setConfirmBtnBG do the same for their buttons.
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(mContext, mRootView, radius, strokeWidth, strokeColor, fillColor);
    }

    /**
     * 设置取消按钮背景
     */
    public void setCancelBtnBG(int radius, int strokeWidth, String strokeColor, String fillColor) {
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(mContext, mCancelBtn, radius, strokeWidth, strokeColor, fillColor);
    }

    /**
     * 设置确认按钮背景
     */
    public void setConfirmBtnBG(int radius, int strokeWidth, String strokeColor, String fillColor) {
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(mContext, mConfirmBtn, radius, strokeWidth, strokeColor, fillColor);
    }

    /**
     * 确认按钮点击
     */
    public void confirmButton(View.OnClickListener listener) {
        // A view holds one click listener, so a second call replaces the first; the same holds for
        // notSure and closeWindow.
        mConfirmBtn.setOnClickListener(listener);
    }

    /**
     * 取消按钮点击
     */
    public void notSure(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    /**
     * 右上角关闭点击
     */
    public void closeWindow(View.OnClickListener listener) {
        mCloseBtn.setOnClickListener(listener);
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // The isShowing check makes a call on a dialog that is hidden or never shown do nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
