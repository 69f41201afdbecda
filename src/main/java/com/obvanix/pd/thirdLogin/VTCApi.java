/*
 * Ties ThirdLoginApi to the VTC plugin through one shared instance created when the class loads.
 * It uses the type name VTC and the local account type vtc_acc_type, and hands the plugin step to
 * ThirdManager.vtcOnLogin. reDoFastLogin submits again after a captcha, reusing the mode and
 * plugin result from the last start.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.ThirdLoginCallback;

/**
 * VTC 账号登录与游客绑定
 */
public class VTCApi extends ThirdLoginApi {
    private static final VTCApi ourInstance = new VTCApi();

    public static VTCApi getInstance() {
        return ourInstance;
    }

    private VTCApi() {
        super(ThirdManager.Third_Name.VTC, "vtc_acc_type");
    }

    @Override
    void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        ThirdManager.getInstance().vtcOnLogin(fragment, bundle, callback);
    }

    /**
     * 验证码通过后重新提交, fromInternational 为无界面登录 (与上次的模式相同)
     */
    public void reDoFastLogin(Activity activity, String vertifyTicket, String vertifyRand, boolean fromInternational) {
        reCheck(activity, vertifyTicket, vertifyRand);
    }
}
