// Stand-in for Aliyun SLS producer's LogProducerConfig (com.aliyun.sls.android.producer): where the
// logs go (endpoint, project, logstore), the key that signs them, and the tags sent with them. The
// system property sls.endpoint, when set, replaces the endpoint (the tests and the start point it
// at a receiver on this machine).
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    public static final String ENDPOINT_PROPERTY = "sls.endpoint";

    final String endpoint;
    final String project;
    final String logstore;
    final String accessKeyId;
    final String accessKeySecret;
    final Map<String, String> tags = new LinkedHashMap<>();

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
                             String accessKeySecret) throws LogProducerException {
        if (System.getProperty(ENDPOINT_PROPERTY) != null) {
            endpoint = System.getProperty(ENDPOINT_PROPERTY);
        }
        if (endpoint == null || endpoint.isEmpty() || project == null || project.isEmpty()
                || logstore == null || logstore.isEmpty()) {
            throw new LogProducerException("endpoint, project and logstore must be set");
        }
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }
}
