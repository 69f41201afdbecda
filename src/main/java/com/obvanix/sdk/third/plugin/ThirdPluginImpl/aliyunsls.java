/*
 * Sets up the Aliyun SLS SDK with network diagnosis and keeps its temporary access credentials
 * current. init reads the diagnosis secret key, endpoint and project from common properties,
 * initializes SLSAndroid, then asks the backend for an access key, security token and secret, and
 * registers a sender callback that requests new ones when sends fail as unauthorized or with
 * invalid parameters. requestAccessKey signs each request with a double MD5 over app key, ecid,
 * channel id and a timestamp. gameStarted tags SLS user info and diagnosis extensions with the
 * game uid and channel. The static platform config set in init is read by requestAccessKey and
 * gameStarted, so init must run first; the remaining interface methods do nothing or return false
 * or null.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.core.sender.Sender;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

public class aliyunsls implements ThirdPluginlAccessible, AnalysisAccessible {


    private static final String ALIYUN_SLS_SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Relative path; requestAccessKey expands it to a full URL with UrlParser.getACTRequest.
     */
    private static String ALIYUNSLS_URL = "activity/branch/sts/getTempToken.do";

    /**
     * Static, so each init call replaces it for every instance; requestAccessKey and gameStarted
     * dereference it without a null check.
     */
    static PlatformConfig mPlatformConfig;

    private String mSecretKey = "";
    private String mEndpoint = "";
    private String mProject = "";

    private Activity mActivity;

    @Override
    public void init(final Activity context, PlatformConfig config) {
        PlatformLog.d("aliyunsls  init ()->start");
        this.mActivity = context;
        mPlatformConfig = config;
        mSecretKey = PropertiesUtil.getCommPro(context, "aliyun_sls_SecretKey");
        mEndpoint = PropertiesUtil.getCommPro(context, "aliyun_sls_Endpoint");
        mProject = PropertiesUtil.getCommPro(context, "aliyun_sls_Project");

        Credentials credentials = new Credentials();

        // The diagnosis credentials are taken from the credentials object and changed in place, so
        // the three fields set below travel with credentials into initialize.
        Credentials.NetworkDiagnosisCredentials networkDiagnosisCredentials = credentials.getNetworkDiagnosisCredentials();

        networkDiagnosisCredentials.secretKey = mSecretKey;
        networkDiagnosisCredentials.endpoint = mEndpoint;
        networkDiagnosisCredentials.project = mProject;

        // Sets the device id as the SDK's utdid before initialize runs.
        SLSAndroid.setUtdid(context, mPlatformConfig.getDeviceId());

        // The options callback switches network diagnosis on; logs can be sent only once the
        // access key from the request below arrives through setCredentials.
        SLSAndroid.initialize(context, credentials, new SLSAndroid.OptionConfiguration() {

            @Override
            public void onConfiguration(Configuration configuration) {
                configuration.enableNetworkDiagnosis = true;
            }
        });

        // The request is asynchronous, so init returns before the access key is known.
        requestAccessKey(ALIYUNSLS_URL, new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, Object o) {
                try {
                    // Both a null response and a missing StatusCode throw here and are logged by
                    // the catch; only the exact string "200" is accepted, and a missing key,
                    // secret or token becomes an empty string.
                    JSONObject object_result = new JSONObject(o.toString());
                    // the response carries the temporary credentials, so only the status is logged
                    PlatformLog.d("requestAccessKey---" + object_result.optString("StatusCode"));
                    if (object_result.getString("StatusCode").equals("200")) {
                        String AccessKeyId = object_result.optString("AccessKeyId", "");
                        String AccessKeySecret = object_result.optString("AccessKeySecret", "");
                        String SecurityToken = object_result.optString("SecurityToken", "");

                        Credentials credentials = new Credentials();
                        credentials.accessKeyId = AccessKeyId;
                        credentials.accessKeySecret = AccessKeySecret;
                        credentials.securityToken = SecurityToken;

                        SLSAndroid.setCredentials(credentials);
                    }
                } catch (Exception e) {
                    PlatformLog.d("请求requestAccessKey error---" + e.getMessage());
                    PlatformLog.e(e);
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, Object o, HandleError handleError) {
                PlatformLog.d("请求requestAccessKey信息错误---" + handleError.getErrorMessage());
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

            }
        });

        // Each unauthorized or invalid-parameters result starts a fresh token request through
        // requestAccessKeyReset, without checking whether one is already pending.
        SLSAndroid.registerCredentialsCallback(new Sender.Callback() {
            @Override
            public void onCall(String project, LogProducerResult result) {
                if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == result ||
                        LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == result) {
                    requestAccessKeyReset();
                }
            }
        });
        PlatformLog.d("aliyunsls  init ()->finish");
    }

    /**
     * Fetches and applies new credentials in the same way as init's first request, differing only
     * in its log tag, so the sender callback can refresh them at any time.
     */
    private void requestAccessKeyReset() {
        requestAccessKey(ALIYUNSLS_URL, new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, Object o) {
                try {
                    JSONObject object_result = new JSONObject(o.toString());
                    // the response carries the temporary credentials, so only the status is logged
                    PlatformLog.d("requestAccessKeyReset---" + object_result.optString("StatusCode"));
                    if (object_result.getString("StatusCode").equals("200")) {
                        String AccessKeyId = object_result.optString("AccessKeyId", "");
                        String AccessKeySecret = object_result.optString("AccessKeySecret", "");
                        String SecurityToken = object_result.optString("SecurityToken", "");

                        Credentials credentials = new Credentials();
                        credentials.accessKeyId = AccessKeyId;
                        credentials.accessKeySecret = AccessKeySecret;
                        credentials.securityToken = SecurityToken;

                        SLSAndroid.setCredentials(credentials);
                    }
                } catch (Exception e) {
                    PlatformLog.d("请求requestAccessKey error---" + e.getMessage());
                    PlatformLog.e(e);
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, Object o, HandleError handleError) {
                PlatformLog.d("请求requestAccessKey信息错误---" + handleError.getErrorMessage());
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

            }
        });
    }

    private void requestAccessKey(String url, OnNetworkCallBack mNetworkCallback) {
        String mUrl = UrlParser.getInstance().getACTRequest(url);
        JSONObject mBodyObj = new JSONObject();
        try {
            String appKeyStr = mPlatformConfig.getAppKey();
            String ecidstr = mPlatformConfig.getEcid();
            String channelidstr = mPlatformConfig.getChannelId();
            long time = System.currentTimeMillis();
            // The signature is md5(md5(appKey + ecid + channelId) + t); for appKey "a", ecid "b",
            // channelId "c" and t = 1234 it is md5 of the 32 hex characters of md5("abc") followed
            // by "1234".
            String md5Str = md5AliyunSlsParams(appKeyStr + ecidstr + channelidstr);
            String sign = md5AliyunSlsParams(md5Str + time);
            // The same millisecond value goes into the body as t and into the signature, so the
            // server can recompute it.
            mBodyObj.put("t", time);
            mBodyObj.put("appKey", appKeyStr);
            mBodyObj.put("ecid", ecidstr);
            mBodyObj.put("channelId", mPlatformConfig.getChannelId());
            mBodyObj.put("source", "Android");
            mBodyObj.put("sign", sign);
        } catch (Exception e) {
            PlatformLog.e("requestAccessKey请求失败");
            PlatformLog.e(e);
        }
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.CHECK_ACTIVATION, mUrl, mNetworkCallback);
        builder.setContentType("application/json");
        // The JSON body is sent as is, with content type application/json.
        builder.setNoEncrptyBody(mBodyObj.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or an empty string on any exception.
     */
    private String md5AliyunSlsParams(String str) {
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes("UTF-8"));
            byte[] b = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negative values are shifted into 0 to 255; for example
                // byte -1 becomes 255 and prints "ff".
                i = b[offset];
                if (i < 0)
                    i += 256;
                // Pads values below 16 with a leading zero so each byte gives two characters; byte
                // 10 prints "0a", not "a".
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean apiAvailable(int apiIndex) {
        // Reports every optional API index as unsupported.
        return false;
    }

    @Override
    public void floatWindow(Activity context, final boolean isLogined, int verticalOffset, int horizontalOffset) {

    }

    @Override
    public void resourceClear(Activity act) {

    }


    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void exit(Activity context) {

    }

    @Override
    public void switchUser(Activity context) {

    }

    @Override
    public void pay(Activity context, String orderJson, GoodsItem goodsItem) {

    }

    @Override
    public void serviceCenter(Activity context) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void userCenter(Activity context) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void logout(Activity context) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart(Activity activity) {

    }


    @Override
    public void login(Activity context, boolean regLogin) {

    }

    @Override
    public void onCallAnysis(int nEventID, Object messagePara) {
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        try {
            PlatformLog.d("aliyunsls  gameStarted()");

            UserInfo userInfo = new UserInfo();
            userInfo.uid = gameInfo.getGameUid();

            String channel = "";
            // For channel id "1000000002" with a non-empty ecid channel parameter, the ecid is
            // used as the channel; every other case uses the channel id itself.
            if (mPlatformConfig.getChannelId().equals("1000000002")
                    && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
                channel = PlatformConfig.getChannelParam("ecid");
                userInfo.channel = PlatformConfig.getChannelParam("ecid");
            } else {
                userInfo.channel = mPlatformConfig.getChannelId();
                channel = mPlatformConfig.getChannelId();
            }

            // The same uid and channel go both to SLS user info and to the diagnosis extensions,
            // under the keys channel and userId.
            SLSAndroid.setUserInfo(userInfo);
            HashMap<String, String> extensions = new HashMap<String, String>();
            extensions.put("channel", channel);
            extensions.put("userId", gameInfo.getGameUid());
            NetworkDiagnosis.getInstance().updateExtensions(extensions);

            PlatformLog.d("aliyunsls gamestarted():" + gameInfo.getGameUid());
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.d("aliyunsls gamestarted() error:" + e.getMessage());
        }

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public String doSetExtData(Activity context, String extData, String remark) {
        // Logs the data and its type, then returns null without storing anything.
        PlatformLog.d("rangers doSetExtData start data:" + extData + "type :" + remark);
        return null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String msg, String params) {
    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle data) {

    }
}
