/*
 * Generic reply envelope holding a status code, a message and a payload of type T. Each field has
 * a plain getter and setter, so an instance can be filled field by field.
 */
package com.quanetia.android.module.workbench.policy.action.ca.model;

/**
 * Description : 接口返回数据的公共部分 (status code, message and the payload of type T)
 */
public class BaseResponseModel<T> {
    private int code;
    private String message;
    /**
     * Its runtime type is whatever the declared T was filled with; nothing here ties it to code.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
