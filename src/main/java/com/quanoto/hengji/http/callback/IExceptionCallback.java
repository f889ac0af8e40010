/*
 * Single-method callback interface that runs exception handling.
 */
package com.quanoto.hengji.http.callback;

/**********
 * 异常处理接口
 **********/
public interface IExceptionCallback {

    void doException();
}
