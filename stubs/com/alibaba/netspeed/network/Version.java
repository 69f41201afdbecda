// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): the
// engine version sent with a policy pull.
package com.alibaba.netspeed.network;

public class Version {
    public static String getVersion() {
        return "stand-in";
    }
}
