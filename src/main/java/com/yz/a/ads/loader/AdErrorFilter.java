/*
 * Treats only error codes 1002 and 1003 as unrecoverable; every other code is recoverable.
 */
package com.yz.a.ads.loader;

public class AdErrorFilter {
    public static boolean isRecoverable(int errorCode) {
        boolean isIrrecoverableError = (errorCode == 1002
                || errorCode == 1003);
        return !isIrrecoverableError;
    }
}
