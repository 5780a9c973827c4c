/*
 * Stand-in for protobuf-micro's MessageMicro (com.google.protobuf.micro), which is not served: the
 * base of the generated messages in proto/, with the members they and the cache call.
 */
package com.google.protobuf.micro;

import java.io.IOException;

public abstract class MessageMicro {

    public abstract void writeTo(CodedOutputStreamMicro output) throws IOException;

    public abstract int getCachedSize();

    public abstract int getSerializedSize();

    public abstract MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException;

    /** The message in wire form. */
    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        try {
            writeTo(CodedOutputStreamMicro.newInstance(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes;
    }

    /** Skips a field this message does not know; false at the end of a group. */
    protected boolean parseUnknownField(CodedInputStreamMicro input, int tag) throws IOException {
        return input.skipField(tag);
    }
}
