package ym.android.pay.analytics;

import com.misaza.strategy.tower.analytics.AnalyticsHelper;

/**
 * Hands the billing events to the app's analytics (AnalyticsHelper).
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void logEvent(String category, String action, String label) {
        AnalyticsHelper.sendEvents(category, action, label);
    }
}
