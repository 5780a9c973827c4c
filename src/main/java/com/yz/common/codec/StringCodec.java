package com.yz.common.codec;

import android.util.Base64;

public class StringCodec {

    /** Hidden strings stay hidden: the text is returned unchanged. */
    public static String decode(String text, String charset) {
        return text;
    }

    /** Base64 without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
