package ym.android.pay;

/**
 * Answers from the YmPay config's sku sets; without a config every sku is a plain in-app item.
 */
public class SkuTypes {

    public static boolean isSubscription(String sku) {
        YmPayConfig config = YmPay.getInstance().getBaseConfig();
        return config != null && config.subscriptionSkus.contains(sku);
    }

    public static boolean skipsVerification(String sku) {
        YmPayConfig config = YmPay.getInstance().getBaseConfig();
        return config != null && config.unverifiedSkus.contains(sku);
    }
}
