// Stand-in for Aliyun SLS core's Configuration (com.aliyun.sls.android.core.configuration): the
// features switched on and the user info.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableNetworkDiagnosis;
    public UserInfo userInfo;
}
