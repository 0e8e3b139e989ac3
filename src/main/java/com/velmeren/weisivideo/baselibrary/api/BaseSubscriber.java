/*
 * Observer for these requests that shows an optional progress dialog when subscribed, routes each
 * emitted value to onSuccess or onFailure, and hides the dialog and disposes the subscription on
 * completion or error. onSuccess receives the emitted value unchanged, which is the whole Retrofit
 * Response when one was emitted. Failure codes are either the server's result field or one of
 * these local codes: 800 for no network, 500 for an empty body, 777 for a transport error. A 302
 * reply clears the stored token and calls neither callback.
 */
package com.velmeren.weisivideo.baselibrary.api;

import android.app.Activity;
import android.content.Context;

import com.velmeren.weisivideo.baselibrary.R;
import com.velmeren.weisivideo.baselibrary.TKBaseApplication;
import com.velmeren.weisivideo.baselibrary.common.VariableConfig;
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser;
import com.velmeren.weisivideo.baselibrary.ui.dialog.CustomProgressDialog;
import com.velmeren.weisivideo.baselibrary.utils.LogUtils;
import com.velmeren.weisivideo.baselibrary.utils.NetworkUtils;
import com.velmeren.weisivideo.baselibrary.utils.StringUtils;
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.Headers;

import retrofit2.Response;

/**
 * 联网请求封装 类
 */

public abstract class BaseSubscriber<T> implements Observer<T> {
    private Context mContext;
    private boolean showdialogflag;
    private boolean cancelableflag;
    private CustomProgressDialog cProgressDialog;
    /**
     * Set in onSubscribe and disposed in onComplete and onError; it is public so callers can
     * cancel the request.
     */
    public Disposable disposable;

    /**
     * When showdialogflag is true, context must be an Activity, because progressdialog casts it;
     * cancelableflag is applied only when the dialog is first created.
     */
    public BaseSubscriber(Context context, boolean showdialogflag, boolean cancelableflag) {
        mContext = context;
        this.showdialogflag = showdialogflag;
        this.cancelableflag = cancelableflag;
    }


    public abstract void onSuccess(T t);

    public abstract void onFailure(String msg, int result);


    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        // With no connection the request is disposed before it is sent and reported as code 800,
        // so no dialog appears.
        if (!NetworkUtils.isConnected()) {
            disposable.dispose();
            onFailure(TKBaseApplication.myApplication.getApplicationContext().getString(R.string.error_nonetwork), 800);
            return;
        }
        try {
            progressdialog(this.mContext, "", showdialogflag, cancelableflag, true);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void onNext(T value) {
        ApiResponse<Object> response = null;
        // A Response carries the HTTP code and headers, while a bare ApiResponse goes straight to
        // the result check.
        if (value instanceof Response) {
            Response value1 = (Response) value;
            int code = value1.code();
            // 302 is handled as an expired session: the login flow is reset, the saved token is
            // cleared and a toast is shown.
            if (code == 302) {
                VariableConfig.login_process = VariableConfig.login_process_normal;
                MySPUtilsUser.getInstance().saveUserToken("");
                ToastUtils.showShortToastFromRes(R.string.token_is_error, 2);
                return;
            }
            Headers headers = value1.headers();
            // The server may send a refreshed token in this header; a blank or missing header
            // leaves the saved token unchanged.
            String token = headers.get("Authorization");
            if (!StringUtils.isBlank(token)) {
                MySPUtilsUser.getInstance().saveUserToken(token);
            }
            // body() is null for non-2xx replies, which end here as failure 500 with a generic
            // message.
            response = (ApiResponse<Object>) value1.body();
            if (response == null) {
                onFailure(TKBaseApplication.myApplication.getApplicationContext().getString(R.string.prompt_requestfailed), 500);
                return;
            }
            // A result of 0 means success; any other value goes to onFailure with the server's
            // message, so result 1 gives onFailure(msg, 1).
            if (response.getResult() == 0) {
                onSuccess(value);
            } else {
                onFailure(response.getMsg(), response.getResult());
            }
        } else if (value instanceof ApiResponse) {
            response = (ApiResponse<Object>) value;
            if (response == null) {
                onFailure(TKBaseApplication.myApplication.getApplicationContext().getString(R.string.prompt_requestfailed), 500);
                return;
            }
            if (response.getResult() == 0) {
                onSuccess(value);
            } else {
                onFailure(response.getMsg(), response.getResult());
            }
        }

    }

    @Override
    public void onComplete() {
        try {
            progressdialog(this.mContext, "", showdialogflag, cancelableflag, false);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            // Sits in finally so the subscription is still disposed when hiding the dialog throws.
            disposable.dispose();
        }

    }

    @Override
    public void onError(Throwable e) {
        try {
            LogUtils.e(e.getMessage());
            // The message is the busy-network text followed by the code ExceptionHandle derives
            // from the throwable, and the code passed is always 777.
            onFailure(TKBaseApplication.myApplication.getApplicationContext().getString(R.string.prompt_busynetwork) + ExceptionHandle.handleException(e).code, 777);
            progressdialog(this.mContext, "", showdialogflag, cancelableflag, false);
        } catch (Exception e2) {
            LogUtils.e(e2.getMessage());
        } finally {
            disposable.dispose();
        }

    }

    /**
     * 圆形ProgressDialog
     */
    private void progressdialog(Context mContext, String message, boolean showdialogflag, boolean cancelableflag, boolean showFlag) {
        // With dialogs off, both the show call and the hide call return at once.
        if (!showdialogflag) {
            return;
        }
        // For a finishing Activity no dialog is created; only an existing visible one is
        // dismissed.
        if (((Activity) mContext).isFinishing()) {
            if (cProgressDialog != null) {
                if (cProgressDialog.isShowing()) {
                    cProgressDialog.dismiss();
                    cProgressDialog = null;
                }
            }
        } else {
            if (showFlag) {
                // The dialog is created once and reused if show is called again while the
                // reference is still held.
                if (cProgressDialog == null) {
                    cProgressDialog = CustomProgressDialog.createDialog(mContext, cancelableflag);
                    cProgressDialog.setMessage(message);
                }
                cProgressDialog.show();
            } else {
                // The reference is cleared only after a showing dialog is dismissed, so the next
                // show creates a new one.
                if (cProgressDialog != null) {
                    if (cProgressDialog.isShowing()) {
                        cProgressDialog.dismiss();
                        cProgressDialog = null;
                    }
                }
            }
        }
    }
}
