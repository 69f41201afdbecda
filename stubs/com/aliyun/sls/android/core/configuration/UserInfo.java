// Stand-in for Aliyun SLS Android (com.aliyun.sls.android.core.configuration, not served): the
// user the logs are sent for.
package com.aliyun.sls.android.core.configuration;

public class UserInfo {
    public String uid;
    public String channel;
}
