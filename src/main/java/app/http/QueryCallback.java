/*
 * Base callback for API requests; onSuccess and onError close the shared progress dialog before
 * doing anything else. Subclasses put their data handling in onResult. Those that override
 * onSuccess or onError must call super to keep the closing and the error handling. handleError can
 * also be called directly with the toast off, as when a failed query will be retried.
 */
package app.http;

import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ToastUtil;

import app.bridge.LoginState;
import app.dialog.NetworkHintDialog;
import app.net.ApiError;

/**
 * 接口回调：成功时关闭加载框后交给 onResult，失败时统一处理错误。
 */
public class QueryCallback<T> {

    public void onSuccess(T result) {
        ProgressDialogUtil.getInstance().close();
        onResult(result);
    }

    /**
     * 成功结果（加载框已关闭）
     */
    public void onResult(T result) {
    }

    public void onError(ApiError error) {
        handleError(error, true);
    }

    /**
     * @param toast 是否提示错误信息
     */
    public void handleError(ApiError error, boolean toast) {
        ProgressDialogUtil.getInstance().close();
        if (toast) {
            ToastUtil.toast(error.getMessage());
        }
        // 401 is a server code carried in the error type and clears the session. The local
        // NO_NETWORK code shows the network hint instead. Any other code gets only the optional
        // toast.
        if (error.getType() == 401) {
            //登录失效
            LoginState.clearSession();
        } else if (error.getType() == ApiError.NO_NETWORK) {
            NetworkHintDialog.showHint();
        }
    }
}
