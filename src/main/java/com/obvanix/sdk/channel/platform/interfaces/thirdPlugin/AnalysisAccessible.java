package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

import android.app.Activity;

/**
 * 统计类插件: 支付、登录结果与游戏事件
 */
public interface AnalysisAccessible {
    /**
     * @param code 0: 支付成功 (data 为 GoodsItem), 1: 登录
     */
    void onCallAnysis(int code, Object data);

    /**
     * The event id and count arrive as strings, not parsed here.
     */
    void onPrintAdGameEvent(Activity activity, String gameEventID, String times);
}
