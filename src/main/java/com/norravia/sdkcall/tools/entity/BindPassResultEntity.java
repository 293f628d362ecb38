/*
 * Holds the two strings of the bridge message as they were filled, and toString wraps both in
 * quotes for logging.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Message of the pass-binding page's bridge call, e.g. {"type":"isBindPass","message":"1"}.
 */
public class BindPassResultEntity {
    private String type;
    private String message;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BindPassResultEntity{" +
                "type='" + type + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
