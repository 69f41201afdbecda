// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): a DNS probe.
package com.alibaba.netspeed.network;

public class DnsConfig extends DetectConfig {
    public final String nameServer;
    public final String domain;
    public final String type;
    public final int timeout;

    public DnsConfig(String traceId, String nameServer, String domain, String type, int timeout, DetectCallback callback, Object context) {
        super(traceId, callback, context);
        this.nameServer = nameServer;
        this.domain = domain;
        this.type = type;
        this.timeout = timeout;
    }
}
