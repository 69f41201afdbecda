/*
 * Logs in with Naver. init configures the OAuthLogin instance with the app id and secret from a
 * serialized PDLoginPluginConfig, doLogin starts the Naver login activity, and mOAuthLoginHandler
 * receives the result. On success the handler stores the URL-encoded access token and the token
 * type. RequestApiTask then fetches the user profile on a background thread, and onPostExecute
 * reports a PDThirdUserInfo through the ThirdLoginCallback saved by doLogin. init must run before
 * doLogin, because doLogin uses the Activity and OAuthLogin instance stored there. Failures report
 * code 1 and success reports code 0.
 */
package com.obvanix.sdk.plugin.naver.Impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginAccessImpl implements LoginPluginInterface {

    private PDLoginPluginConfig mLoginCofig;
    private String naver_oauth_client_id;
    private String naver_oauth_client_secret;
    // application_name
    private String naver_oauth_client_name;
    //登陆回调
    private ThirdLoginCallback mThirdCallback;
    private int REQUEST_CODE = 1076;
    private Activity mActvity;
    private String accessToken;
    private String tokenType;
    private OAuthLogin mOAuthLoginInstance;

    @Override
    public void init(Context context, boolean debug, Bundle config) {
        // The context must be an Activity, or this cast throws ClassCastException. The stored
        // Activity is reused by doLogin, the handler and the profile task.
        mActvity = (Activity) context;
        // config must hold a PDLoginPluginConfig under this key; otherwise mLoginCofig is null and
        // the next line throws.
        mLoginCofig = (PDLoginPluginConfig) config.getSerializable("pdloginpluginconfig");
        naver_oauth_client_id = mLoginCofig.getPDLoginPluginAppId();
        naver_oauth_client_secret = mLoginCofig.getPDLoginPluginAppSecret();
        naver_oauth_client_name = context.getPackageName();

        // 각각의 ID , PW , Name 은 NAVER 개발자센터에 등록하면 받을 수 있습니다.
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(context,
                naver_oauth_client_id,
                naver_oauth_client_secret,
                naver_oauth_client_name);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void doLogout(Activity activity) {
        // Guards against logout before init, when the OAuthLogin instance was never fetched.
        if (mOAuthLoginInstance != null) {
            mOAuthLoginInstance.logout(activity);
        }
    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        // Stored before the try so the catch, the handler and the profile task can all report
        // through it. The fragment and bundle arguments are not used.
        mThirdCallback = callback;
        try {
            mOAuthLoginInstance.startOauthLoginActivity(mActvity, mOAuthLoginHandler);
        } catch (Exception e) {
            PDLog.e(e.toString());
            // Also covers a call made before init: mOAuthLoginInstance is then null, and the
            // resulting NullPointerException lands here.
            mThirdCallback.onFailed(1, new PDThirdUserInfo());
        }
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @SuppressLint("HandlerLeak")
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                accessToken = mOAuthLoginInstance.getAccessToken(mActvity);
                try {
                    // Stored in encoded form, so '+' becomes %2B and '=' becomes %3D. This encoded
                    // value is what the callback later receives as the token.
                    accessToken = URLEncoder.encode(accessToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mOAuthLoginInstance.getRefreshToken(mActvity);
                mOAuthLoginInstance.getExpiresAt(mActvity);
                // tokenType later reaches the callback as the openId.
                tokenType = mOAuthLoginInstance.getTokenType(mActvity);

                // The profile request runs off the main thread, and its result comes back on the
                // main thread in onPostExecute.
                new RequestApiTask().execute();

            } else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mActvity).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mActvity);
                PDLog.e(String.format("errorCode :[%s],errorDesc:[%s]", errorCode, errorDesc));
                mThirdCallback.onFailed(1, new PDThirdUserInfo());
            }
        }
    };

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {

    }

    @SuppressLint("StaticFieldLeak")
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            // Reads the token again from the SDK, so the request uses the raw value rather than
            // the URL-encoded accessToken field.
            String at = mOAuthLoginInstance.getAccessToken(mActvity);
            String res = mOAuthLoginInstance.requestApi(mActvity, at, url);
            PDLog.e("res : " + res);
            return res;
        }

        @Override
        protected void onPostExecute(String content) {
            PDThirdUserInfo mInfo = new PDThirdUserInfo();
            mInfo.setToken(accessToken);
            mInfo.setOpenId(tokenType);
            try {
                JSONObject json = new JSONObject(content);
                // Expects the profile under "response". A missing response object or id throws,
                // and the name is then left unset.
                JSONObject jsonRoot = json.getJSONObject("response");
                String id = jsonRoot.getString("id");
                String nickName = jsonRoot.optString("nickname", "");
                // A non-empty nickname wins. With nickname "" and id "abc", the name is "abc".
                mInfo.setOpenName(TextUtils.isEmpty(nickName) ? id : nickName);
            } catch (Exception e) {
                PDLog.e(e.toString());
            }
            // Runs even when parsing failed, so onSuccess may receive a PDThirdUserInfo with token
            // and openId set but no name.
            mThirdCallback.onSuccess(0, mInfo);
        }
    }
}
