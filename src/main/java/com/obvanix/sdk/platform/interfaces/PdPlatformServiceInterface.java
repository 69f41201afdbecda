package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * Description:<渠道公共服务接口><br>
 */
public interface PdPlatformServiceInterface {

    /**
     * SDK初始化
     * 接入方需要实现的功能：
     * 执行SDK初始化
     */
    void init(Activity activity, boolean isDebug, OnGameHandleCallback onGameHandleCallback);

    /**
     * 用户登录
     */
    void login(String param);
    /**
     * 用户注销
     */
    void logout(String param); 
    /**
     * 用户中心
     */
    void userCenter();
    /**
     * 内购功能支持
     */
    void pay(String gorderno, String goodname, int point, String gdesc, String couponid, double price, String ext1);

    /**
     * Payment with amount limit
     *
     * @param activity
     * @param paytype
     * @param gorderno
     * @param point
     * @param goodname
     * @param gdesc
     * @param price
     * @param couponid
     * @param ext1
     */
    public void payWithLimit(Activity activity, int paytype, String gorderno, int point, String goodname, String gdesc, double price, String couponid, String ext1);

    /**
     * login with type
     *
     * @param loginType
     * @param view
     */
    public void loginWithType(String loginType, boolean view);
    /**
     * 生命周期支持
     */
    void onRestart(Activity activity);

    /**
     * Lifecycle hooks are forwarded from the host Activity's matching callbacks.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    /**
     * Runs from the host Activity's onDestroy, after which the Activity must not be used.
     */
    void onDestroy(Activity activity);

    /**
     * QQ VIP
     *
     * @param activity
     */
    public void doQQVIP(Activity activity);
    /**
     * 设置分享对象，分享内容
     */
    void doShare(String shareData);

    /**
     * FCM或Baidu push 绑定用户
     *
     * @param account
     */
    void bindPushAccount(String account);

    /**
     * 获取push token
     */
    String getPushToken();

    /**
     * open Facebook fans page
     *
     * @param activity
     */
    public void doOpenFBFanPage(Activity activity);
    /**
     * 设置外部扩展参数
     */
    String doSetExtData(String key, String value);

    /**
     * bind guest
     *
     * @param activity
     */
    public void doBindGuest(Activity activity, String email);

    /**
     * 重置guest
     *
     * @param activity
     */
    void reSetGuest(Activity activity);

    /**
     * unbind Guest
     *
     * @param activity
     */
    void doUnbindGuest(Activity activity);
    /**
     * 执行callCustomerService
     */
    void callCustomerService(Activity activity);

    /**
     * 弹出充值码输入框
     *
     * @param cardNo
     * @param cardPwd
     */
    void payGiftCard(Activity activity, String cardNo, String cardPwd);

    /**
     * 执行退出游戏操作
     */
    void exit();

    /**
     * 获取ECID
     *
     * @param activity
     * @return
     */
    String getECID(Activity activity);


    /**
     * get sys Languages
     *
     * @return
     */
    String getSysLangue();

    /**
     * get sys Country
     *
     * @return
     */
    String getSysCountry();

    /**
     * get channel id
     *
     * @param activity
     * @return
     */
    String getChannelID(Activity activity);

    /**
     * get device Id
     *
     * @return
     */
    String GetDeviceID();

    /**
     * do open request review
     *
     * @param activity
     */
    void doOpenRequestReview(Activity activity);

    /**
     * do save image to photo library
     *
     * @param imageUrl
     */
    void doSaveImageToPhotoLibrary(String imageUrl);

    /**
     * 获取图片路径
     *
     * @param code
     */
    void doGetImagePath(int code, int game);
    /**
     * 增加本地消息推送
     *
     * @param timeUnitType
     * @param title
     * @param content
     * @param playTime
     * @param identification
     */
    void addLocalNotification(String timeUnitType, String title, String content, String playTime, String identification);

    /**
     * 清除所有本地消息推送
     */
    void clearLocalNotifications();

    /**
     * get user login type
     *
     * @param activity
     * @return
     */
    String UserLoginType(Activity activity);

    /**
     * open web investigation
     */
    public void WebInvestigation();

    /**
     * param is passed through as given to the QR login flow.
     */
    public void doStartQRLogin(String param);

