/*
 * Turns an HTTP response body into a JSONArray for a GET request. The body bytes are decoded with
 * the charset named in the response headers, parsed, and returned with cache metadata built from
 * those same headers. Decoding or parsing failures come back as a ParseError response instead of
 * being thrown.
 */
package com.solreren.workerhomemanager.core.lib.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * 当目标服务端返回的响应即使合法的JSON数组时创建新请求
     * @param url 此请求的地址，请使用绝对的URL
     * @param listener 规划回应的侦听器
     * @param errorListener 与这个关联的错误侦听器，或者为空 
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The null argument means no request body is sent with this GET.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to PROTOCOL_CHARSET when the Content-Type header names no
            // charset.
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers,
                        PROTOCOL_CHARSET));
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
