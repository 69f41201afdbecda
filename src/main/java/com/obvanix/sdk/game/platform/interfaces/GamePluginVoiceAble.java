package com.obvanix.sdk.game.platform.interfaces;

/**
 * 语音插件接口 (暂无方法)
 */
public interface GamePluginVoiceAble {
}
