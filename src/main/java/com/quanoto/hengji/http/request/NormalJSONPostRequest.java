/*
 * Volley POST request that sends the params map as the request body, parses the response body into
 * a JSONObject and hands it to a single success listener. Headers and params are stored as given
 * and returned on demand; VolleyRequestUtils always passes non-null maps for both.
 */
package com.quanoto.hengji.http.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**********
 * <p>
 * VolleyRequestUtils的JSONPost请求的工具类重写
 **********/
public class NormalJSONPostRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;

    private Map<String, String> params;
    private Map<String, String> headers;

    public NormalJSONPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Map<String, String> headers, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body of the POST, using its default form content
        // type.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // The charset comes from the response's Content-Type header. A bad encoding or
            // non-JSON text becomes a ParseError for the error listener instead of an exception.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
