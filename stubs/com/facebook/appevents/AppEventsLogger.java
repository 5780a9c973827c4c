/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger): each event is printed and kept.
 */
package com.facebook.appevents;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public final List<String> logged = new ArrayList<String>();

    /** Logs an event. */
    public void logEvent(String name) {
        keep(name + " " + null);
    }

    /** Logs an event with a value to sum and its parameters. */
    public void logEvent(String name, double valueToSum, Bundle params) {
        keep(name + " " + valueToSum + " " + params);
    }

    /** Logs a purchase. */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        keep("fb_mobile_purchase " + amount + " " + currency + " " + params);
    }

    private void keep(String event) {
        System.out.println("AppEvents " + event);
        synchronized (logged) {
            logged.add(event);
        }
    }
}
