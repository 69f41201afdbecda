/*
 * Game-facing implementation of the SDK interfaces. Most calls pass straight to the GameAccessImpl
 * instance, and game beans are converted to channel beans on the way. Calls that need only
 * framework services go to a SystemFunctions owned by this object, and three configuration lookups
 * read common.properties directly. onActivityResult offers each result to SystemFunctions first
 * and passes it on only when unclaimed, which keeps image-picker results out of the channel layer.
 */
package com.obvanix.sdk.game.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import java.util.Map;

/**
 * 游戏调用的 SDK 实现: 游戏的 Goods / GameInfo 转成渠道层的 GoodsItem / ChannelGameInfo, 调用交给 GameAccessImpl;
 * 只用系统功能的接口在 SystemFunctions
 */
public class GameHandleImpl implements GameHandleAble, GameLifeCycleAble, GameTestable, GamePluginVoiceAble {
    /**
     * Fetched once when this object is built; every channel-facing call below goes through it.
     */
    private final GameAccessImpl mAccess = GameAccessImpl.getInstance();
    /**
     * Owned by this object and holds the image count between getImagePath and onActivityResult, so
     * both calls must reach this same GameHandleImpl.
     */
    private final SystemFunctions mSystem = new SystemFunctions();

    /**
     * Copies only the id and price; goods must not be null, because it is dereferenced here.
     */
    private static GoodsItem toGoodsItem(Goods goods) {
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.setGoodsRegisterId(goods.getGoodsRegisterId());
        goodsItem.setGoodsPrice(goods.getGoodsPrice());
        return goodsItem;
    }

    /**
     * Copies all six values field by field, so the game's bean never reaches the channel layer;
     * gameInfo must not be null.
     */
    private static ChannelGameInfo toChannelGameInfo(GameInfo gameInfo) {
        ChannelGameInfo info = new ChannelGameInfo();
        info.setGameUid(gameInfo.getGameUid());
        info.setZoneId(gameInfo.getZoneId());
        info.setZoneName(gameInfo.getZoneName());
        info.setRoleId(gameInfo.getRoleId());
        info.setRoleName(gameInfo.getRoleName());
        info.setRoleLevel(gameInfo.getRoleLevel());
        return info;
    }

    @Override
    public boolean apiAvailable(int api) {
        // Same check as getApiAvailable, which returns the result boxed as a Boolean.
        return mAccess.apiAvailable(api);
    }

    @Override
    public void doOpenFBFanPage(Activity activity) {
        // Handled locally from the fb_fanpage_url setting; the channel layer is not involved.
        mSystem.doOpenFBFanPage(activity);
    }

    @Override
    public void pay(Activity activity, Goods goods, String extStr) {
        // The goods are converted first; extStr passes through unchanged.
        mAccess.pay(activity, toGoodsItem(goods), extStr);
    }

    @Override
    public void payWithLimit(Activity activity, int limit, Goods goods, String extStr) {
        // The limit and extStr pass through unchanged; only the goods are converted.
        mAccess.payWithLimit(activity, limit, toGoodsItem(goods), extStr);
    }

    @Override
    public void payHistory(Activity activity, int page, int pageSize) {
        mAccess.payHistory(activity, page, pageSize);
    }

    @Override
    public void payHistoryActivity(Activity activity) {
        mAccess.payHistoryActivity(activity);
    }

    @Override
    public void payGiftCard(Activity activity, String cardPin, String extStr) {
        mAccess.payGiftCard(activity, cardPin, extStr);
    }

    @Override
    public void getHost(Activity activity) {
        mAccess.getHost(activity);
    }

