package com.yz.ads.event;

/**
 * Mutable holder for a single int value, set at construction.
 */
public class IntEvent {
    public int value;
    public IntEvent(int value) {
        this.value = value;
    }
}
