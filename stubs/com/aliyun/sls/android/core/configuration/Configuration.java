// Stand-in for Aliyun SLS Android (com.aliyun.sls.android.core.configuration, not served): the
// feature switches given to SLSAndroid.initialize.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public Boolean enableNetworkDiagnosis = false;
}
