package ym.android.net.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;

/** Turns a response entity into the data of an HttpResult. */
public abstract class EntityParser {

    /** The last body read, kept by parsers when HttpRequest.debug is on. */
    public String lastResponse;

    public abstract Object parse(HttpEntity entity);

    /** A gzip-encoded entity read as its plain content. */
    public static class GzipEntity extends GzipDecompressingEntity {
        public GzipEntity(HttpEntity entity) {
            super(entity);
        }
    }
}
