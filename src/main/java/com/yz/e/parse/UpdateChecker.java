/*
 * Saves a non-empty attribution JSON as the stored campaign, then asks AttributionRequest to send
 * it, and tells MgBSS the install is attributed only when that call returns true.
 */
package com.yz.e.parse;

import android.content.Context;
import android.text.TextUtils;

import com.yz.base.ptoes.MgBSS;
import com.yz.common.attribution.AttributionRequest;
import com.yz.common.info.ConsentStore;

/** Stores an attribution answer (JSON) and reports it as AttributionRequest does. */
public class UpdateChecker {

    public static void saveAttribution(Context context, String json) {
        if (!TextUtils.isEmpty(json)) {
            ConsentStore.getInstance(context).saveCampaign(json);
        }
        if (AttributionRequest.requestAttribution(context, 1, true)) {
            MgBSS.notifyAttributed(context, true);
        }
    }
}
