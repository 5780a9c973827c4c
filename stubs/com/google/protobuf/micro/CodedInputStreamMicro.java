/*
 * Stand-in for protobuf-micro's CodedInputStreamMicro (com.google.protobuf.micro), which is not
 * served: reads the protocol buffer wire format (varints, length-delimited strings) from bytes.
 */
package com.google.protobuf.micro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedInputStreamMicro {
    private final byte[] buffer;
    private int pos;

    private CodedInputStreamMicro(byte[] buffer) {
        this.buffer = buffer;
    }

    public static CodedInputStreamMicro newInstance(byte[] buffer) {
        return new CodedInputStreamMicro(buffer);
    }

    /** The next field's tag, or 0 at the end. */
    public int readTag() throws IOException {
        return pos >= buffer.length ? 0 : (int) readRawVarint();
    }

    public String readString() throws IOException {
        int length = (int) readRawVarint();
        if (length < 0 || pos + length > buffer.length) {
            throw new IOException("truncated message");
        }
        String value = new String(buffer, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return value;
    }

    boolean skipField(int tag) throws IOException {
        // Unlike the real stream, group wire types 3 and 4 just return false, and the skipped
        // lengths are not checked against the buffer, so pos can move past the end.
        switch (tag & 7) {
            case 0:
                readRawVarint();
                return true;
            case 1:
                pos += 8;
                return true;
            case 2:
                pos += (int) readRawVarint();
                return true;
            case 5:
                pos += 4;
                return true;
            default:
                return false;
        }
    }

    private long readRawVarint() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos >= buffer.length) {
                throw new IOException("truncated message");
            }
            byte b = buffer[pos++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("malformed varint");
    }
}
