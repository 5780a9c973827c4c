/*
 * Sends every request parameter as a form-encoded body. Keys are copied, in the map's iteration
 * order, into a fresh RequestParams, and its toFormString output becomes the entity.
 */
package com.yz.net;

import java.util.Set;

import org.apache.http.HttpEntity;

import ym.android.net.http.BodyEncoder;
import ym.android.net.http.HeaderMap;
import ym.android.net.http.RequestParams;

/**
 * requires Map<String, Object> request/response
 */
public class FormBodyEncoder extends BodyEncoder {

    @Override
    public HttpEntity encode(RequestParams request, HeaderMap<String, String> headers) {
        Set<String> keys = request.getParams().keySet();
        RequestParams req = new RequestParams(null);
        for (String key : keys) {
            req.put(key, request.getParams().get(key));
        }
        return super.createEntity(req.toFormString());
    }
}
