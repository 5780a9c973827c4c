/*
 * Holds sixteen string constants, each set once in the static initializer by passing a literal
 * through urlEncode, which calls StringCodec.decode with the charset name "utf8". They are
 * computed when the class first loads. An exception from StringCodec at that point would fail
 * class initialization and break every later access to the class.
 */
package com.misaza.strategy.tower.util;

import com.yz.common.codec.StringCodec;

public class UrlEncodedValues {

    /**
     * These are read by AnalyticsInitializer to fill SdkConfig fields.
     */
    public static final String encodedValue1;
    public static final String encodedValue2;
    public static final String encodedValue3;
    public static final String encodedValue4;
    public static final String encodedValue5;
    public static final String encodedValue6;
    public static final String encodedValue7;
    public static final String encodedValue8;
    public static final String encodedValue9;
    public static final String encodedValue10;
    public static final String encodedValue11;
    public static final String encodedValue12;
    public static final String encodedValue13;
    public static final String encodedValue14;
    public static final String encodedValue15;
    public static final String encodedValue16;

    static {
        // Each assignment depends only on its own literal, so their order does not matter.
        encodedValue1 = urlEncode("");
        encodedValue2 = urlEncode("");
        encodedValue3 = urlEncode("");
        encodedValue4 = urlEncode("");
        encodedValue5 = urlEncode("");
        encodedValue6 = urlEncode("");
        encodedValue7 = urlEncode("");
        encodedValue8 = urlEncode("");
        encodedValue9 = urlEncode("");
        encodedValue10 = urlEncode("");
        encodedValue11 = urlEncode("");
        encodedValue12 = urlEncode("");
        encodedValue13 = urlEncode("");
        encodedValue14 = urlEncode("");
        encodedValue15 = urlEncode("");
        encodedValue16 = urlEncode("");
    }

    /**
     * Delegates to StringCodec.decode with the label "utf8"; the static fields take whatever it
     * returns.
     */
    public static String urlEncode(String string) {
        return StringCodec.decode(string, "utf8");
    }
}
