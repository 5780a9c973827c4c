/*
 * Fetches the ad group for one placement and sorts its request configs into the buckets that
 * AdLoader reads. fetch runs AdFetcher asynchronously. On load it calls distribute before passing
 * the group on, so the buckets are already filled when the caller's callback runs. distribute
 * orders configs by descending value. Flow 0 configs go to highPriority, only the highest-valued
 * flow 1 config goes to lowPriority, and every force-load config is also listed in flagged.
 */
package com.yz.ads.loader2;

import android.content.Context;
import android.os.Handler;

import com.yz.a.ads.loader.AdFetcher;
import com.yz.model.AdGroupModel;
import com.yz.model.AdRequestModel.AdRequestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdBuckets {
   private Context context;
   private int placeId;

   public List<AdRequestConfig> lowPriority = new ArrayList<>();
   public List<AdRequestConfig> highPriority = new ArrayList<>();
   public List<AdRequestConfig> flagged = new ArrayList<>();
   public AdGroupModel.AdGroup response;

   public AdBuckets(Context context, int placeId) {
      this.context = context;
      this.placeId = placeId;
   }

   public void fetch(Handler handler, final AdFetcher.FetchCallback callback) {
      AdFetcher.fetchAsync(context, handler, placeId, new AdFetcher.FetchCallback() {
         @Override
         public void onLoaded(AdGroupModel.AdGroup group) {
            distribute(group);

            if (callback != null) {
               callback.onLoaded(group);
            }
         }

         @Override
         public void onFailed() {
            if (callback != null) {
               callback.onFailed();
            }
         }
      });
   }

   private void distribute(AdGroupModel.AdGroup group) {
      // A null or empty group leaves the buckets and response untouched.
      if (group == null || group.getAdsCount() <= 0) {
         return;
      }

      List<AdRequestConfig> cfgs = group.getAdsList();

      // Sorting before bucketing keeps each bucket in descending value order. That order is why
      // the first flow 1 config kept is the highest-valued one.
      Collections.sort(cfgs, scoreComparator);

      response = group;
      for (AdRequestConfig cfg : cfgs) {
         if (cfg.getRequestFlow() == 0) {
            highPriority.add(cfg);
         } else if (cfg.getRequestFlow() == 1) {
            if (lowPriority.size() <= 0) { // 只有一个低优先级
               lowPriority.add(cfg);
            }
         }

         // Flagging does not depend on the flow, so a flagged config can also sit in a priority
         // bucket.
         if (cfg.isForceLoad()) {
            flagged.add(cfg);
         }
      }
   }

   /**
    * Sorts in descending order, so 5 comes before 2. Equal values return 0 and keep their relative
    * order, because Collections.sort is stable.
    */
   private Comparator<AdRequestConfig> scoreComparator = new Comparator<AdRequestConfig>() {
      public int compare(AdRequestConfig lhs, AdRequestConfig rhs) {
         float s1 = lhs.getValue();
         float s2 = rhs.getValue();

         if (s1 < s2) {
            return 1;
         } else if (s1 > s2) {
            return -1;
         } else {
            return 0;
         }
      }
   };
}
