/*
 * Six constants naming the outcome of a failed or interrupted authorization.
 */
package com.quanoto.hengji.model;

/**
 * 授权错误码
 */
public enum ErrorCode {
    UNKNOWN,
    TIMEOUT,
    AUTHORIZATION_FAIL,
    AUTHORIZATION_CANCEL,
    EXCEPTION,
    OTHERERROR;
}
