/*
 * Turns the tweet composer's result broadcasts into calls on the shared OnShareCallback. onReceive
 * reads the intent action, logs it, and maps the three known actions to onSuccess, onFailed or
 * onCancel; if mCallback is still null when a broadcast arrives, the result is only logged.
 */
package com.obvanix.sdk.plugin.twitter.Impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * 推文发送结果 (tweet composer 的广播), 交给 doshare 的回调
 */
public class MyResultReceiver extends BroadcastReceiver {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    /**
     * Static, so one callback is shared by every receiver instance; while it is null, results are
     * dropped after logging.
     */
    static OnShareCallback mCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PDLog.d("twitter share result:" + action);
        if (mCallback == null) {
            return;
        }
        // The codes 0, 1 and 2 are the same numbers as PDPaymentResultCode's success, fail and
        // cancel; any other action is ignored.
        if (UPLOAD_SUCCESS.equals(action)) {
            mCallback.onSuccess(0, "");
        } else if (UPLOAD_FAILURE.equals(action)) {
            mCallback.onFailed(1, "upload failure");
        } else if (TWEET_COMPOSE_CANCEL.equals(action)) {
            mCallback.onCancel(2, "cancel");
        }
    }
}
