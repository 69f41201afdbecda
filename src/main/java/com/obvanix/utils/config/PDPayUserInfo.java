/*
 * Mutable, Serializable holder for the player's game account, server and role, read whenever a
 * purchase or an upload needs them.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 当前支付用户 (游戏账号、区服、角色), 由平台在游戏开始时设置
 */
public class PDPayUserInfo implements Serializable {
    /**
     * Every field starts as an empty string rather than null, so readers get a non-null value
     * unless a setter stores null.
     */
    private String gameUid = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String rolename = "";

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }
}
