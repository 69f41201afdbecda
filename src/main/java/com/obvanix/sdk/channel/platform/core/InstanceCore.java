/*
 * Two static slots shared across the SDK: the config set on each init, and the channel object. The
 * channel stays null until GameAccessImpl finishes channel setup, so null means the SDK is not
 * ready.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

/**
 * 平台核心的共享实例: 渠道配置与渠道实现, 由游戏层 init 时设置
 */
public class InstanceCore {
    private static PlatformConfig sConfig;
    private static ThirdPluginlAccessible sChannelAccessible;

    public static void init(PlatformConfig config) {
        sConfig = config;
    }

    public static PlatformConfig getConfig() {
        return sConfig;
    }

    public static void setChannelAccessible(ThirdPluginlAccessible channelAccessible) {
        sChannelAccessible = channelAccessible;
    }

    public static ThirdPluginlAccessible getChannelAccessible() {
        return sChannelAccessible;
    }
}
