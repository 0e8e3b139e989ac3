/*
 * Builds and shows a membership-renewal prompt on top of a ChoiceDialog. Callers set the expiry
 * text and a renew callback through chained setters, then call show(), which fills in the texts,
 * backgrounds and button handlers on each call. Confirm runs the callback and closes; cancel and
 * the close control only close.
 */
package com.velmeren.weisivideo.baselibrary.ui.dialog;

import android.content.Context;
import android.view.View;

import com.velmeren.weisivideo.baselibrary.R;
import com.velmeren.weisivideo.baselibrary.common.VariableConfig;

public class TKRenewDialog {

    private OnRenewListener mListener;
    private Context mContext;
    private String mExpire;
    private ChoiceDialog choiceDialog;

    public TKRenewDialog(Context mContext) {
        this.mContext = mContext;
        // One dialog is created per instance and reused by every show(), so handlers are set again
        // on each call.
        choiceDialog = new ChoiceDialog(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_375x));
    }

    public void show() {
        //设置文字
        String context = "您的会员已过期(" + mExpire + "), 请续费后进入教室";
        String cancel = mContext.getResources().getString(R.string.logout_no);
        choiceDialog.setTextInformation("开通会员", context, cancel, "续费");
        //设置对话框背景
        choiceDialog.setDialogBG(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_30x), -1, "", "#FFFFFF");
        //设置取消按钮背景
        choiceDialog.setCancelBtnBG(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15x), -1, "", "#F7F8F9");
        //设置确认按钮背景
        choiceDialog.setConfirmBtnBG(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15x), -1, "", VariableConfig.color_main);
        choiceDialog.confirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional, and confirm still dismisses without one.
                if (mListener != null) mListener.onRenew();
                choiceDialog.dismissDialog();
            }
        });
        choiceDialog.notSure(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choiceDialog.dismissDialog();
            }
        });
        //窗口取消
        choiceDialog.closeWindow(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choiceDialog.dismissDialog();
            }
        });
        // A second show while the dialog is visible is skipped, but the texts and handlers above
        // were already refreshed.
        if (choiceDialog.isShowing()) return;
        choiceDialog.show();
    }

    /**
     * Returns this so the setters can chain before show().
     */
    public TKRenewDialog setVipExpire(String expire) {
        mExpire = expire;
        return this;
    }

    public TKRenewDialog setOnRenewListener(OnRenewListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnRenewListener {
        void onRenew();
    }
}
