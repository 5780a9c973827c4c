/*
 * Serializes the whole parameter map, in its own iteration order, into one JSON object string sent
 * as the request body.
 */
package com.yz.net;

import org.apache.http.HttpEntity;

import ym.android.json.JsonWrapper;
import ym.android.net.http.BodyEncoder;
import ym.android.net.http.HeaderMap;
import ym.android.net.http.RequestParams;

/**
 * requires Map<String, Object> request/response
 */
public class JsonBodyEncoder extends BodyEncoder {

    @Override
    public HttpEntity encode(RequestParams request, HeaderMap<String, String> headers) {
        return super.createEntity(new JsonWrapper(request.getParams()).toString());
    }
}
