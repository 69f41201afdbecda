// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): the
// settings shared by every probe.
package com.alibaba.netspeed.network;

public class DetectConfig {
    public final String traceId;
    public final DetectCallback callback;
    public final Object context;
    public int prefer;
    public String src;
    public int interval;
    public boolean enablePolicyCallback;
    public String policyContext;
    public String taskId;
    public boolean multiplePortsDetect;

    public DetectConfig(String traceId, DetectCallback callback, Object context) {
        this.traceId = traceId;
        this.callback = callback;
        this.context = context;
    }

    public void setMultiplePortsDetect(boolean multiplePortsDetect) {
        this.multiplePortsDetect = multiplePortsDetect;
    }
}