    /**
     * Vertical inset of the given Activity, returned as an int.
     */
    int getVerticalOffset(Activity activity);

    /**
     * Horizontal inset of the given Activity, returned as an int.
     */
    int getHorizontalOffset(Activity activity);

    /**
     * Signal strength reading for the given Activity, returned as an int.
     */
    int getSignalStrength(Activity activity);


    /**
     * 获取消息是否开启状态
     */
    void getNoticeNodeState(int messageNo, String number);

    /**
     * 获取系统消息是否开启
     */
    boolean checkSystemPushFlag();

    /**
     * 显示隐私页面
     *
     * @param activity
     */
    void showPrivacyProtocol(Activity activity);

    /**
     * 在指定位置显示特定页
     *
     * @param activity
     * @param url
     * @param x
     * @param y
     * @param width
     * @param height
     */
    void callWebView(Activity activity, String url, int x, int y, String width, String height);


    /**
     * Returns boxed Boolean rather than boolean, so callers unboxing the result should allow for
     * null.
     */
    Boolean checkPermission(Activity activity, String permissionName, String permissionDescribe);

    /**
     * permissionDescribe is the text that goes with the request; the Boolean result follows the
     * same boxing rule as checkPermission.
     */
    Boolean requestPermission(Activity activity, String permissionName, String permissionDescribe);

    /**
     * Opens the system settings page for this app.
     */
    void openAppSetting();

    /**
     * get products details data
     */
    void getProductsList();

    /**
     * PGV SDK Implemented interface
     * 一、PGV SDK initialization
     * 1、mode：PGV playback mode
     * 二、The interface of PGV SDK
     * 1、start recording
     * 2、stop recording
     * 3、stop playing the recording that is playing
     * 4、cancel recording
     * 5、loop
     * 6、play back recording file online, onlineFileId: file ID.
     * 如果想要实现话筒点一下录音，松开自动播放，相关接口 拆分如下：
     * Step 1、PGVStartRecording(录音)
     * Step 2、PGVStopRecording(停止录音)
     * Step 3、PGVPlayServerRecordedFile(开始在线播放录音)
     * Step 4、PGVStopPlayRecordedFile(停止播放录音)
     */
    void PGVSetMode(int mode);

    /**
     * Starts a recording; call PGVSetMode first so the SDK is initialised.
     */
    void PGVStartRecording();

    /**
     * Ends the recording begun by PGVStartRecording.
     */
    void PGVStopRecording();

    /**
     * Plays a recording from the server, identified by onlineFileId, with filePath as the local
     * location.
     */
    void PGVPlayServerRecordedFile(String filePath, String onlineFileId);

    /**
     * Stops only the playback started by PGVPlayServerRecordedFile.
     */
    void PGVStopPlayRecordedFile();

    /**
     * Discards the recording in progress instead of finishing it.
     */
    void PGVCancelRecording();

    void PGVLoop();

    /**
     * requestApiType selects which API's availability is checked.
     */
    Boolean getApiAvailable(Activity activity, int requestApiType);

    /**
     * Must be forwarded from the host Activity's onNewIntent so login and share results arriving
     * by intent reach the channel.
     */
    void onNewIntent(Intent intent);

    /**
     * Must be forwarded from the host Activity so results of activities started by the channel are
     * delivered.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * guild_name is an int while the other guild fields are strings, so callers must pass a number
     * here.
     */
    void gameStarted(String zoneId, String zone_name, String role_id, String role_name, String role_level, String country_id, int levelData, String guild_id, int guild_name, String guild_level, Long extraData);
    /**
     * on request permission result
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Forwarded from the host Activity when its configuration changes.
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * Forwarded so the channel can add its state to the Activity's saved bundle.
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * 接入方可以选择转发游戏特定事件上报至各个渠道，退出游戏（事件名：exit ）、分享（事件名：share）等
     *
     * @param eventName
     * @param param
     */
    void printGameEventLog(String eventName, String param);

    /**
     * 调用客服页面：网页客服
     *
     * @param activity
     */
    void callCustomerServiceWeb(Activity activity);

    /**
     * Set the language for the sdk.
     *
     * @param language
     */
    void setSDKLangue(String language);
}
