// Stand-in for Adjust SDK v4's LogLevel (com.adjust.sdk): the level the SDK sets on its config.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
