/*
 * Contract that every third-party login plugin implements. init receives the config bundle, the
 * lifecycle methods and the two result methods relay host events to the plugin, and doLogin
 * reports its outcome through ThirdLoginCallback.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * 第三方登录插件 (com.obvanix.sdk.plugin.<name>.Impl.LoginAccessImpl), 由 ThirdManager 按名字加载
 */
public interface LoginPluginInterface {

    /**
     * @param config "pdloginpluginconfig" -> PDLoginPluginConfig
     */
    void init(Context context, boolean debug, Bundle config);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Counterpart of onActivityResult for results delivered to a DialogFragment, which is the same
     * fragment type that doLogin and initThirdOnFragment receive.
     */
    void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data);

    void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback);

    void doLogout(Activity activity);

    void initThirdOnFragment(DialogFragment fragment);
}
