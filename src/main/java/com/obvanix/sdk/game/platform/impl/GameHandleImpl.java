package com.obvanix.sdk.game.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import java.util.Map;

/**
 * 游戏调用的 SDK 实现 (骨架: 各方法由游戏层 issue 接入 GameAccessImpl)
 */
public class GameHandleImpl implements GameHandleAble, GameLifeCycleAble, GameTestable, GamePluginVoiceAble {

    @Override
    public boolean apiAvailable(int api) {
        return false;
    }

    @Override
    public void doOpenFBFanPage(Activity activity) {
    }

    @Override
    public void pay(Activity activity, Goods goods, String extStr) {
    }

    @Override
    public void payWithLimit(Activity activity, int limit, Goods goods, String extStr) {
    }

    @Override
    public void payHistory(Activity activity, int page, int pageSize) {
    }

    @Override
    public void payHistoryActivity(Activity activity) {
    }

    @Override
    public void payGiftCard(Activity activity, String cardPin, String extStr) {
    }

    @Override
    public void getHost(Activity activity) {
    }

    @Override
    public void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset) {
    }

    @Override
    public void callCustomerService(Activity activity) {
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
    }

    @Override
    public void doCheckGameForbidden(Activity activity) {
    }

    @Override
    public void reSetGuest(Activity activity) {
    }

    @Override
    public void init(Activity activity, boolean isDebug, OnGameHandleCallback onGameHandleCallback) {
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
    }

    @Override
    public void loginWithType(Activity activity, String type, boolean autoLogin) {
    }

    @Override
    public void switchUser(Activity activity) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {
    }

    @Override
    public void userCenter(Activity activity) {
    }

    @Override
    public void zdcCenter(Activity activity) {
    }

    @Override
    public void goodsData(Activity activity) {
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        return 0;
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        return 0;
    }

    @Override
    public void callWebView(Activity activity, String url, int width, int height, String buttonName, String targetUrl) {
    }

    @Override
    public Boolean requestPermission(Activity activity, String permission, String requestCode) {
        return null;
    }

    @Override
    public void getImagePath(Activity activity, int maxNum, int pickFrom) {
    }

    @Override
    public void doStartQRLogin(Activity activity, String teatURL) {
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String imagePath) {
    }

    @Override
    public void doShare(Activity activity, String content) {
    }

    @Override
    public String doSetExtData(Activity activity, String key, String value) {
        return null;
    }

    @Override
    public void gameStarted(Activity activity, GameInfo gameInfo) {
    }

    @Override
    public String UserLoginType(Activity activity) {
        return null;
    }

    @Override
    public void doQQVIP(Activity activity) {
    }

    @Override
    public void opencertification(Activity activity) {
    }

    @Override
    public String getSDKLangue(Activity activity) {
        return null;
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {
    }

    @Override
    public void callStoreReview(Activity activity) {
    }

    @Override
    public void WebInvestigation(Activity activity) {
    }

    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
    }

    @Override
    public void doBindGuest(Activity activity, String teatURL) {
    }

    @Override
    public void doUnbindGuest(Activity activity) {
    }

    @Override
    public int getSignalStrength(Activity activity) {
        return 0;
    }

    @Override
    public String getPushToken(Activity activity) {
        return null;
    }

    @Override
    public void bindPushAccountId(Activity activity, String accountId) {
    }

    @Override
    public String getChannelID(Activity activity) {
        return null;
    }

    @Override
    public void getNoticeNodeState(Activity activity, String log) {
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int code) {
        return null;
    }

    @Override
    public Boolean checkPermission(Activity activity, String permission, String requestCode) {
        return null;
    }

    @Override
    public String getSysCountry(Activity activity) {
        return null;
    }

    @Override
    public String getECID(Activity activity) {
        return null;
    }

    @Override
    public void verifyToken(String token, Map<String, String> dict) {
    }

    @Override
    public void setSDKLangue(Activity activity, String c) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public Boolean isEuCountry(Activity activity) {
        return null;
    }

    @Override
    public Boolean checkSystemPushFlag(Activity activity) {
        return null;
    }

    @Override
    public void openAppSetting(Activity activity) {
    }

    @Override
    public void printGameEvent(Activity activity, String key, String value) {
    }

    @Override
    public void showPrivacyProtocol(Activity activity) {
    }

    @Override
    public void resourceClear(Activity activity) {
    }

    @Override
    public void serviceCenter(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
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
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
