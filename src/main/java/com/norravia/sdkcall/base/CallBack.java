package com.norravia.sdkcall.base;

/**
 * One result handed back from an SDK request.
 */
public interface CallBack<T> {

    void onSuccess(T t);
}
