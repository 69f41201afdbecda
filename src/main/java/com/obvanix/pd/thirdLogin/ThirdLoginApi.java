/*
 * Runs one third-party login in two steps. The plugin login through pluginLogin yields a
 * PDThirdUserInfo, and request then sends it to the account server, either as a login or, in bind
 * mode, as a bind of the guest held in mBundle. Each subclass is one shared instance, so the
 * activity, bundle, mode and user info live in fields that start overwrites and reCheck reuses. On
 * success the account is saved through PDDBManager, reported through PDReflectResult and the
 * activity is finished. On failure onLoginFailed acts according to the mode.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * 一个第三方账号的登录与绑定: 插件登录 (经 ThirdManager) 得到 openid, 再交给账号服务器.
 * Login 在登录界面中, FastLogin 无界面 (结束后关闭 Activity), Bind 把当前游客绑定到该账号.
 */
abstract class ThirdLoginApi {
    /**
     * The three flows. start stores one of them in mMode, and request, onServerSuccess and
     * onLoginFailed branch on it.
     */
    private static final int MODE_LOGIN = 0;
    private static final int MODE_FAST = 1;
    private static final int MODE_BIND = 2;

    // ThirdManager.Third_Name 中的名字, 也是服务器的 type
    private final String mName;
    // 本地账号类型
    private final String mAccType;
    /**
     * Taken from the fragment in start or passed to reCheck. It is used for the progress hud,
     * messages, the request context and finish().
     */
    private Activity mActivity;
    private Bundle mBundle;
    private int mMode;
    // 最近一次插件登录的结果, 验证码通过后重试时再用
    private PDThirdUserInfo mUserInfo;

    ThirdLoginApi(String name, String accType) {
        mName = name;
        mAccType = accType;
    }

    /**
     * 调用 ThirdManager 对应的 xxxOnLogin
     */
    abstract void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback);

    public void Login(DialogFragment fragment, Bundle bundle) {
        start(fragment, bundle, MODE_LOGIN);
    }

    public void FastLogin(DialogFragment fragment, Bundle bundle) {
        start(fragment, bundle, MODE_FAST);
    }

    /**
     * @param bundle 游客的 token、userid
     */
    public void Bind(DialogFragment fragment, Bundle bundle) {
        start(fragment, bundle, MODE_BIND);
    }

    /**
     * 验证码通过后带上票据重新提交 (模式与上次相同)
     */
    void reCheck(Activity activity, String vertifyTicket, String vertifyRand) {
        // The activity is replaced first, so the hud and any later finish() act on the caller's
        // current activity.
        mActivity = activity;
        // Without a plugin result from an earlier start there is nothing to submit again. The hud
        // is hidden, and no request or callback follows.
        if (mUserInfo == null) {
            PDProgressHelper.getInstance().hideHud();
            return;
        }
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        request(vertifyTicket, vertifyRand);
    }

    private void start(DialogFragment fragment, Bundle bundle, int mode) {
        mActivity = fragment.getActivity();
        mBundle = bundle;
        mMode = mode;
        // Cleared first, so a reCheck after a failed plugin login cannot resend the openid of an
        // earlier account.
        mUserInfo = null;
        // The hud stays up through both the plugin step and the server step, and each success and
        // failure path hides it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        try {
            pluginLogin(fragment, bundle, new ThirdLoginCallback() {
                @Override
                public void onSuccess(int code, PDThirdUserInfo info) {
                    PDLog.i(mName + " plugin login success");
                    mUserInfo = info;
                    request("", "");
                }

                @Override
                public void onFailed(int code, PDThirdUserInfo info) {
                    PDLog.e(mName + " plugin login failed " + code);
                    onLoginFailed(true);
                }
            });
        } catch (Exception e) {
            // 没有配置这个插件
            PDLog.e(mName + " 登录插件未加载");
            PDLog.e(e);
            onLoginFailed(true);
        }
    }

    private void request(String vertifyTicket, String vertifyRand) {
        PDHttpBase.OnRequestListener<HttpMoudleBase> listener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDProgressHelper.getInstance().hideHud();
                // The data part of the result is passed on as text and parsed again in
                // onServerSuccess.
                onServerSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // 服务器的错误信息已由请求提示
                PDLog.e(mName + " login failed " + statusCode + " " + content);
                onLoginFailed(false);
            }
        };
        // Bind sends no captcha values, so the ticket and rand are used only in login and
        // fast-login modes.
        if (mMode == MODE_BIND) {
            PDLoginRequest.PDThirdBind(mActivity, mBundle.getString("token"), mBundle.getString("userid"), mName, mUserInfo, listener);
        } else {
            PDLoginRequest.PDThirdLogin(mActivity, mName, mUserInfo, vertifyTicket, vertifyRand, listener);
        }
    }

    private void onServerSuccess(String strdata) {
        try {
            JSONObject data = new JSONObject(strdata);
            // If token or userid is missing, getString throws, and the catch below calls
            // onLoginFailed(true).
            String token = data.getString("token");
            String userid = data.getString("userid");
            // 本地显示的账号名: 第三方名字, 没有时为 <type>_<openid>
            String account = mUserInfo.getOpenName();
            if (account == null || account.isEmpty()) {
                // For example, with type name T, openid 42 and no open name, the account becomes
                // T_42.
                account = mName + "_" + mUserInfo.getOpenId();
            }
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", account);
            bundle.putString("nickname", account);
            // The account is saved locally only when PDDBManager has an instance, but the platform
            // callback runs either way.
            if (PDDBManager.getInstance() != null) {
                PDDBManager.getInstance().login(account, token, userid, "ACCOUNT", mAccType);
            }
            if (mMode == MODE_BIND) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
            } else {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            }
            // The activity is closed after success in every mode, including login from the screen.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            onLoginFailed(true);
        }
    }

    /**
     * 登录界面中只提示, 留在界面上; 无界面登录与绑定把失败交给平台并关闭
     */
    private void onLoginFailed(boolean showMsg) {
        PDProgressHelper.getInstance().hideHud();
        Bundle bundle = new Bundle();
        // The failure bundle carries the fixed token errorToken and not a real token.
        bundle.putString("token", "errorToken");
        // In login mode the screen stays open. When showMsg is false, as for a server failure, no
        // message is shown here.
        if (mMode == MODE_LOGIN) {
            if (showMsg) {
                PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_third_login_failed"));
            }
        } else if (mMode == MODE_FAST) {
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            mActivity.finish();
        } else {
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, bundle);
            mActivity.finish();
        }
    }
}
