// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity): no Twitter sign-in screen.
// authorize signs in a local test identity made from the configured consumer key: the user name
// and token secret are fixed per key, each authorization gets a new token. The result is
// delivered on the main thread unless cancelAuthorize comes first.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static int sCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback<TwitterSession> mPending;

    /**
     * No web or app sign-in is started, and a null activity or callback is not rejected, while
     * Twitter Kit throws IllegalArgumentException for either.
     */
    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        mPending = callback;
        final TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPending != callback) {
                    return;
                }
                mPending = null;
                if (config == null || TextUtils.isEmpty(config.getConsumerKey())) {
                    callback.failure(new TwitterException("consumer key not set"));
                    return;
                }
                String key = config.getConsumerKey();
                String user = "tw_" + Integer.toHexString(key.hashCode());
                TwitterAuthToken token = new TwitterAuthToken(user + "-" + (++sCount), "s" + Integer.toHexString((key + ":" + config.getConsumerSecret()).hashCode()));
                TwitterSession session = new TwitterSession(token, user);
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    public void cancelAuthorize() {
        mPending = null;
    }

    /**
     * No sign-in activity is started, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
