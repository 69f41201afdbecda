// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): a ping probe.
package com.alibaba.netspeed.network;

public class PingConfig extends DetectConfig {
    public final String domain;
    public final int size;
    public final int count;
    public final int timeout;

    public PingConfig(String traceId, String domain, int size, int count, int timeout, DetectCallback callback, Object context) {
        super(traceId, callback, context);
        this.domain = domain;
        this.size = size;
        this.count = count;
        this.timeout = timeout;
    }
}
