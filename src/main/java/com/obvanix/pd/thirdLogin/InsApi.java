/*
 * Ties ThirdLoginApi to the Instagram plugin through one shared instance created when the class
 * loads. It uses the type name INS and the local account type ins_acc_type, and hands the plugin
 * step to ThirdManager.insOnLogin. reDoFastLogin submits again after a captcha, reusing the mode
 * and plugin result from the last start.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.ThirdLoginCallback;

/**
 * Instagram 账号登录与游客绑定
 */
public class InsApi extends ThirdLoginApi {
    private static final InsApi ourInstance = new InsApi();

    public static InsApi getInstance() {
        return ourInstance;
    }

    private InsApi() {
        super(ThirdManager.Third_Name.INS, "ins_acc_type");
    }

    @Override
    void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        ThirdManager.getInstance().insOnLogin(fragment, bundle, callback);
    }

    /**
     * 验证码通过后重新提交, fromInternational 为无界面登录 (与上次的模式相同)
     */
    public void reDoFastLogin(Activity activity, String vertifyTicket, String vertifyRand, boolean fromInternational) {
        reCheck(activity, vertifyTicket, vertifyRand);
    }
}
