/*
 * Mutable holder for a single double value, set at construction.
 */
package com.yz.ads.event;

public class DoubleEvent {
    public double value;
    public DoubleEvent(double value) {
        this.value = value;
    }
}
