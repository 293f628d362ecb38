// Stand-in for Aliyun SLS core's SLSAndroid (com.aliyun.sls.android.core): set up with the
// credentials and the options the app configures; the user info can be replaced later. The
// network diagnosis runs only when it is switched on here, and tags its results with the user
// info current when a probe ends (configuration() is the stand-in's own accessor for it).
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;

public class SLSAndroid {
    private static Configuration configuration;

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

    /** The configuration set up by initialize, or null before it. */
    public static synchronized Configuration configuration() {
        return configuration;
    }
}
