/*
 * Process-wide holder of the account table helper. init builds it from the application context,
 * and login, logout and getLoginAcc turn account events into state changes on the table. The
 * newest saved row counts as the logged-in account only while its state is 1.
 */
package com.obvanix.pd.DB;

import android.content.Context;

import java.util.List;

/**
 * 本地账号库: 登录成功的账号都记在这里, 供自动登录和账号列表使用
 */
public class PDDBManager {
    private static PDDBManager instance;
    private PDDBMaster mPddbMaster;

    private PDDBManager(Context context) {
        mPddbMaster = new PDDBMaster(context);
    }

    /**
     * Calling init again closes the previous helper before replacing the instance; the application
     * context is used so the helper does not hold an Activity.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.mPddbMaster.close();
        }
        instance = new PDDBManager(context.getApplicationContext());
    }

    /**
     * init 之前为 null
     */
    public static PDDBManager getInstance() {
        return instance;
    }

    public PDDBMaster getmPddbMaster() {
        return mPddbMaster;
    }

    /**
     * 记下登录成功的账号, 成为最近登录且可自动登录的账号
     *
     * @param kind 账号类别 (都为 "ACCOUNT")
     */
    public void login(String account, String token, String userId, String kind, String accountType) {
        // Saved with state 1; since save replaces by userid, this row moves to the front of the
        // rowid-ordered list.
        mPddbMaster.save(new PdAccBean(account, token, userId, accountType, 1));
    }

    /**
     * 登出当前账号: 账号还在列表里, 但不再自动登录
     */
    public void logout() {
        PdAccBean bean = getLoginAcc();
        if (bean != null) {
            // Only the state changes, so the row keeps its place and its token.
            mPddbMaster.setState(bean.getmUserID(), 0);
        }
    }

    /**
     * 当前登录的账号, 没有时为 null
     */
    public PdAccBean getLoginAcc() {
        List<PdAccBean> list = mPddbMaster.getAccList(1);
        // Only the newest row is looked at: if it is logged out (state 0), the result is null even
        // when an older row still has state 1.
        if (list.isEmpty() || list.get(0).getmState() != 1) {
            return null;
        }
        return list.get(0);
    }
}
