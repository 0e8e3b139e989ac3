/*
 * Shows a loading dialog whose layout has an optional message line. The constructor is private, so
 * every instance comes from createDialog. createDialog applies the theme, sets whether Back
 * cancels the dialog, and turns off dismissal by outside taps. setMessage then shows or hides the
 * message line.
 */
package com.velmeren.weisivideo.baselibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velmeren.weisivideo.baselibrary.R;

/**
 * 圆形加载对话框（ProgressBar + 可选文字）
 */
public class CustomProgressDialog extends Dialog {

    private TextView mMessageTv;

    private CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog_progress);
        mMessageTv = findViewById(R.id.widget_progress_message);
    }

    /**
     * 创建加载对话框
     *
     * @param context    上下文
     * @param cancelable 是否可以按返回键取消
     */
    public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.TKWidgetDialog);
        dialog.setCancelable(cancelable);
        // Outside taps never close the dialog, even when cancelable is true; only Back does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 设置提示文字，空白时不显示文字
     */
    public void setMessage(String message) {
        // Text made only of whitespace counts as empty, so "  " hides the line, while " a " is
        // shown as given, without trimming. GONE also removes the space the line takes up.
        if (message == null || TextUtils.isEmpty(message.trim())) {
            mMessageTv.setText("");
            mMessageTv.setVisibility(View.GONE);
        } else {
            mMessageTv.setText(message);
            mMessageTv.setVisibility(View.VISIBLE);
        }
    }
}
