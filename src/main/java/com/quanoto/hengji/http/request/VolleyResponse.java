/*
 * Adapts one object to Volley's separate success and error listeners by handing out method
 * references to its two abstract handlers.
 */
package com.quanoto.hengji.http.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley请求的结果处理，把Volley的监听转给onSuccess/onError
 */
public abstract class VolleyResponse<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(VolleyError error);

    /**
     * Pass this together with errorListener() from the same instance, so both outcomes reach one
     * handler pair.
     */
    public Response.Listener<T> loadingListener() {
        return this::onSuccess;
    }

    public Response.ErrorListener errorListener() {
        return this::onError;
    }
}
