package com.solreren.workerhomemanager.core.lib.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
	
    /**
     * Performs an HTTP request with the given parameters.
     * 执行一个HTTP请求与给定参数
     * 通过请求执行
     * <p>A GET request is sent if request.getPostBody() == null. A POST request is sent otherwise,
     * and the Content-Type header is set to request.getPostBodyContentType().</p>
     * <p>一个GET请求发送，如果request.getPostBody() == null.一个POST请求被发送，否则，将Content-Type的头设置为request.getPostBodyContentType().</ p>
     *
     * @param request the request to perform
     * @param 执行的请求
     *
     * @param additionalHeaders additional headers to be sent together with
     *         {@link Request#getHeaders()}
     * @param 额外的头部将被发送
     *         {@link Request#getHeaders()}
     *         
     * @return the HTTP response
     * @返回HTTP请求
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
        throws IOException, AuthFailureError;
	
	
}
