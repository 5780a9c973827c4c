package com.yz.ads.event;

/**
 * Mutable pair of float values, both zero until assigned.
 */
public class FloatPair {
    public float   x;
    public float   y;
}
