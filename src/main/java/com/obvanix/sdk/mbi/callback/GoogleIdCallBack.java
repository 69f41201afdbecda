package com.obvanix.sdk.mbi.callback;

/**
 * 谷歌广告 id 查询结束后回调 (没有广告 id 时为 "")
 */
public interface GoogleIdCallBack {
    /**
     * Called on the lookup's background thread, after the id is stored in sp.
     */
    void postGoogleID(String googleID);
}
