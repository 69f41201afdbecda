package com.obvanix.sdk.game.platform.interfaces;

/**
 * 测试用接口 (暂无方法)
 */
public interface GameTestable {
}
