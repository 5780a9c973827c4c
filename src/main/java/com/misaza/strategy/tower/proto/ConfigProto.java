/*
 * Defines a protobuf-micro message with a single string field, number 1. setText marks the field
 * present, and only a present field is written or counted in the size. getSerializedSize caches
 * the size it computes for getCachedSize. readFrom, and mergeFrom through it, read tags until the
 * input ends, storing field 1 and passing any other tag to parseUnknownField.
 */
package com.misaza.strategy.tower.proto;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class ConfigProto {

    public static final class Config extends MessageMicro {
        private String text = "";

        public String getText() {
            return text;
        }

        /**
         * Set only by setText, so a field assigned any value, even an empty one, is serialized,
         * while an untouched field is not.
         */
        private boolean hasText;
        public boolean isTextSet() {
            return this.hasText;
        }

        public Config setText(String value) {
            this.hasText = true;
            this.text = value;
            return this;
        }

        @Override
        public void writeTo(final CodedOutputStreamMicro output) throws IOException {
            if (isTextSet()) {
                output.writeString(1, getText());
            }
        }

        /**
         * -1 marks the size as not yet computed, since real sizes are never negative. setText
         * leaves it unchanged, so getCachedSize reports the size from the latest getSerializedSize
         * call.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (cachedSize < 0) {
                // getSerializedSize sets cachedSize
                getSerializedSize();
            }
            return cachedSize;
        }

        @Override
        public int getSerializedSize() {
            int size = 0;
            if (isTextSet()) {
                size += CodedOutputStreamMicro.computeStringSize(1, getText());
            }

            cachedSize = size;
            return size;
        }

        public Config readFrom(final CodedInputStreamMicro input) throws IOException {
            // A tag of 0 signals the end of the input.
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                switch (tag) {
                    // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
                    case 10: {
                        setText(input.readString());
                        break;
                    }
                    default: {
                        // A false result from parseUnknownField stops parsing and returns the
                        // message as read so far.
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
            return this;
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            // Delegates to readFrom, so when the input holds field 1 more than once, the last
            // value wins.
            return readFrom(input);
        }
    }
}
