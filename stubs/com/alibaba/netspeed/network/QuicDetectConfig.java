// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): a QUIC probe.
package com.alibaba.netspeed.network;

public class QuicDetectConfig extends DetectConfig {
    public final String ip;
    public final int port;
    public final int count;
    public final int timeout;

    public QuicDetectConfig(String traceId, String ip, int port, int count, int timeout, DetectCallback callback, Object context) {
        super(traceId, callback, context);
        this.ip = ip;
        this.port = port;
        this.count = count;
        this.timeout = timeout;
    }
}
