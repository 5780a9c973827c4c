/*
 * Checks AnalyticsHelper's static rules directly: whether a login resends reach depending on the
 * last send time, how isSameDay compares calendar dates, and how real-time reporting and a test
 * group depend on the AB test list holding 2690. These maps are static and shared with other
 * tests, so resetMaps clears them and reruns checkRealTime to reset mRealTimeReport.
 */
package com.misaza.strategy.tower.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misaza.strategy.tower.GameTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The rules under the analytics flow: when reach is resent, days, real time and test groups. */
public class AnalyticsRulesTest extends GameTestBase {

    /**
     * The private map is read by reflection; it is the helper's own map, so puts here change its
     * behaviour.
     */
    private final HashMap<String, List<Integer>> abTests =
            ReflectionHelpers.getStaticField(AnalyticsHelper.class, "AB_TEST_MAP");

    @After
    public void resetMaps() {
        abTests.clear();
        AnalyticsHelper.GROUP_MAP.clear();
        AnalyticsHelper.REAL_TIME_MAP.clear();
        AnalyticsHelper.checkRealTime();
    }

    private boolean loginResendsReachAfter(long last) {
        // Sets the last send time, then treats any change to it after sendLoginAnalytics as proof
        // that reach was sent.
        AnalyticsHelper.send_reach_analytics_lasttime = last;
        AnalyticsHelper.getInstance(RuntimeEnvironment.getApplication()).sendLoginAnalytics();
        return AnalyticsHelper.send_reach_analytics_lasttime != last;
    }

    @Test
    public void reachIsResentAfterTenMinutesOrOnANewDay() {
        long now = System.currentTimeMillis();
        // 11 minutes ago resends and 1 ms ago does not; a time a day ahead counts as another day
        // and resends even though less than ten minutes have passed.
        assertTrue(loginResendsReachAfter(now - 11 * 60 * 1000));
        assertFalse(loginResendsReachAfter(now - 1));
        assertTrue(loginResendsReachAfter(now + 24 * 60 * 60 * 1000));
    }

    @Test
    public void sameDayFollowsTheCalendarDate() {
        // 23:59 is used so that two minutes later crosses midnight; yearLater keeps the same day
        // of year, so the year must be compared too.
        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.MARCH, 9, 23, 59, 0);
        Calendar early = (Calendar) late.clone();
        early.set(Calendar.HOUR_OF_DAY, 0);
        Calendar next = (Calendar) late.clone();
        next.add(Calendar.MINUTE, 2);
        Calendar yearLater = (Calendar) late.clone();
        yearLater.add(Calendar.YEAR, 1);
        yearLater.set(Calendar.DAY_OF_YEAR, late.get(Calendar.DAY_OF_YEAR));

        assertTrue(AnalyticsHelper.isSameDay(early.getTimeInMillis(), late.getTimeInMillis()));
        assertFalse(AnalyticsHelper.isSameDay(next.getTimeInMillis(), late.getTimeInMillis()));
        assertFalse(AnalyticsHelper.isSameDay(yearLater.getTimeInMillis(), late.getTimeInMillis()));
    }

    @Test
    public void realTimeAndTestGroupNeedTest2690() {
        AnalyticsEvent group = new AnalyticsEvent();
        group.name = "B";
        AnalyticsHelper.GROUP_MAP.put("t1", group);
        AnalyticsHelper.REAL_TIME_MAP.put("t1", 1);
        abTests.put("t1", Arrays.asList(12, 2690));
        // Real time needs REAL_TIME_MAP at 1 and 2690 in the test list; then the group's name is
        // returned, and unknown or empty tests give null.
        assertTrue(AnalyticsHelper.checkRealTime());
        assertTrue(AnalyticsHelper.mRealTimeReport);
        assertEquals("B", AnalyticsHelper.getTestUserGroup("t1"));
        assertNull(AnalyticsHelper.getTestUserGroup("t2"));
        assertNull(AnalyticsHelper.getTestUserGroup(""));

        AnalyticsHelper.REAL_TIME_MAP.put("t1", 0);
        // A flag of 0 turns real time off even with 2690 present.
        assertFalse(AnalyticsHelper.checkRealTime());

        AnalyticsHelper.REAL_TIME_MAP.put("t1", 1);
        abTests.put("t1", Arrays.asList(12));
        // Without 2690 in the list, both real time and the group are off even with the flag at 1.
        assertFalse(AnalyticsHelper.checkRealTime());
        assertFalse(AnalyticsHelper.mRealTimeReport);
        assertNull(AnalyticsHelper.getTestUserGroup("t1"));
    }
}
