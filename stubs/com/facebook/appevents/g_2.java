/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.g_2 as the code calls
 * it): each event is printed and kept.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class g_2 {
    public final List<String> logged = new ArrayList<String>();

    public g_2(Context context) {
    }

    /** Logs an event. */
    public void a(String name) {
        keep(name + " " + null);
    }

    /** Logs an event with a value to sum and its parameters. */
    public void a(String name, double valueToSum, Bundle params) {
        keep(name + " " + valueToSum + " " + params);
    }

    /** Logs a purchase. */
    public void a(BigDecimal amount, Currency currency, Bundle params) {
        keep("fb_mobile_purchase " + amount + " " + currency + " " + params);
    }

    private void keep(String event) {
        System.out.println("AppEvents " + event);
        synchronized (logged) {
            logged.add(event);
        }
    }
}
