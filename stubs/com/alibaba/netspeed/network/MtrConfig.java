// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): an mtr (traceroute) probe.
package com.alibaba.netspeed.network;

public class MtrConfig extends DetectConfig {
    public final String domain;
    public final int maxTtl;
    public final int saveTtl;
    public final int count;
    public final int timeout;

    public MtrConfig(String traceId, String domain, int maxTtl, int saveTtl, int count, int timeout, DetectCallback callback, Object context) {
        super(traceId, callback, context);
        this.domain = domain;
        this.maxTtl = maxTtl;
        this.saveTtl = saveTtl;
        this.count = count;
        this.timeout = timeout;
    }
}
