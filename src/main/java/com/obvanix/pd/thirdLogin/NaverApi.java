/*
 * Ties ThirdLoginApi to the Naver plugin through one shared instance created when the class loads.
 * It uses the type name NAVER and the local account type naver_acc_type, and hands the plugin step
 * to ThirdManager.naverOnLogin. reDoFastLogin submits again after a captcha, reusing the mode and
 * plugin result from the last start.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.ThirdLoginCallback;

/**
 * Naver 账号登录与游客绑定
 */
public class NaverApi extends ThirdLoginApi {
    private static final NaverApi ourInstance = new NaverApi();

    public static NaverApi getInstance() {
        return ourInstance;
    }

    private NaverApi() {
        super(ThirdManager.Third_Name.NAVER, "naver_acc_type");
    }

    @Override
    void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        ThirdManager.getInstance().naverOnLogin(fragment, bundle, callback);
    }

    /**
     * 验证码通过后重新提交, fromInternational 为无界面登录 (与上次的模式相同)
     */
    public void reDoFastLogin(Activity activity, String vertifyTicket, String vertifyRand, boolean fromInternational) {
        reCheck(activity, vertifyTicket, vertifyRand);
    }
}
