/*
 * Receives the current player's account, server and role data as one object.
 */
package com.obvanix.utils;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * 需要游戏用户信息 (区服、角色) 的登录插件另外实现这个接口
 */
public interface ThirdSDKUploadUserInfoInterface {

    void uploadUserInfo(PDPayUserInfo pdPayUserInfo);
}
