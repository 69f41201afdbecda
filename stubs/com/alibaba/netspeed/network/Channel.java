// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): the
// network channel, which keeps the IP information per interface code.
package com.alibaba.netspeed.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Channel {

    public static class ConnectivityManagerDelegate {
        static final Map<String, JSONObject> ipInfo = new HashMap<String, JSONObject>();

        public static synchronized void setIpInfoWithCode(String code, JSONObject info) {
            ipInfo.put(code, info);
        }
    }
}
