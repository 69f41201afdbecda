// Stand-in for the Naver login SDK (com.nhn.android.naverlogin): the handler that receives the
// result of startOauthLoginActivity on the thread that created it.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {

    public abstract void run(boolean success);

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }
}
