/*
 * Tests that start the install-attribution reporters and the Facebook profile fetch against canned
 * server answers, then check what lands in ConsentStore, preferences and the recorded requests.
 * Each test first resets the ConsentStore fields it later reads, because the store is a
 * process-wide instance shared by every test. The work runs asynchronously, so runFor advances
 * time before any assertion is made. Process-wide values changed here, the default locale and the
 * AppConfig region, are put back in finally blocks so later tests see the usual values.
 */
package com.misaza.strategy.tower.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.applinks.AppLinkData;
import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.R;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.util.FacebookHelper;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.yz.common.attribution.ADWReceiver;
import com.yz.common.attribution.AdjustTracker;
import com.yz.common.attribution.AdwConversion;
import com.yz.common.attribution.FacebookLinkReporter;
import com.yz.common.info.ConsentStore;
import com.yz.net.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Install attribution and the Facebook sign-in profile. */
public class AttributionAndSignInTest extends GameTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConsentStore store = ConsentStore.getInstance(app);

    @Test
    public void adwAnswerIsStoredAndAtMostThreeRequestsAreMade() throws Exception {
        // The answer only needs to parse; the test checks the request count, the timestamp format
        // and that some payload was stored.
        serve("index.raw", "{\"attributed\":true,\"errors\":[],\"ad_events\":[{\"campaign_name\":\"null\"}]}");
        // Resetting the counter and the checked flag makes the cap of three count from zero in
        // this test.
        store.putInt("adw_request_times", 0);
        AdwConversion.setChecked(app, false);
        store.saveCampaign("");
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, so the timestamp regex below
        // only passes if the number is written the same way under any locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Four broadcasts against an expected three posts: the fourth must be refused once the
            // counter reaches the cap.
            for (int i = 0; i < 4; i++) {
                new ADWReceiver().onReceive(app, new Intent());
                // Each request gets time to finish before the next broadcast, so the counter is
                // already raised when the next one arrives.
                runFor(700);
            }
        } finally {
            // Without this, every later test in the same JVM would format numbers the German way.
            Locale.setDefault(locale);
        }
        assertEquals(3, postsToRootWith("advertisingid"));
        // For example "timestamp":"123.000000" matches, while "123,000000" or a value with no
        // fraction does not.
        assertTrue(server.requestsTo("/").get(0).body.matches(".*\"timestamp\":\"\\d+\\.0{6}\".*"));
        assertEquals(3, AdwConversion.getRequestTimes(app));
        assertTrue(store.getPayload().length() > 2);
    }

    @Test
    public void appLinkIsStored() throws Exception {
        store.saveServerSource("");
        store.saveCampaign("");
        FacebookLinkReporter.reportAppLink(app, new AppLinkData(Uri.parse("tower://promo/7")));
        runFor(700);
        // The payload is JSON text in which each slash is escaped as \/, which is why the expected
        // substring carries backslashes.
        assertTrue(store.getPayload().contains("tower:\\/\\/promo\\/7"));
    }

    @Test
    public void adjustAttributionIsStoredOnce() throws Exception {
        String region = AppConfig.getRegion();
        // Clears the static guard so init does its work even if another test already initialised
        // the tracker.
        ReflectionHelpers.setStaticField(AdjustTracker.class, "initialized", false);
        store.saveServerSource("");
        store.saveCampaign("");
        AppConfig.setRegion("adjust_app_token");
        try {
            AdjustTracker.init(app, 0);
            runFor(400);
            JSONObject stored = new JSONObject(store.getPayload());
            assertEquals("adjust", stored.getString("source"));
            assertEquals("Organic", stored.getString("network"));

            // After the campaign is cleared, a second init must not write again, so the payload
            // stays empty; this is the "once" in the test name.
            store.saveCampaign("");
            AdjustTracker.init(app, 0);
            runFor(400);
            assertEquals("", store.getPayload());
        } finally {
            AppConfig.setRegion(region);
        }
    }

    @Test
    public void profileAndLoginUserIdAreStoredAndCallbackTold() throws Exception {
        // Registers the profile that the Graph lookup returns for id 4242.
        GraphRequest.users.put("4242", new JSONObject("{\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}"));
        serve("index.raw", "{\"data\":{\"userId\":777}}");
        final List<String> told = new ArrayList<String>();
        UnityPlayerActivity.FbInfoCallback callback = new UnityPlayerActivity.FbInfoCallback() {
            public void onInfoLoading() { told.add("loading"); }
            public void onInfoLoaded() { told.add("loaded"); }
            public void onInfoFailed() { told.add("failed"); }
        };
        // The callback must be told loading and then loaded, and the login request must carry 4242
        // as uniqId.
        FacebookHelper.fetchUserProfile(app, new AccessToken("tok", "app", "4242"), null, callback);
        runFor(1500);
        assertEquals("Ann Lee", PreferenceUtil.getString(app, "fb_user_name"));
        assertTrue(PreferenceUtil.getString(app, "fb_user_profile_pic").contains("4242"));
        assertEquals("777", UnityPlayerActivity.getLoginUserId());
        assertTrue(server.requestsTo("/").get(0).body.contains("\"uniqId\":\"4242\""));
        assertEquals("[loading, loaded]", told.toString());

        // A userId of 0 counts as a failed login, so the second run ends with failed and not
        // loaded.
        serve("index.raw", "{\"data\":{\"userId\":0}}");
        FacebookHelper.fetchUserProfile(app, new AccessToken("tok", "app", "4242"), null, callback);
        runFor(1500);
        assertEquals("[loading, loaded, loading, failed]", told.toString());
    }

    @Test
    public void unknownFacebookUserShowsFailureToast() throws Exception {
        // No profile is registered for this id and the callback is null, so the toast is the only
        // sign of the failure.
        FacebookHelper.fetchUserProfile(app, new AccessToken("tok", "app", "nobody"), null, null);
        runFor(300);
        assertEquals(app.getString(R.string.sign_in_failure), ShadowToast.getTextOfLatestToast());
    }
}
