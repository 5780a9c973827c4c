/* Stand-in for the Facebook bidding kit's bid callback (obfuscated names kept as the code calls them). */
package com.facebook.biddingkit.a;

import com.facebook.biddingkit.d.b_2;

public interface a_2 {
    /** A bid came back. */
    void a(b_2 bid);

    /** The auction failed. */
    void a(String error);
}
