// Stand-in for Aliyun SLS Android (com.aliyun.sls.android.core.configuration, not served): the
// access key and the network diagnosis credentials.
package com.aliyun.sls.android.core.configuration;

public class Credentials {
    public String endpoint;
    public String project;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    private NetworkDiagnosisCredentials networkDiagnosisCredentials;

    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        if (networkDiagnosisCredentials == null) {
            networkDiagnosisCredentials = new NetworkDiagnosisCredentials();
        }
        return networkDiagnosisCredentials;
    }

    public static class NetworkDiagnosisCredentials extends Credentials {
        public String secretKey;
    }
}
