/*
 * Success carries any number of values; failure carries only an error message string.
 */
package com.example.bycloudrestaurant.interf;

/**
 * 异步操作的结果回调
 */
public interface ResultInterface {
    void success(Object... paramArgs);

    void fail(String errMsg);
}
