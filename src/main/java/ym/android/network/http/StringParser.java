/*
 * Turns a response entity into a UTF-8 string, first wrapping it in GzipEntity when its
 * Content-Encoding mentions gzip, and keeps a copy in lastResponse while HttpRequest.debug is on.
 */
package ym.android.network.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

import ym.android.net.http.EntityParser;
import ym.android.net.http.HttpRequest;

/** Reads a response body as UTF-8 text (unwrapping gzip); null on a read error. */
public class StringParser extends EntityParser {

    @Override
    public Object parse(HttpEntity entity) {
        Header encoding = entity.getContentEncoding();
        // contains rather than equals, so a header value that merely includes gzip also triggers
        // unwrapping.
        if (encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip")) {
            entity = new GzipEntity(entity);
        }
        try {
            String content = EntityUtils.toString(entity, "UTF-8");
            if (HttpRequest.debug) {
                lastResponse = content;
            }
            return content;
        } catch (IOException e) {
            // A read failure returns null, so callers must treat null as a failed parse.
            e.printStackTrace();
            return null;
        }
    }
}
