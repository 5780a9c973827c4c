package ym.android.cache;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

/** One cached message, kept in its wire form, with the time it goes stale. */
public class CacheEntry {
    private byte[] data;
    private long expiresAt;
    private String etag;

    CacheEntry(byte[] data, long expiresAt, String etag) {
        this.data = data;
        this.expiresAt = expiresAt;
        this.etag = etag;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getEtag() {
        return etag;
    }

    /** The cached message read back as the given type, or null if it does not read. */
    public <T extends MessageMicro> T getAs(Class<T> type) {
        try {
            T message = type.getDeclaredConstructor().newInstance();
            message.mergeFrom(CodedInputStreamMicro.newInstance(data));
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the value again, fresh for expiryMillis from now. */
    public synchronized void refresh(MessageMicro value, long expiryMillis) {
        if (value != null) {
            data = value.toByteArray();
        }
        expiresAt = System.currentTimeMillis() + expiryMillis;
    }
}
