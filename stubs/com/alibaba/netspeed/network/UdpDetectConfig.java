// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): a UDP probe.
package com.alibaba.netspeed.network;

public class UdpDetectConfig extends DetectConfig {
    public final String ip;
    public final int port;
    public final String srcPort;
    public final int count;
    public final int timeout;

    public UdpDetectConfig(String traceId, String ip, int port, String srcPort, int count, int timeout, DetectCallback callback, Object context) {
        super(traceId, callback, context);
        this.ip = ip;
        this.port = port;
        this.srcPort = srcPort;
        this.count = count;
        this.timeout = timeout;
    }
}
