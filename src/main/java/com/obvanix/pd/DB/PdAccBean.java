/*
 * Value object for one stored account row, built for saving or from a query result; it has no
 * setters.
 */
package com.obvanix.pd.DB;

/**
 * 本地保存的一个账号
 */
public class PdAccBean {
    private String mAcc;
    private String mToken;
    /**
     * Table key; saving another bean with the same id replaces that row.
     */
    private String mUserID;
    private String accountType;
    // 1 已登录 (可以自动登录), 0 已登出
    private int mState;

    public PdAccBean(String acc, String token, String userID, String accountType, int state) {
        mAcc = acc;
        mToken = token;
        mUserID = userID;
        this.accountType = accountType;
        mState = state;
    }

    public String getmAcc() {
        return mAcc;
    }

    public String getmToken() {
        return mToken;
    }

    public String getmUserID() {
        return mUserID;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getmState() {
        return mState;
    }
}
