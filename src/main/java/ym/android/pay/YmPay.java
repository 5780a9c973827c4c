package ym.android.pay;

/**
 * Holds the pay settings that the application hands in at start.
 */
public class YmPay {
    private static final YmPay instance = new YmPay();
    private YmPayConfig baseConfig;

    public static YmPay getInstance() {
        return instance;
    }

    public void init(YmPayConfig config) {
        baseConfig = config;
    }

    public YmPayConfig getBaseConfig() {
        return baseConfig;
    }
}
