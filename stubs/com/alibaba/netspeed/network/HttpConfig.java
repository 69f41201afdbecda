// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): an HTTP probe.
package com.alibaba.netspeed.network;

public class HttpConfig extends DetectConfig {
    public final String url;
    public final String ip;

    public HttpConfig(String traceId, String url, String ip, DetectCallback callback, Object context) {
        super(traceId, callback, context);
        this.url = url;
        this.ip = ip;
    }
}
