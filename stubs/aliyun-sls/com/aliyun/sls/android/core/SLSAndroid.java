// Stand-in for Aliyun SLS core's SLSAndroid (com.aliyun.sls.android.core): set up with the
// credentials and the options the app configures; the user info can be replaced later. The
// network diagnosis runs only when it is switched on here, and tags its results with the user
// info current when a probe ends (configuration() is the stand-in's own accessor for it). The
// results are uploaded, one log each, to the network diagnosis credentials' endpoint and project,
// logstore "network_diagnosis" (uploader() is the stand-in's own accessor for that producer).
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

public class SLSAndroid {
    private static Configuration configuration;
    private static LogProducerClient uploader;

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public static synchronized boolean initialize(Context context, Credentials credentials,
                                                  OptionConfiguration optionConfiguration) {
        Configuration configuration = new Configuration();
        if (optionConfiguration != null) {
            optionConfiguration.onConfiguration(configuration);
        }
        SLSAndroid.configuration = configuration;
        Credentials.NetworkDiagnosisCredentials keys = credentials.getNetworkDiagnosisCredentials();
        try {
            uploader = new LogProducerClient(new LogProducerConfig(keys.endpoint, keys.project, "network_diagnosis",
                    keys.accessKeyId, keys.accessKeySecret), (code, reqId, error, bytes, sent) ->
                    System.out.println("SLS: network diagnosis upload " + LogProducerResult.fromInt(code) + " " + error));
        } catch (LogProducerException e) {
            uploader = null;
            System.out.println("SLS: network diagnosis results are not uploaded: " + e.getMessage());
        }
        System.out.println("SLS: initialized for project " + credentials.getNetworkDiagnosisCredentials().project
                + ", network diagnosis " + (configuration.enableNetworkDiagnosis ? "on" : "off")
                + ", user " + configuration.userInfo);
        return true;
    }

    public static synchronized void setUserInfo(UserInfo userInfo) {
        if (configuration != null) {
            configuration.userInfo = userInfo;
        }
    }

    /** The producer that uploads the network diagnosis results, or null. */
    public static synchronized LogProducerClient uploader() {
        return uploader;
    }

    /** The configuration set up by initialize, or null before it. */
    public static synchronized Configuration configuration() {
        return configuration;
    }
}
