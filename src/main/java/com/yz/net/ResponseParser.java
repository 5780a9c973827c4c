/*
 * Turns a response entity into a JsonWrapper. When Content-Encoding mentions gzip, the entity is
 * first wrapped in GzipEntity, then read as UTF-8 text and parsed. Parse and I/O failures are
 * logged and give null, and rawData must be non-null.
 */
package com.yz.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

import ym.android.json.JsonParseException;
import ym.android.json.JsonWrapper;
import ym.android.net.http.EntityParser;
import ym.android.net.http.HttpRequest;

/**
 * 获取请求结果
 *
 */
public class ResponseParser extends EntityParser {

    @Override
    public Object parse(HttpEntity rawData) {
        return parseEntity(rawData);
    }

    public JsonWrapper parseEntity(HttpEntity rawData) {
        HttpEntity entity = rawData;
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null
                && encoding.getValue().contains("gzip")) {
            entity = new EntityParser.GzipEntity(rawData);
        }
        JsonWrapper jw = null;
        try {
            String content = EntityUtils.toString(entity, "UTF-8");
            // Keeps the raw text in lastResponse only while HttpRequest.debug is set, and
            // createRequest clears that flag.
            if (HttpRequest.debug) {
                lastResponse = content;
            }
            jw = new JsonWrapper(content);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.runFinalization();
            System.exit(0);
        }
        return jw;
    }
}
