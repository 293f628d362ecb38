// Stand-in for Aliyun SLS producer's LogProducerCallback (com.aliyun.sls.android.producer): told the
// outcome of each batch sent (result code, the server's request id, error, raw and sent sizes).
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
