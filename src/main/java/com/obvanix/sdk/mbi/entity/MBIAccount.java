/*
 * Holds the current account's identifiers as strings in one process-wide instance created when the
 * class loads. Every value starts null and changes only through the setters, so readers see
 * whatever was set last.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 当前账号信息, 登录 / 进入游戏时由平台填写, 日志从这里取账号列
 */
public class MBIAccount {
    private static MBIAccount instance = new MBIAccount();

    private String accountid;
    private String gamerealm;
    private String userid;
    private String level;
    private String roleid;

    /**
     * The constructor is private, so getInstance is the only way to reach the object.
     */
    private MBIAccount() {
    }

    public static MBIAccount getInstance() {
        return instance;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getGamerealm() {
        return gamerealm;
    }

    public void setGamerealm(String gamerealm) {
        this.gamerealm = gamerealm;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
