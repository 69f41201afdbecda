package com.obvanix.sdk.game.platform;

import com.obvanix.sdk.game.platform.impl.GameHandleImpl;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;

/**
 * Platform SDK entry point, used to proxy integration api.
 */
public class PlatformGame {

    /**
     * The single GameHandleImpl instance backs every accessor below, so state set through one
     * interface is seen through the others.
     */
    private static final GameHandleAble GAME_HANDLE_ABLE = new GameHandleImpl();
    /**
     * These casts run during class initialisation; if GameHandleImpl stops implementing any of
     * these interfaces, loading PlatformGame fails with a ClassCastException and no accessor is
     * usable.
     */
    private static final GameLifeCycleAble GAME_LIFE_CYCLE_ABLE = (GameLifeCycleAble) GAME_HANDLE_ABLE;
    private static final GameTestable GAME_TESTABLE = (GameTestable) GAME_HANDLE_ABLE;
    private static final GamePluginVoiceAble GAME_PI_VOICE_ABLE = (GamePluginVoiceAble) GAME_HANDLE_ABLE;

    /**
     * Retrieve the interface of Game Function .
     *
     * @return the game function's interface handle role
     */
    public static GameHandleAble getGameHandle() {
        return GAME_HANDLE_ABLE;
    }
    /**
     * Retrieve the interface of Game voice Function .
     *
     * @return the game voice function's interface handle role
     */
    public static GamePluginVoiceAble getGameVoiceHandle() {
        return GAME_PI_VOICE_ABLE;
    }

    /**
     * Retrieve the interface of Game life cycle Function .
     *
     * @return the game life cycle function's interface handle role
     */
    public static GameLifeCycleAble getGameLifeCycle() {
        return GAME_LIFE_CYCLE_ABLE;
    }
    /**
     * Retrieve the interface of Game test Function .
     *
     * @return the game test function's interface handle role
     */
    public static GameTestable getGameTestable() {
        return GAME_TESTABLE;
    }

    /**
     * Environment selector values; 0 is the public network, 1 test and 2 pre-release.
     */
    public static class Debug {
        public static final int MODE_ON_LINE = 0;// 公网
        public static final int MODE_DEBUG = 1;// 测试
        public static final int MODE_ANTENATAL = 2;// 预发布
    }
    /**
     * Values passed to GameHandleAble.apiAvailable to ask whether an optional entry point is
     * supported; they are plain ints, so no range check comes from the type.
     */
    public static class Api {
        public static final int LOGOUT = 0; //登出接口
        public static final int EXIT = 1; //退出接口
        public static final int USER_CENTER = 2; //个人中心接口
        public static final int SWITCH_USER = 3;//切换用户
        public static final int ZDC_CENTER = 4;//ZDC中心
        public static final int FLOAT_WINDOW = 5;// 浮动窗口接口
    }
    /**
     * Result codes delivered to callbacks. Each feature owns a block of hundreds, with success as
     * the base and failure or cancel as the next values, for example 1800, 1801 and 1802 for QR
     * code login. New codes need an unused block, since callers compare against these exact
     * values.
     */
    public static class Code {
        public static final int PAY_SUCCESS = 100;//充值成功
        public static final int PAY_FAILED = 101;//充值失败
        public static final int PAY_CANCEL = 102;//充值取消

        public static final int LOGOUT_SUCCESS = 200;//注销成功
        public static final int LOGOUT_CANCEL = 201;//注销取消
        public static final int LOGOUT_FAILED = 202;//注销失败

        public static final int SWITCH_USER_SUCCESS = 500;//切换用户成功
        public static final int SWITCH_USER_FAILED = 501;//切换用户失败
        public static final int SWITCH_USER_CANCEL = 502;//切换用户取消

        public static final int PAY_HISTORY_SUCCESS = 600;//充值记录成功
        public static final int PAY_HISTORY_FAILED = 601;//充值记录失败

        public static final int GOODS_SUCCESS = 800;//商品信息成功
        public static final int GOODS_FAILED = 801;//商品信息失败

        /**
         * This block starts at 901 rather than 900, unlike the others, so a check for a 900
         * success code never matches.
         */
        public static final int VERIFY_TOKEN_SUCCESS = 901;//验证用户Token成功
        public static final int VERIFY_TOKEN_FAILED = 902;//验证用户Token失败

