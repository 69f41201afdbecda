// Stand-in for Aliyun SLS Android network diagnosis (com.aliyun.sls.android.network_diagnosis, not
// served; native probe engine): keeps the extensions attached to the diagnosis reports.
package com.aliyun.sls.android.network_diagnosis;

import java.util.HashMap;
import java.util.Map;

public final class NetworkDiagnosis {
    private static final NetworkDiagnosis instance = new NetworkDiagnosis();

    private final Map<String, String> mExtensions = new HashMap<String, String>();

    private NetworkDiagnosis() {
    }

    public static NetworkDiagnosis getInstance() {
        return instance;
    }

    public synchronized void updateExtensions(Map<String, String> extensions) {
        mExtensions.putAll(extensions);
    }

    public synchronized Map<String, String> getExtensions() {
        return new HashMap<String, String>(mExtensions);
    }
}
