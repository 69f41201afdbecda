/*
 * A plain holder for the player's game identity: uid, zone id and name, and role id, name and
 * level. Every field is a String and none of the setters check their input.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * 渠道层的游戏信息 (由游戏的 GameInfo 转换)
 */
public class ChannelGameInfo {
    private String gameUid;
    /**
     * GameAccessImpl sends the zone id as server_id with order requests. It also joins the zone id
     * with roleId to build the per-device key for the created-role record.
     */
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    /**
     * The level is held as text, and GameAccessImpl passes it to the MBI account without parsing
     * it.
     */
    private String roleLevel;

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
