package ym.android.net.http;

import java.util.LinkedHashMap;

/** A request's headers by name, in the order they were added. */
public class HeaderMap<K, V> extends LinkedHashMap<K, V> {
}
