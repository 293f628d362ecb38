/*
 * Receives RecordTool events: the consent result code, then start and finish success.
 */
package com.ys.screenrecorder;

public interface RecordCallBack {
    void OnStartActResult(int resultCode);

    void OnScreenRecordStart(boolean success);
    void OnScreenRecordFinish(boolean success);
}
