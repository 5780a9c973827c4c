/* Stand-in for the Facebook bidding kit's bid callback. */
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.BidWithNotification;

public interface BidResponseCallback {
    /** A bid came back. */
    void handleBidResponse(BidWithNotification bid);

    /** The auction failed. */
    void handleBidResponseFailure(String error);
}
