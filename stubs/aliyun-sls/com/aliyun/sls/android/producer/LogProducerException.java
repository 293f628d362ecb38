// Stand-in for Aliyun SLS producer's LogProducerException (com.aliyun.sls.android.producer): a
// producer that cannot be set up.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
