/*
 * Implements LoginPluginInterface for a login plugin that is not in the build. Every setup,
 * lifecycle, result, fragment and logout method does nothing, and doLogin fails at once.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * 打包时没有带上的登录插件用这个空实现: 登录直接失败
 */
public class thirdEmptyLoginImpl implements LoginPluginInterface {

    @Override
    public void init(Context context, boolean debug, Bundle config) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        PDLog.e("登录插件未打包, 无法登录");
        // The failure is reported synchronously, before doLogin returns, with code 1 and an empty
        // PDThirdUserInfo. The caller's failure path therefore runs inside this call.
        callback.onFailed(1, new PDThirdUserInfo());
    }

    @Override
    public void doLogout(Activity activity) {
    }

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {
    }
}
