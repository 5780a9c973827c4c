package com.yz.common.codec;

public class HashUtil {

    /** Shifts each character by n; a shift by -n undoes it. */
    public static String transform(String text, int n) {
        StringBuilder shifted = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            shifted.append((char) (text.charAt(i) + n));
        }
        return shifted.toString();
    }
}
