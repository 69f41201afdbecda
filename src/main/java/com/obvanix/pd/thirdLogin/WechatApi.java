/*
 * Ties ThirdLoginApi to the WeChat plugin through one shared instance created when the class
 * loads. It uses the type name WECHAT and the local account type wx_acc_type, and hands the plugin
 * step to ThirdManager.weChatOnLogin. reDoFastLogin submits again after a captcha, reusing the
 * mode and plugin result from the last start.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.ThirdLoginCallback;

/**
 * WeChat 账号登录与游客绑定
 */
public class WechatApi extends ThirdLoginApi {
    private static final WechatApi ourInstance = new WechatApi();

    public static WechatApi getInstance() {
        return ourInstance;
    }

    private WechatApi() {
        super(ThirdManager.Third_Name.WECHAT, "wx_acc_type");
    }

    @Override
    void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        ThirdManager.getInstance().weChatOnLogin(fragment, bundle, callback);
    }

    /**
     * 验证码通过后重新提交, fromInternational 为无界面登录 (与上次的模式相同)
     */
    public void reDoFastLogin(Activity activity, String vertifyTicket, String vertifyRand, boolean fromInternational) {
        reCheck(activity, vertifyTicket, vertifyRand);
    }
}
