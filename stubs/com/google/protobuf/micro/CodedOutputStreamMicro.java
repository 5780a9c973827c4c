/*
 * Stand-in for protobuf-micro's CodedOutputStreamMicro (com.google.protobuf.micro), which is not
 * served: writes the protocol buffer wire format (varints, length-delimited strings) into bytes.
 */
package com.google.protobuf.micro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedOutputStreamMicro {
    private final byte[] buffer;
    private int pos;

    private CodedOutputStreamMicro(byte[] buffer) {
        this.buffer = buffer;
    }

    public static CodedOutputStreamMicro newInstance(byte[] buffer) {
        return new CodedOutputStreamMicro(buffer);
    }

    /** Writes field number field as a length-delimited UTF-8 string. */
    public void writeString(int field, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeRawVarint((field << 3) | 2);
        writeRawVarint(bytes.length);
        if (pos + bytes.length > buffer.length) {
            // Running out of room throws a plain IOException in this stub, unlike protobuf-micro,
            // which throws its own OutOfSpaceException, a subclass of IOException.
            throw new IOException("out of space");
        }
        System.arraycopy(bytes, 0, buffer, pos, bytes.length);
        pos += bytes.length;
    }

    /** The bytes writeString takes for this field. */
    public static int computeStringSize(int field, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return varintSize((field << 3) | 2) + varintSize(length) + length;
    }

    private static int varintSize(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private void writeRawVarint(int value) throws IOException {
        while (true) {
            if (pos >= buffer.length) {
                throw new IOException("out of space");
            }
            if ((value & ~0x7F) == 0) {
                buffer[pos++] = (byte) value;
                return;
            }
            buffer[pos++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
    }
}
