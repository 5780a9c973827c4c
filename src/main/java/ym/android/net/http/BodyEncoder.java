package ym.android.net.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/** Turns a request's params (and headers) into the body of a POST. */
public abstract class BodyEncoder {

    public abstract HttpEntity encode(RequestParams request, HeaderMap<String, String> headers);

    /** A UTF-8 text body. */
    protected HttpEntity createEntity(String content) {
        return new StringEntity(content, ContentType.create("text/plain", "UTF-8"));
    }
}
