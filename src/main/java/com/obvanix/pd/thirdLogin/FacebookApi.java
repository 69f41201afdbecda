/*
 * Ties ThirdLoginApi to the Facebook plugin through one shared instance created when the class
 * loads. It uses the type name FACEBOOK and the local account type fb_acc_type, and hands the
 * plugin step to ThirdManager.facebookOnLogin. reDoFaceBookLoginCheck submits again after a
 * captcha, reusing the mode and plugin result from the last start.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.ThirdLoginCallback;

/**
 * Facebook 账号登录与游客绑定
 */
public class FacebookApi extends ThirdLoginApi {
    private static final FacebookApi ourInstance = new FacebookApi();

    public static FacebookApi getInstance() {
        return ourInstance;
    }

    private FacebookApi() {
        super(ThirdManager.Third_Name.FACEBOOK, "fb_acc_type");
    }

    @Override
    void pluginLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        ThirdManager.getInstance().facebookOnLogin(fragment, bundle, callback);
    }

    /**
     * 验证码通过后重新提交, fromInternational 为无界面登录 (与上次的模式相同)
     */
    public void reDoFaceBookLoginCheck(Activity activity, String vertifyTicket, String vertifyRand, boolean fromInternational) {
        reCheck(activity, vertifyTicket, vertifyRand);
    }
}
