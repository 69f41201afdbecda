/*
 * Immutable holder for one third-party login plugin's settings: the constructor fixes every value,
 * and the getters only read them. Because it is Serializable, it can travel inside a Bundle or an
 * Intent extra.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 一个第三方登录插件的配置 (common.properties 的 pd_login_plugin_* 项)
 */
public class PDLoginPluginConfig implements Serializable {
    private String PDLoginPluginName;
    private boolean PDLoginPluginUsed;
    private String PDLoginPluginAppId;
    private String PDLoginPluginAppKey;
    private String PDLoginPluginAppSecret;
    // "1": 在"更多登录方式"里显示
    private String PDLoginPluginReserve3;

    /**
     * The arguments are stored without any checks, so a null string passes straight through to its
     * getter.
     */
    public PDLoginPluginConfig(String name, boolean used, String appId, String appKey, String appSecret, String reserve3) {
        PDLoginPluginName = name;
        PDLoginPluginUsed = used;
        PDLoginPluginAppId = appId;
        PDLoginPluginAppKey = appKey;
        PDLoginPluginAppSecret = appSecret;
        PDLoginPluginReserve3 = reserve3;
    }

    public String getPDLoginPluginName() {
        return PDLoginPluginName;
    }

    public boolean getPDLoginPluginUsed() {
        return PDLoginPluginUsed;
    }

    public String getPDLoginPluginAppId() {
        return PDLoginPluginAppId;
    }

    public String getPDLoginPluginAppKey() {
        return PDLoginPluginAppKey;
    }

    public String getPDLoginPluginAppSecret() {
        return PDLoginPluginAppSecret;
    }

    public String getPDLoginPluginReserve3() {
        return PDLoginPluginReserve3;
    }
}
