package ym.android.pay;

import android.util.Log;

public class BillingLogger {
    /** Purchase handling and the billing log run only while this is on. */
    public static boolean enabled = true;

    public static void log(String msg) {
        if (enabled) {
            Log.d("YmPay", msg);
        }
    }
}
