// Stand-in for Aliyun SLS Android (com.aliyun.sls.android.core, not served; log service with native
// code): keeps the device id, the configuration, the credentials, the user info and the credentials
// callback in memory. A test fires the callback to play a send the service refused.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.core.sender.Sender;

public final class SLSAndroid {
    private static String sUtdid;
    private static Configuration sConfiguration;
    private static Credentials sCredentials;
    private static Sender.Callback sCredentialsCallback;
    private static UserInfo sUserInfo;

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    private SLSAndroid() {
    }

    public static void setUtdid(Context context, String utdid) {
        sUtdid = utdid;
    }

    public static boolean initialize(Context context, Credentials credentials, OptionConfiguration optionConfiguration) {
        Configuration configuration = new Configuration();
        if (optionConfiguration != null) {
            optionConfiguration.onConfiguration(configuration);
        }
        sConfiguration = configuration;
        sCredentials = credentials;
        return true;
    }

    /** Takes the access key fields that are set into the kept credentials. */
    public static void setCredentials(Credentials credentials) {
        if (sCredentials == null) {
            sCredentials = new Credentials();
        }
        if (credentials.accessKeyId != null) {
            sCredentials.accessKeyId = credentials.accessKeyId;
        }
        if (credentials.accessKeySecret != null) {
            sCredentials.accessKeySecret = credentials.accessKeySecret;
        }
        if (credentials.securityToken != null) {
            sCredentials.securityToken = credentials.securityToken;
        }
    }

    public static void registerCredentialsCallback(Sender.Callback callback) {
        sCredentialsCallback = callback;
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
    }

    public static String getUtdid() {
        return sUtdid;
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static Credentials getCredentials() {
        return sCredentials;
    }

    public static Sender.Callback getCredentialsCallback() {
        return sCredentialsCallback;
    }

    public static UserInfo getUserInfo() {
        return sUserInfo;
    }
}
