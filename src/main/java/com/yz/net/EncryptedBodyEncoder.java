/*
 * Builds the body from the "data" parameter alone. Its JSON text is Unicode-escaped, passed
 * through HashUtil.transform with 15, and sent. If the entry is absent or is not a JsonWrapper,
 * the body is an empty string.
 */
package com.yz.net;

import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;

import ym.android.json.JsonWrapper;
import ym.android.net.http.BodyEncoder;
import ym.android.net.http.HeaderMap;
import ym.android.net.http.RequestParams;

public class EncryptedBodyEncoder extends BodyEncoder {

    @Override
    public HttpEntity encode(RequestParams request, HeaderMap<String, String> headers) {
        LinkedHashMap<String, Object> data = request.getParams();
        JsonWrapper content = null;
        try{
            content = (JsonWrapper) data.get("data");
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.createEntity(content == null ? "" : com.yz.common.codec.HashUtil.transform(com.yz.common.info.AppUtils.escapeUnicode(content.toString()), 15));
    }
}
