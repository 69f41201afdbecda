// Stand-in for the Naver login SDK (com.nhn.android.naverlogin): no Naver login screen or server.
// startOauthLoginActivity authorizes a local test identity made from the configured client id;
// each authorization gets a new access token; requestApi answers the profile of that identity.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONObject;

public class OAuthLogin {
    private static final OAuthLogin sInstance = new OAuthLogin();

    private String mClientId = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresAt;
    private int mCount;
    private OAuthErrorCode mLastError = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return sInstance;
    }

    /**
     * Only the client id is kept; the client secret and client name are ignored, whereas the SDK
     * sends them to Naver's server when it requests a token.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        mClientId = clientId == null ? "" : clientId;
    }

    /**
     * No login screen opens. The handler gets the result at once, through its message queue, where
     * the SDK would first start Naver's login activity.
     */
    public synchronized void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (TextUtils.isEmpty(mClientId)) {
            mLastError = OAuthErrorCode.CLIENT_ERROR_NO_CLIENTID;
            handler.sendEmptyMessage(0);
            return;
        }
        mCount++;
        mAccessToken = "AAAA" + Integer.toHexString((mClientId + ":" + mCount).hashCode());
        mRefreshToken = "RRRR" + Integer.toHexString((mClientId + ":r:" + mCount).hashCode());
        mExpiresAt = System.currentTimeMillis() / 1000 + 3600;
        mLastError = OAuthErrorCode.NONE;
        handler.sendEmptyMessage(1);
    }

    public synchronized String getAccessToken(Context context) {
        return mAccessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return mRefreshToken;
    }

    public synchronized long getExpiresAt(Context context) {
        return mExpiresAt;
    }

    public String getTokenType(Context context) {
        return "bearer";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastError;
    }

    public String getLastErrorDesc(Context context) {
        return mLastError.name();
    }

    /**
     * Profile API (the url is not fetched): the identity of the current token.
     */
    public synchronized String requestApi(Context context, String accessToken, String url) {
        // The url is never fetched, so no network is used. Only the token from the latest
        // authorization passes, whereas the SDK sends the request to Naver's server.
        try {
            JSONObject answer = new JSONObject();
            if (TextUtils.isEmpty(accessToken) || !accessToken.equals(mAccessToken)) {
                answer.put("resultcode", "024");
                answer.put("message", "Authentication failed");
                return answer.toString();
            }
            String id = "nv" + Integer.toHexString(mClientId.hashCode());
            JSONObject profile = new JSONObject();
            profile.put("id", id);
            profile.put("nickname", "naver_" + id);
            answer.put("resultcode", "00");
            answer.put("message", "success");
            answer.put("response", profile);
            return answer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void logout(Context context) {
        mAccessToken = "";
        mRefreshToken = "";
    }
}
