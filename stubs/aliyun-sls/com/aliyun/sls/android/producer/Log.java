// Stand-in for Aliyun SLS producer's Log (com.aliyun.sls.android.producer): one log, its time and
// its key/value contents.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final long time = System.currentTimeMillis() / 1000;
    final Map<String, String> contents = new LinkedHashMap<>();

    public void putContents(Map<String, String> contents) {
        this.contents.putAll(contents);
    }
}
