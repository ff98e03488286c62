/*
 * Starts as a success with code 0 and "Ok". success() and fail() set code and message as a pair,
 * and the payload is set separately through setData.
 */
package com.quanetia.android.module.nanohttpd.transaction;

/**
 * What each transaction answers; SmartHttpServer sends it as JSON.
 */
public class Result<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;

    public int code = CODE_SUCCESS;
    public String message = "Ok";
    public T data;

    public void success() {
        code = CODE_SUCCESS;
        message = "Ok";
    }

    public void fail() {
        code = CODE_FAILURE;
        message = "Failed";
    }

    public void setData(T data) {
        this.data = data;
    }
}
