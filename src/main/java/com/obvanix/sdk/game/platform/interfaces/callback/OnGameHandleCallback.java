package com.obvanix.sdk.game.platform.interfaces.callback;

/**
 * 游戏接收 SDK 所有结果的回调: code 为 PlatformGame.Code 的值, data 为 JSON 文本
 */
public interface OnGameHandleCallback {
    /**
     * Results of every kind arrive through this one method, told apart by code.
     */
    void onCallBack(int code, String data);
}
