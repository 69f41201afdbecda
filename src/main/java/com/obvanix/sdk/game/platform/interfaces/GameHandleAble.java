package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import java.util.Map;

/**
 * Contract for every game-facing SDK call. Most methods report their outcome asynchronously
 * through the callback given to init, using the PlatformGame.Code values, so init has to come
 * first.
 */
public interface GameHandleAble {

    /**
     * 判断接口是否可用
     *
     * @param api PlatformGame.Api 中的接口值
     * @return true|false
     */
    boolean apiAvailable(int api);

    /**
     * 展示関連開発者webページ(Facebook)
     */
    void doOpenFBFanPage(Activity activity);

    /**
     * 支払い
     */
    void pay(Activity activity, Goods goods, String extStr);

    /**
     * 支払い
     *
     * @param limit 限定次数
     */
    void payWithLimit(final Activity activity, int limit, Goods goods, String extStr);

    /**
     * 消費履歴
     */
    void payHistory(Activity activity, int page, int pageSize);

    /**
     * 消費履歴画面呼び出し
     */
    void payHistoryActivity(Activity activity);

    /**
     * ギフトカード支払い
     */
    void payGiftCard(Activity activity, String cardPin, String extStr);

    /**
     * The result comes back as HOST_SUCCESS or HOST_FAILED.
     */
    void getHost(Activity activity);

    /**
     * The offsets position the floating window; getHorizontalOffset and getVerticalOffset read
     * them back.
     */
    void floatWindow(Activity activity, boolean isLogined, int verticalOffset, int horizontalOffset);

    /**
     * 客服中心
     */
    void callCustomerService(Activity activity);

    /**
     * 客服中心Web
     */
    void callCustomerServiceWeb(Activity activity);

    /**
     * 检查游戏禁止状态
     */
    void doCheckGameForbidden(Activity activity);

    /**
     * 重置游客
     */
    void reSetGuest(Activity activity);

    /**
     * 初期化
     *
     * @param isDebug boolean
     */
    void init(Activity activity, boolean isDebug, OnGameHandleCallback onGameHandleCallback);

    /**
     * ログイン
     */
    void login(Activity activity, boolean autoLogin);

    /**
     * 指定タイプでログイン
     */
    void loginWithType(Activity activity, String type, boolean autoLogin);

    /**
     * アカウント切替
     */
    void switchUser(Activity activity);

    /**
     * ログイン画面へ戻す
     */
    void logout(Activity activity);

    /**
     * 退出游戏
     */
    void exit(Activity activity);

    /**
     * ユーザーセンター画面へアクセス
     */
    void userCenter(Activity activity);


    /**
     * ZDC.
     *
     * @param activity
     */
    void zdcCenter(Activity activity);

    /**
     * 取得產品
     */
    void goodsData(Activity activity);

    /**
     * 取得水平偏移
     */
    int getHorizontalOffset(Activity activity);

    /**
     * 取得垂直偏移
     */
    int getVerticalOffset(Activity activity);

    /**
     * 調用WebView
     *
     * @param activity
     * @param url
     * @param width
     * @param height
     * @param buttonName
     * @param targetUrl
     */
    void callWebView(Activity activity, String url, final int width, final int height, String buttonName, String targetUrl);

    /**
     * 請求相應許可權
     *
     * @param activity
     */
    Boolean requestPermission(Activity activity, String permission, String requestCode);

    /**
     * 获取相册、相机图片路径
     *
     * @param activity
     * @param maxNum
     * @param pickFrom
     */
    void getImagePath(Activity activity, int maxNum, int pickFrom);

    /**
     * QR CODE login
     *
     * @param activity
     */
    void doStartQRLogin(Activity activity, String url);

    /**
     * Do Save Image To PhotoLibrary
     *
     * @param activity
     * @param imagePath
     */
    void doSaveImageToPhotoLibrary(Activity activity, String imagePath);

    /**
     * 显示分享界面
     *
     * @param content
     */
    void doShare(Activity activity, String content);

