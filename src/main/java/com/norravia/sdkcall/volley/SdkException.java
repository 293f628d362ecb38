package com.norravia.sdkcall.volley;

/**
 * A failed request: the HTTP status when the server answered with an error, -1 when no answer
 * arrived or the body could not be read as the callback's type.
 */
public class SdkException extends Exception {

    private final int code;

    public SdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SdkException{code=" + code + ", message='" + getMessage() + "'}";
    }
}
