/*
 * Ties ThirdLoginApi to the Google plugin through one shared instance created when the class
 * loads. It uses the type name GOOGLE and the local account type gp_acc_type, and hands the plugin
 * step to ThirdManager.googleOnLogin. reCheckGoogleLogin submits again after a captcha, reusing
 * the mode and plugin result from the last start.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.ThirdLoginCallback;

/**
 * Google 账号登录与游客绑定
 */
public class GoogleApi extends ThirdLoginApi {
    private static final GoogleApi ourInstance = new GoogleApi();

    public static GoogleApi getInstance() {
        return ourInstance;
    }

    private GoogleApi() {
        super(ThirdManager.Third_Name.GOOGLE, "gp_acc_type");
    }

    @Override
    void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        ThirdManager.getInstance().googleOnLogin(fragment, bundle, callback);
    }

    /**
     * 验证码通过后重新提交, fromInternational 为无界面登录 (与上次的模式相同)
     */
    public void reCheckGoogleLogin(Activity activity, String vertifyTicket, String vertifyRand, boolean fromInternational) {
        reCheck(activity, vertifyTicket, vertifyRand);
    }
}
