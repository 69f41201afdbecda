/*
 * Mutable user record that a third-party login plugin fills in; token, open id and display name
 * stay empty strings until set.
 */
package com.obvanix.utils.config;

/**
 * 第三方登录插件返回的用户: token、openId、名字
 */
public class PDThirdUserInfo {
    private String token = "";
    private String openId = "";
    private String openName = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }
}
