// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): the
// policy key (derived from the secret key in the real engine; set by a test here).
package com.alibaba.netspeed.network;

public class Crypto {
    static String policyKey = "";

    public static String getPolicyKey() {
        return policyKey;
    }
}
