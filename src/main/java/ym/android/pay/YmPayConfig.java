package ym.android.pay;

import java.util.HashSet;
import java.util.Set;

public class YmPayConfig {
    /** The app's Base64 X.509 licence key; the placeholder is refused when a purchase is checked. */
    public String publicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    /** Skus sold as subscriptions. */
    public final Set<String> subscriptionSkus = new HashSet<>();
    /** Skus that unlock without verification, consume or acknowledgement (remove ads). */
    public final Set<String> unverifiedSkus = new HashSet<>();

    public String GetPublicKey() {
        return publicKey;
    }
}
