/*
 * Mutable holder that pairs an event name with one integer value.
 */
package com.misaza.strategy.tower.analytics;

public class AnalyticsEvent {

    public String name;

    public int value;
}
