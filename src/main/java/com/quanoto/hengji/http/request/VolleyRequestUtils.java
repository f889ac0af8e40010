/*
 * Builds Volley string and JSON requests and queues them on App.mRequestQueue. Every builder first
 * runs setAccessToken on the headers and paramsIsNull on the params, then passes the request to
 * requestHandle, which cancels any pending request with the same tag before adding the new one.
 * App must have run onCreate, since both the queue and the user security come from it.
 */
package com.quanoto.hengji.http.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quanoto.hengji.global.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**********
 * <p>
 * VolleyRequest的工具类
 **********/
public class VolleyRequestUtils {

    public static void requestStringGet(final Context context, String url, String tag, Map<String, String> headers,
                                        Map<String, String> params, VolleyResponse<String> vif) {
        requestString(Request.Method.GET, url, tag, headers, params, vif);
    }

    public static void requestStringPost(String url, String tag, Map<String, String> headers,
                                         Map<String, String> params, VolleyResponse<String> vif) {
        requestString(Request.Method.POST, url, tag, headers, params, vif);
    }

    /**
     * The StringRequest subclass returns the prepared maps from getParams and getHeaders, so when
     * Volley sends a body it is form-encoded.
     */
    public static void requestString(int way, String url, String tag, Map<String, String> headers,
                                     final Map<String, String> params, VolleyResponse<String> vif) {
        final Map<String, String> requestHeaders = setAccessToken(headers);
        final Map<String, String> requestParams = paramsIsNull(params);
        Request<String> request = new StringRequest(way, url, vif.loadingListener(), vif.errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return requestHeaders;
            }
        };
        requestHandle(tag, request);
    }

    public static void requestJSONObjectGet(final String url, String tag, Map<String, String> headers,
                                            Map<String, String> params, VolleyResponse<JSONObject> vif) {
        requestJSONObject(Request.Method.GET, url, tag, headers, params, vif);
    }

    public static void requestJSONObjectPost(String url, String tag, Map<String, String> headers,
                                             Map<String, String> params, VolleyResponse<JSONObject> vif) {
        requestJSONObject(Request.Method.POST, url, tag, headers, params, vif);
    }

    /**
     * Unlike requestJSONObject, this sends params as a form body through NormalJSONPostRequest
     * rather than as a JSON body.
     */
    public static void requestJSONObjectNormalPost(String url, String tag, Map<String, String> headers,
                                                   Map<String, String> params, VolleyResponse<JSONObject> vif) {
        final Map<String, String> requestHeaders = setAccessToken(headers);
        final Map<String, String> requestParams = paramsIsNull(params);
        Request<JSONObject> request = new NormalJSONPostRequest(url, vif.loadingListener(), vif.errorListener(), requestHeaders, requestParams);
        requestHandle(tag, request);
    }

    public static void requestJSONObject(int way, String url, String tag, Map<String, String> headers,
                                         final Map<String, String> params, VolleyResponse<JSONObject> vif) {
        final Map<String, String> requestHeaders = setAccessToken(headers);
        final Map<String, String> requestParams = paramsIsNull(params);
        // The body is params serialized as one JSON object; for example, a map of uid to "7"
        // becomes {"uid":"7"}, and values stay strings.
        Request<JSONObject> request = new JsonObjectRequest(way, url, new JSONObject(requestParams), vif.loadingListener(), vif.errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return requestHeaders;
            }
        };
        requestHandle(tag, request);
    }

    // 空参数处理
    private static Map<String, String> paramsIsNull(Map<String, String> params) {
        // Returns a new empty map for null so request classes never see null params; a non-null
        // map is used as is.
        return params == null ? new HashMap<String, String>() : params;
    }

    /**
     * Takes the token from App's UserSecurity authmark, not from stored preferences. When headers
     * is non-null the token is put into that same map, so the caller's map changes. With no
     * UserSecurity or a null authmark, the headers go out without a token.
     */
    private static Map<String, String> setAccessToken(Map<String, String> headers) {
        App application = (App) App.mContext;
        String authmark = null;
        if (application.getUserSecurity() != null)
            authmark = application.getUserSecurity().getAuthmark();
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (authmark != null) {
            headers.put("access-token", authmark);
        }
        return headers;
    }

    private static void requestHandle(String tag, Request request) {
        // Cancelling by tag first lets the newest request of a kind win, since a cancelled request
        // delivers to neither listener. Setting the tag afterwards lets a later call cancel this
        // request in turn.
        App.mRequestQueue.cancelAll(tag);
        request.setTag(tag);
        App.mRequestQueue.add(request);
    }

}