    @Override
    public void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset) {
        mAccess.floatWindow(activity, isLogined, verticalOffset, horizontalOffset);
    }

    @Override
    public void callCustomerService(Activity activity) {
        mAccess.callCustomerService(activity);
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        mAccess.callCustomerServiceWeb(activity);
    }

    @Override
    public void doCheckGameForbidden(Activity activity) {
        mAccess.doCheckGameForbidden(activity);
    }

    @Override
    public void reSetGuest(Activity activity) {
        mAccess.reSetGuest(activity);
    }

    @Override
    public void init(Activity activity, boolean isDebug, OnGameHandleCallback onGameHandleCallback) {
        mAccess.init(activity, isDebug, onGameHandleCallback);
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
        mAccess.login(activity, autoLogin);
    }

    @Override
    public void loginWithType(Activity activity, String type, boolean autoLogin) {
        mAccess.loginWithType(activity, type, autoLogin);
    }

    @Override
    public void switchUser(Activity activity) {
        mAccess.switchUser(activity);
    }

    @Override
    public void logout(Activity activity) {
        mAccess.logout(activity);
    }

    @Override
    public void exit(Activity activity) {
        mAccess.exit(activity);
    }

    @Override
    public void userCenter(Activity activity) {
        mAccess.userCenter(activity);
    }

    @Override
    public void zdcCenter(Activity activity) {
        mAccess.zdcCenter(activity);
    }

    @Override
    public void goodsData(Activity activity) {
        mAccess.goodsData(activity);
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        return mAccess.getHorizontalOffset();
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        return mAccess.getVerticalOffset();
    }

    @Override
    public void callWebView(Activity activity, String url, int width, int height, String buttonName, String targetUrl) {
        mAccess.callWebView(activity, url);
    }

    @Override
    public Boolean requestPermission(Activity activity, String permission, String requestCode) {
        return mAccess.requestPermission(activity, permission, requestCode);
    }

    @Override
    public void getImagePath(Activity activity, int maxNum, int pickFrom) {
        // Returns at once. The paths arrive later through PlatformCallbackHandle, and only after
        // the game's Activity forwards onActivityResult to this object.
        mSystem.getImagePath(activity, maxNum, pickFrom);
    }

    @Override
    public void doStartQRLogin(Activity activity, String url) {
        mAccess.doStartQRLogin(activity, url);
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String imagePath) {
        // The outcome and the new content uri are reported through PlatformCallbackHandle, not
        // returned.
        mSystem.doSaveImageToPhotoLibrary(activity, imagePath);
    }

    @Override
    public void doShare(Activity activity, String content) {
        mAccess.doShare(activity, content);
    }

    @Override
    public String doSetExtData(Activity activity, String key, String value) {
        return mAccess.doSetExtData(activity, key, value);
    }

    @Override
    public void gameStarted(Activity activity, GameInfo gameInfo) {
        // The channel layer receives a fresh ChannelGameInfo built from the game's GameInfo.
        mAccess.gameStarted(activity, toChannelGameInfo(gameInfo));
    }

    @Override
    public String UserLoginType(Activity activity) {
        return mAccess.UserLoginType(activity);
    }

    @Override
    public void doQQVIP(Activity activity) {
        mAccess.doQQVIP(activity);
    }

    @Override
    public void opencertification(Activity activity) {
        mAccess.opencertification(activity);
    }

    @Override
    public String getSDKLangue(Activity activity) {
        return mAccess.getSDKLangue(activity);
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {
        mAccess.extCommonAPI(activity, bundle);
    }

    @Override
    public void callStoreReview(Activity activity) {
        mSystem.callStoreReview(activity);
    }

    @Override
    public void WebInvestigation(Activity activity) {
        mAccess.WebInvestigation(activity);
    }

    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
        // Schedules an alarm on this device through AlarmManager; no channel call is made.
        mSystem.addLocalNotification(activity, bundle);
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
        // Cancels the alarms recorded by addLocalNotification and every notification this app is
        // showing.
        mSystem.clearLocalNotifications(activity);
    }

    @Override
    public void doBindGuest(Activity activity, String bindType) {
        mAccess.doBindGuest(activity, bindType);
    }

    @Override
    public void doUnbindGuest(Activity activity) {
        mAccess.doUnbindGuest(activity);
    }

    @Override
    public int getSignalStrength(Activity activity) {
        // Wi-Fi level from 0 to 4; it is 0 when no Wi-Fi network is connected.
        return mSystem.getSignalStrength(activity);
    }

    @Override
    public String getPushToken(Activity activity) {
        return mAccess.getPushToken(activity);
    }

    @Override
    public void bindPushAccountId(Activity activity, String accountId) {
        mAccess.bindPushAccountId(activity, accountId);
    }

    @Override
    public String getChannelID(Activity activity) {
        // Read from common.properties with the activity as Context, using key channel_id.
        return PropertiesUtil.getCommPro(activity, "channel_id");
    }

    @Override
    public void getNoticeNodeState(Activity activity, String log) {
        mAccess.getNoticeNodeState(activity, log);
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int code) {
        // Same channel check as apiAvailable, boxed as a Boolean.
        return mAccess.apiAvailable(code);
    }

    @Override
    public Boolean checkPermission(Activity activity, String permission, String requestCode) {
        // Only the activity and permission reach the channel layer.
        return mAccess.checkPermission(activity, permission);
    }

    @Override
    public String getSysCountry(Activity activity) {
        // Comes from the PD_DOMAIN_AREA configuration value, not from the device. isEuCountry
        // reads the SIM, the network or the locale instead.
        return PropertiesUtil.getCommPro(activity, "PD_DOMAIN_AREA");
    }

    @Override
    public String getECID(Activity activity) {
        // Read from common.properties under key ecid.
        return PropertiesUtil.getCommPro(activity, "ecid");
    }

    @Override
    public void verifyToken(String token, Map<String, String> dict) {
        mAccess.verifyToken(token, dict);
    }

    @Override
    public void setSDKLangue(Activity activity, String language) {
        mAccess.setSDKLangue(activity, language);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the channel layer; SystemFunctions requests no
        // permissions.
        mAccess.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Boolean isEuCountry(Activity activity) {
        // Decided on the device from the SIM, then the network, then the locale country.
        return mSystem.isEuCountry(activity);
    }

    @Override
    public Boolean checkSystemPushFlag(Activity activity) {
        // Reflects whether the user allows this app's notifications in system settings.
        return mSystem.checkSystemPushFlag(activity);
    }

    @Override
    public void openAppSetting(Activity activity) {
        mSystem.openAppSetting(activity);
    }

    @Override
    public void printGameEvent(Activity activity, String key, String value) {
        mAccess.printGameEvent(activity, key, value);
    }

    @Override
    public void showPrivacyProtocol(Activity activity) {
        mAccess.showPrivacyProtocol(activity);
    }

    @Override
    public void resourceClear(Activity activity) {
        mAccess.resourceClear(activity);
    }

    @Override
    public void serviceCenter(Activity activity) {
        mAccess.serviceCenter(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Each lifecycle callback from here on passes unchanged to GameAccessImpl; only
        // onActivityResult is filtered.
        mAccess.onNewIntent(intent);
    }

    @Override
    public void onStart(Activity activity) {
        mAccess.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mAccess.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mAccess.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mAccess.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mAccess.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mAccess.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Image-picker results are consumed by SystemFunctions; any other request code falls
        // through to the channel layer.
        if (!mSystem.onActivityResult(activity, requestCode, resultCode, data)) {
            mAccess.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mAccess.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mAccess.onSaveInstanceState(outState);
    }
}