    /**
     * 設置BI信息時使用
     */
    String doSetExtData(Activity activity, String key, String value);

    /**
     * 游戏启动时调用
     */
    void gameStarted(Activity activity, GameInfo gameInfo);

    /**
     * 获取用户登录类型
     */
    String UserLoginType(Activity activity);

    /**
     * QQ会员
     *
     * @param activity
     */
    void doQQVIP(Activity activity);

    /**
     * 认证启动
     */
    void opencertification(Activity activity);

    /**
     * @return 返回SDK语言
     */
    String getSDKLangue(Activity activity);

    /**
     * 扩展通用接口
     * @param activity
     * @param bundle
     */
    void extCommonAPI(Activity activity,Bundle bundle);

    /**
     * 商店评价跳转
     */
    void callStoreReview(Activity activity);
    /**
     * 网页调查
     * @param activity
     */
    void WebInvestigation(Activity activity);

    /**
     * 插入本地通知
     *
     * @param activity
     * @param bundle
     */
    void addLocalNotification(Activity activity, Bundle bundle);

    /**
     * 清楚当前所有通知
     * 应与addLocalNotification()配合使用
     *
     * @param activity
     */
    void clearLocalNotifications(Activity activity);

    /**
     * 绑定游客
     * @param activity
     * @param bindType
     */
    void doBindGuest(Activity activity, String bindType);

    /**
     * 解绑游客
     * @param activity
     */
    void doUnbindGuest(Activity activity);

    /**
     * 获取信号强度
     * @param activity
     * @return 返回信号强度
     */
    int getSignalStrength(Activity activity);

    /**
     * 获取Push通知TOKEN
     * @param activity
     * @return
     */
    String getPushToken(Activity activity);

    /**
     * Associates the push token from getPushToken with the given account id.
     */
    void bindPushAccountId(Activity activity,String accountId);

    String getChannelID(Activity activity);

    /**
     * 查询权限通知节点状态
     * @param activity
     * @param log
     */
    void getNoticeNodeState(Activity activity,String log);

    /**
     * 各个国家支持调用的方法
     * @param activity
     * @return
     */
    Boolean getApiAvailable(Activity activity, int code);

    /**
     * 判断申请的权限是否授权
     * @param activity
     * @return
     */
    Boolean checkPermission(Activity activity, String permission, String requestCode);

    /**
     * 判断当前SDK国家
     * @param activity
     * @return
     */
    String getSysCountry(Activity activity);

    /**
     * 获取ECID
     * @param activity
     * @return
     */
    String getECID(Activity activity);

    /**
     * 验证用户Token
     * @param token
     * @param dict
     */
    void verifyToken(final String token, Map<String, String> dict);

    /**
     * 设置当前SDK语言
     * @param activity
     * @param language
     */
    void setSDKLangue(Activity activity, String language);

    /**
     * Android permission results have to be forwarded here from the host Activity, or
     * requestPermission never completes.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 判断是否是欧盟国家
     * @param activity
     * @return
     */
    Boolean isEuCountry(Activity activity);

    /**
     * 是否开启消息通知，返回TRUE为开启，否则为FALSE
     * @param activity
     * @return
     */
    Boolean checkSystemPushFlag(Activity activity);

    /**
     * 跳转到当前游戏的设置
     * @param activity
     */
    void openAppSetting(Activity activity);

    /**
     * 打印游戏事件
     * @param activity
     * @param key
     * @param value
     */
    void printGameEvent(Activity activity, String key, String value);

    /**
     * 显示隐私协议
     * @param activity
     */
    void showPrivacyProtocol(Activity activity);

    /**
     * 释放SDK资源
     * @param activity
     */
    void resourceClear(Activity activity);

    /**
     * 快速客服中心
     * @param activity
     */
    void serviceCenter(Activity activity);

    /**
     * The host Activity forwards its own onNewIntent here.
     */
    void onNewIntent(Intent intent);
}
