// Stand-in for Aliyun SLS core's Credentials (com.aliyun.sls.android.core.configuration): the keys
// and the project of each feature.
package com.aliyun.sls.android.core.configuration;

public class Credentials {
    private final NetworkDiagnosisCredentials networkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        return networkDiagnosisCredentials;
    }

    public static class NetworkDiagnosisCredentials {
        public String secretKey;
        public String endpoint;
        public String project;
        public String accessKeyId;
        public String accessKeySecret;
    }
}
