// Stand-in for Aliyun SLS core's UserInfo (com.aliyun.sls.android.core.configuration): the user
// fields that tag what the SDK reports.
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfo {
    public final Map<String, String> ext = new LinkedHashMap<>();

    public void addExt(String key, String value) {
        ext.put(key, value);
    }

    @Override
    public String toString() {
        return ext.toString();
    }
}
