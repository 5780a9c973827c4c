/*
 * Loads ads for one placement in two stages and shows one once both stages have settled. load
 * schedules a LoadTask on the shared executor. LoadTask builds AdBuckets and fetches the group,
 * then handleResponse starts a bid session over the low-priority bucket along with a timeout. When
 * the bid succeeds, fails or times out, tryShow picks high-priority candidates around a floor
 * price and loads them through AdManager. showIfReady then shows the session or reports its loss,
 * depending on the cached and option prices, while show(index) displays an ad that is already
 * cached.
 */
package com.yz.ads.loader2;

import android.app.Activity;
import android.os.Handler;

import com.yz.a.ads.AdCache;
import com.yz.a.ads.AdManager;
import com.yz.ad.adapter.BaseAdAdapter;
import com.yz.ad.callback.AdCallback;
import com.yz.ad.callback.RewardAdCallback;
import com.yz.a.ads.loader.AdErrorFilter;
import com.yz.a.ads.loader.AdFetcher;
import com.yz.a.ads.types.AdOption;
import com.yz.a.ads.types.BaseAd;
import com.yz.ads.loader.AdLoaderManager;
import com.yz.ads.loader.AdPriceCache;
import com.yz.ads.loader.AdListener;
import com.yz.model.AdGroupModel;
import com.yz.model.AdRequestModel.AdRequestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdLoader {
   /**
    * new Handler() binds to the Looper of the thread that constructs it, so an AdLoader must be
    * created on a thread that has one. The timeout is posted to this handler.
    */
   public final Handler handler = new Handler();

   /**
    * The current bid session. Each requestAds call replaces it, and until the first call it is
    * null, which makes dispatchPlay and showIfReady do nothing.
    */
   private AdLoaderManager session;
   private AdCallback listener;
   private AdBuckets adBuckets;

   protected int adType;
   protected int placeId;
   protected AdGroupModel.AdGroup response;
   private int groupAdType;
   public Activity activity;
   /**
    * Static and single-threaded, so every AdLoader and every session it creates share one worker
    * thread.
    */
   public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
   public int retryCount = 1;
   private long timeoutMillis = 30000;
   /**
    * Wait before timeoutTask settles the low-priority stage on its own, 15000 ms here.
    */
   private int delayMillis = 15000;
   private Timer timer;
   /**
    * Static, so the index last recorded for adType 1001 is shared by all loaders.
    */
   public static int adIndex;
   private boolean isRunning = false;
   /**
    * Both flags gate showIfReady. requestAds resets lowPrioritySettled, but highPrioritySettled is
    * only ever set to true here.
    */
   private boolean highPrioritySettled = false;
   private boolean lowPrioritySettled = false;

   /**
    * Fires if the bid session has not reported within delayMillis. The lowPrioritySettled check
    * makes the timeout and the session callbacks mutually exclusive. Whichever sets
    * lowPrioritySettled first runs the loss-and-tryShow path.
    */
   private Runnable timeoutTask = new Runnable() {
      @Override
      public void run() {
         if (!lowPrioritySettled) {
            lowPrioritySettled = true;
            dispatchPlay(false);
            tryShow(false);
         }
      }
   };

   public AdLoader(Activity activity, int placeId) {
      this.activity = activity;
      this.placeId = placeId;
      // Placements that AdErrorFilter reports as recoverable share adType 1001 for price and
      // option lookups. Other placements use their own placeId.
      this.adType = AdErrorFilter.isRecoverable(placeId) ? 1001 : placeId;
   }

   public void load() {
      // Zero delay, but loading runs on the single executor thread that all loaders share, not the
      // caller's.
      executor.schedule(new LoadTask(this, placeId), 0, TimeUnit.SECONDS);
   }

   /**
    * With an empty low-priority bucket, no session is requested and no timeout is posted, so
    * tryShow and showIfReady never run for this load.
    */
   private void handleResponse(AdGroupModel.AdGroup response) {
      this.response = response;

      if (adBuckets.lowPriority != null && adBuckets.lowPriority.size() > 0) {
         requestAds();

         // 延后运行ad时间结束后的流程
         handler.postDelayed(timeoutTask, delayMillis);
      }
   }

   private void cancelTimeout() {
      // Removes only a run that is still pending. A run already under way is held off by the
      // lowPrioritySettled check.
      handler.removeCallbacks(timeoutTask);
   }

   private void requestAds() {
      // Reset before the new session starts, so that its callbacks or the timeout can settle it.
      lowPrioritySettled = false;

      // The session bids only on the low-priority bucket, which distribute limits to one config.
      session = new AdLoaderManager(activity, executor, true, placeId, adBuckets.lowPriority);
      session.setListener(new AdListener() {
         @Override
         public void onAdClicked() {

         }

         @Override
         public void onBidReady() {
            // Success and failure both settle the low-priority stage and drop the pending timeout,
            // so tryShow runs once per session; after the timeout they change nothing.
            if (lowPrioritySettled) return;
            lowPrioritySettled = true;
            cancelTimeout();
            tryShow(true);
         }

         @Override
         public void onBidFailed() {
            if (lowPrioritySettled) return;
            lowPrioritySettled = true;
            cancelTimeout();
            // A failed bid reports the session's loss first, then runs tryShow without the show
            // path.
            dispatchPlay(false);
            tryShow(false);
         }

         @Override
         public void onAdReady() {
            if (listener != null) {
               // The listener is told of the load with null rather than the ad.
               listener.onAdLoaded(null);
            }
         }

         @Override
         public void onAdError() {

         }

         @Override
         public void onAdClosed() {

         }

         @Override
         public void onRewardCompleted() {

         }
      });
      // The listener is attached before bidding starts.
      session.loadBids();
   }

   /**
    * bidReady is true only when called from onBidReady. Calls with false still load high-priority
    * candidates but never reach showIfReady.
    */
   private void tryShow(final boolean bidReady) {
      int aboveCount = response.getAboveCount();
      int belowCount = response.getBelowCount();

      // A non-positive aboveCount becomes 2. belowCount is used as given.
      if (aboveCount <= 0) aboveCount = 2;
      double cachedPrice = AdPriceCache.getPrice(adType);
      // A negative cached price, such as -1, is treated as 0.
      if (cachedPrice < 0) cachedPrice = 0;

      AdBuckets buckets = adBuckets;
      if (buckets == null || buckets.highPriority == null || buckets.highPriority.size() == 0) {
         // With no high-priority bucket, that stage counts as settled at once.
         highPrioritySettled = true;
         if (bidReady) showIfReady();
         return;
      }

      AdOption option = AdCache.getInstance().getOption(adType);
      double optionPrice = option != null ? option.price : 0;
      // The floor is the higher of the two prices. For example, cached 0.8 and option 1.2 give
      // 1.2.
      double floorPrice = Math.max(cachedPrice, optionPrice);

      List<AdRequestConfig> candidates = selectCandidates(buckets.highPriority, floorPrice, aboveCount, belowCount);

      if (candidates == null || candidates.size() == 0) {
         // With no candidates the high-priority stage is settled; only the flagged path still
         // tries to show the session.
         highPrioritySettled = true;
         if (bidReady) showIfReady();
         return;
      }

      AdManager manager = new AdManager(activity, placeId);
      manager.setCandidates(candidates);
      manager.setAdType(groupAdType);
      manager.setTimeoutMillis(1000);
      // The callback is attached only when bidReady is true, so the bidReady checks inside it
      // always pass.
      if (bidReady) {
         manager.setRewardCallback(new RewardAdCallback() {
            @Override
            public void onAdapterLoaded(BaseAdAdapter adapter) {
               if (adapter == null || adapter.requestConfig == null) return;

               if (session != null && adapter.requestConfig != null) {
                  // A high-priority config that loads with a value above the session's bid price
                  // makes the session report its loss.
                  if (adapter.requestConfig.getValue() > session.getPrice()) {
                     dispatchPlay(false);
                  }
               }
            }

            @Override
            public void onAdClosed(BaseAdAdapter adapter) {
               if (listener != null) {
                  listener.onAdClosed(adapter);
               }
            }

            @Override
            public void onAdLoaded(BaseAd ad) {
               // Whether the ad loaded or failed, the high-priority stage is settled, and
               // showIfReady checks both flags again.
               highPrioritySettled = true;
               if (bidReady) {
                  showIfReady();
               }
            }

            @Override
            public void onAdError(int errorCode) {
               highPrioritySettled = true;
               if (bidReady) {
                  showIfReady();
               }
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onReward() {

            }

            @Override
            public void onAdShown(BaseAdAdapter adapter) {
            }

            @Override
            public void onAdEvent(int requestType, String eventType, String priority) {

            }

            @Override
            public void onAdFailed(BaseAdAdapter adapter, int errorCode, JSONObject adErrorJson) {
            }
         });
      }

      // The load runs whether or not the callback was attached.
      manager.load();
   }

   /**
    * Picks up to aboveCount scores above floorPrice and up to belowCount below it. Example: scores
    * 1,2,3,5,8, aboveCount=2, belowCount=1. Base 3 is found at index 2 and gives 5,8 plus 2. Base 4
    * inserts at 3 and gives 5,8 plus 3.
    */
   private List<AdRequestConfig> selectCandidates(List<AdRequestConfig> configs, double floorPrice, int aboveCount, int belowCount) {
      List<AdRequestConfig> result = new ArrayList<>();
      List<Float> scores = new ArrayList<>();
      for (AdRequestConfig c : configs) {
         scores.add(c.getValue());
      }
      // Sorts the scores in ascending order, which binarySearch needs. The configs list keeps its
      // own descending order.
      Collections.sort(scores, new Comparator() {
         @Override
         public int compare(Object lhs, Object rhs) {
            return compareFloats((Float) lhs, (Float) rhs);
         }

         int compareFloats(Float float1, Float float2) {
            if (float1 < float2) {
               return -1;
            } else if (float1 > float2) {
               return 1;
            } else {
               return 0;
            }
         }
      });
      // The floor is narrowed to float before the search, so an exact hit needs equality after
      // narrowing.
      int index = Collections.binarySearch(scores, Float.valueOf((float) floorPrice));

      List<Float> selectedScores = new ArrayList<>();
      List<Float> aboveScores;
      List<Float> belowScores;
      if (index >= 0) {
         // On an exact hit, the above list starts after the matched score and the below list ends
         // before it, with at most aboveCount and belowCount entries.
         aboveScores = scores.subList(Math.min(scores.size() - 1, index + 1), Math.min(aboveCount + index + 1, scores.size()));

         if (aboveScores != null && aboveScores.size() > 0) {
            selectedScores.addAll(aboveScores);
         }

         belowScores = scores.subList(Math.max(0, index - belowCount), index);

         if (belowScores != null && belowScores.size() > 0) {
            selectedScores.addAll(belowScores);
         }
      } else {
         // On a miss, binarySearch returns minus the insertion point minus 1, and this line
         // recovers the insertion point. Scores from that point on lie above the floor.
         index = -index - 1;
         // An insertion point past the end means every score is below the floor. For example,
         // scores 1,2,3 with floor 5 and belowCount 1 give only 3.
         if (index < scores.size()) {
            aboveScores = scores.subList(Math.min(scores.size() - 1, index), Math.min(aboveCount + index, scores.size()));
            if (aboveScores != null && aboveScores.size() > 0) {
               selectedScores.addAll(aboveScores);
            }
         }
         belowScores = scores.subList(Math.max(0, index - belowCount), Math.min(scores.size(), index));
         if (belowScores != null && belowScores.size() > 0) {
            selectedScores.addAll(belowScores);
         }
      }

      int t = 0;
      while (t < configs.size()) {
         AdRequestConfig c = configs.get(t);
         // Matching is by value, so every config sharing a selected score is kept, in configs order.
         if (selectedScores.contains(c.getValue())) {
            result.add(c);
         }
         t++;
      }

      // 追加尚未包含的标记配置
      if (adBuckets != null && adBuckets.flagged != null && adBuckets.flagged.size() > 0) {
         for (AdRequestConfig c : adBuckets.flagged) {
            // Flagged configs are added even when they fall outside the floor window. The contains
            // check avoids adding one that was already selected.
            if (!result.contains(c)) {
               result.add(c);
            }
         }
      }
      return result;
   }

   /**
    * true shows the session and false reports its loss. Nothing happens while no session exists.
    */
   private void dispatchPlay(boolean show) {
      if (session != null) {
         if (show) {
            session.show();
         } else {
            session.reportLoss();
         }
      }
   }

   /**
    * Synchronized because both stages call it from their callbacks. It shows only once both stages
    * have settled (highPrioritySettled and lowPrioritySettled) and the session is no longer
    * loading.
    */
   synchronized private void showIfReady() {
      if (session == null) {
         return;
      }
      if (!highPrioritySettled || !lowPrioritySettled || session.isLoading()) {
         return;
      }

      // With no option, only a positive cached price shows the session, and no loss is reported.
      // With an option, a cached price at or above it shows (1.0 against 1.0 shows), and a lower
      // price reports the loss.
      double cachedPrice = AdPriceCache.getPrice(adType);
      AdOption option = AdCache.getInstance().getOption(adType);
      if (option == null) {
         if (cachedPrice > 0) {
            session.show();
         }
      } else {
         if (cachedPrice >= option.price) {
            session.show();
         } else {
            session.reportLoss();
         }
      }
   }

   /**
    * When a positive cached price meets the option price, AdLoaderManager.showCached decides. A
    * lower price falls through to AdManager.
    */
   public boolean show(int index) {
      // This reads the price from AdLoaderManager.getCachedPrice, whereas tryShow and showIfReady
      // read AdPriceCache.
      double cachedPrice = AdLoaderManager.getCachedPrice(adType);
      if (cachedPrice > 0) {
         AdOption option = AdCache.getInstance().getOption(adType);
         if (option == null || (cachedPrice >= option.price)) {
            // If showCached fails, the method returns false without trying AdManager.
            if (AdLoaderManager.showCached(adType)) {
               if (adType == 1001) {
                  adIndex = index;
               }
               return true;
            }
            return false;
         }
      }

      // Reached when no positive cached price exists or it is below the option price. The manager
      // is built with adType rather than placeId.
      AdManager manager = new AdManager(activity, adType);
      boolean shown = manager.show(null);
      // adIndex is recorded for adType 1001 whether or not the ad was shown.
      if (adType == 1001) {
         adIndex = index;
      }
      return shown;
   }

   /**
    * A static nested class that holds an explicit loader reference. run installs fresh buckets on
    * the loader before fetching, so handleResponse and tryShow read the buckets of this load.
    */
   private static class LoadTask implements Runnable {
      private AdLoader loader;
      private int placeId;

      public LoadTask(AdLoader loader, int placeId) {
         this.placeId = placeId;
         this.loader = loader;
      }

      @Override
      public void run() {
         if (loader != null) {
            loader.adBuckets = new AdBuckets(loader.activity, placeId);
            loader.adBuckets.fetch(loader.handler, new AdFetcher.FetchCallback() {
               @Override
               public void onLoaded(AdGroupModel.AdGroup group) {
                  // groupAdType is stored before handleResponse so that tryShow can pass it to
                  // AdManager.
                  loader.groupAdType = group.getAdType();
                  loader.handleResponse(group);
               }

               @Override
               public void onFailed() {
                  // When the fetch fails, the listener receives error code 0 and neither stage
                  // starts.
                  if (loader.listener != null) {
                     loader.listener.onAdError(0);
                     if (loader.timer != null) {
                        loader.timer.cancel();
                     }
                  }
               }
            });
         }
      }
   }
}
