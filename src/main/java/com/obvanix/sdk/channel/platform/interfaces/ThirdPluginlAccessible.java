/*
 * Declares the calls a channel or plugin must accept: Activity lifecycle forwards, account
 * actions, payment for an order id, several center screens, a float window and generic extension
 * hooks. It holds no behavior; each implementation decides what each call does.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * 渠道与第三方插件共同的接口, 由 GameAccessImpl 逐个调用
 */
public interface ThirdPluginlAccessible {
    void init(Activity activity, PlatformConfig config);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Arguments follow Activity.onActivityResult, with the activity added in front.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    /**
     * This call and the next two take no Activity, unlike the other lifecycle forwards.
     */
    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration configuration);

    void onSaveInstanceState(Bundle bundle);

    void login(Activity activity, boolean autoLogin);

    void logout(Activity activity);

    void switchUser(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);

    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    boolean payHistory(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void zdcCenter(Activity activity);

    void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int api);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);
}
