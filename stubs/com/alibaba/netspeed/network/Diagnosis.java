// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served; the
// probes run in native code): records every probe it is asked to start, readable by tests.
package com.alibaba.netspeed.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Diagnosis {
    static boolean auxiliaryPolicy = true;
    static final List<DetectConfig> started = Collections.synchronizedList(new ArrayList<DetectConfig>());

    public static boolean auxiliaryPolicy() {
        return auxiliaryPolicy;
    }

    public static void startPing(PingConfig config) {
        started.add(config);
    }

    public static void startMtr(MtrConfig config) {
        started.add(config);
    }

    public static void startTcpPing(TcpPingConfig config) {
        started.add(config);
    }

    public static void startHttpPing(HttpConfig config) {
        started.add(config);
    }

    public static void startDns(DnsConfig config) {
        started.add(config);
    }

    public static void startUdpDetect(UdpDetectConfig config) {
        started.add(config);
    }

    public static void startQuicDetect(QuicDetectConfig config) {
        started.add(config);
    }
}