        public static final int INIT_SUCCESS = 400;//初始化成功
        public static final int INIT_FAILED = 401;//初始化失败

        public static final int LOGIN_SUCCESS = 300;//登录成功
        public static final int LOGIN_FAILED = 301;//登录失败
        public static final int LOGIN_CANCEL = 302;//登录取消

        public static final int HOST_SUCCESS = 1101;//获取Host成功
        public static final int HOST_FAILED = 1102;//获取Host失败

        /**
         * This block and the next take consecutive values after 1101 and 1102 instead of their own
         * hundreds.
         */
        public static final int GAME_EXIT_SUCCESS = 1103;//关闭游戏Activity
        public static final int GAME_EXIT_FAILED = 1104;

        public static final int DOSETEXTDATA_SUCCESS = 1105;//回调Data
        public static final int DOSETEXTDATA_FAILED = 1106;

        public static final int DOSHARE_SUCCESS = 1200;//分享成功
        public static final int DOSHARE_FAILED = 1201;//分享失败
        public static final int DOSHARE_CANCEL = 1202;// 分享取消

        public static final int DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS = 1500;// 保存图片到相册成功
        public static final int DOSAVEIMAGETOPHOTOLIBRARY_FAILED = 1501;// 保存图片到相册失败

        public static final int DOQUESTION_SUCCESS = 1300; // 客服中心成功
        public static final int DOQUESTION_FAILED = 1301; // 客服中心失败

        public static final int BASEWEBVIEW_SUCCESS = 1600;// 调用WebView成功
        public static final int BASEWEBVIEW_FAILED = 1601;// 调用WebView失败
        public static final int BASEWEBVIEW_CANCEL = 1602;// 调用WebView 取消

        public static final int GETIMAGEPATH_SUCCESS = 1400;// 调用获取图片相册、相机图片成功
        public static final int GETIMAGEPATH_FAILED = 1401;// 调用获取图片相册、相机图片失败

        public static final int QRCODE_LOGIN_SUCCESS = 1800;// 二维码登录成功
        public static final int QRCODE_LOGIN_FAILED = 1801;//二维码登录失败
        public static final int QRCODE_LOGIN_CANCEL = 1802;//二维码登录取消

        public static final int BIND_GUEST_SUCCESS = 1900;//游客绑定成功
        public static final int BIND_GUEST_FAILED = 1901;//游客绑定失败
        public static final int BIND_GUEST_CANCEL = 1902;//游客绑定取消

        public static final int UNBIND_GUEST_SUCCESS = 2100;//游客解绑成功
        public static final int UNBIND_GUEST_FAILED = 2101;//游客解绑失败
        public static final int UNBIND_GUEST_CANCEL = 2102;//游客解绑取消

        public static final int CHANGE_LANGUAGE_SUCCESS = 2000;//更改语言回调成功
        public static final int CHANGE_LANGUAGE_FAILED = 2001;//更改语言回调失败

        public static final int PGVOICE_SUCCESS = 1700;//开始录音成功
        public static final int PGVOICE_FAILED = 1701;//开始录音失败

        public static final int REQUEST_PERMISSION_SUCCESS = 2200;//授权成功
        public static final int REQUEST_PERMISSION_FAILED = 2201;//授权失败

        public static final int REQUEST_NOTICENODE_SUCCESS = 2300; // 查询通知节点状态返回成功
        public static final int REQUEST_NOTICENODE_FAILED = 2301; // 查询通知节点状态返回失败

        public static final int PRIVACY_PRPTOCOL_SUCCESS = 2500;//隐私协议成功
        public static final int PRIVACY_PRPTOCOL_FAILED = 2501;//隐私协议失败

        /**
         * The gift card codes share the 2400 block: 2400 is item-info success, and 2401 and 2402
         * are redemption success and failure.
         */
        public static final int PURCHASES_GIFTCARD_ITEM_SUCCESS = 2401; // 兑换游戏道具成功
        public static final int PURCHASES_GIFTCARD_ITEM_FAILED = 2402; // 兑换游戏道具失败

        public static final int CHECK_GIFTCARD_ITEM_INFO_SUCCESS = 2400; // 查询礼品卡道具信息成功
    }
}
