/*
 * One-method callback for a typed result; it has no error method.
 */
package com.quanoto.hengji.http.request;

/**
 * 网络请求结果回调
 */
public interface RequestCallback<T> {
    void onSuccess(T result);
}
