/*
 * Tests the rewarded mediation adapter by calling initialize, loadRewardedAd and showAd directly.
 * Every callback is recorded in got as a short string, so one list comparison checks both which
 * events fired and their order. Server parameters hold an app id and a unit id joined by two
 * colons. The main looper is idled after load and after show, so posted callbacks run before the
 * list is checked.
 */
package com.seldalia.nativesdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Drives the adapter as Google Mobile Ads does, recording what it reports. */
@RunWith(RobolectricTestRunner.class)
public class BUAdapterTest {
    /**
     * Event log shared by all three callbacks, cleared between phases of a test.
     */
    private final List<String> got = new ArrayList<>();
    private final BUAdapter adapter = new BUAdapter();
    private Activity activity;

    private final InitializationCompleteCallback init = new InitializationCompleteCallback() {
        public void onInitializationSucceeded() { got.add("init"); }
        public void onInitializationFailed(String error) { got.add(error); }
    };
    /**
     * The load callback's onSuccess returns this object, so the events of showing are recorded
     * through it.
     */
    private final MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
        public void reportAdClicked() { got.add("clicked"); }
        public void onAdFailedToShow(AdError e) { got.add("failedToShow"); }
        public void onAdOpened() { got.add("opened"); }
        public void onVideoStart() { got.add("start"); }
        public void onUserEarnedReward(RewardItem r) { got.add("reward " + r.getAmount() + " " + r.getType()); }
        public void onVideoComplete() { got.add("complete"); }
        public void onAdClosed() { got.add("closed"); }
    };
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> load = new MediationAdLoadCallback<>() {
        public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { got.add("loaded"); return shown; }
        public void onFailure(AdError e) { got.add(e.getCode() + " " + e.getMessage()); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds server parameters as mediation passes them, under the key parameter.
     */
    private static Bundle server(String parameter) {
        Bundle b = new Bundle();
        b.putString("parameter", parameter);
        return b;
    }

    private static List<MediationConfiguration> configs(AdFormat format, String parameter) {
        return List.of(new MediationConfiguration(format, server(parameter)));
    }

    /**
     * Loads with the given context, which may be the application, but always shows on the
     * activity.
     */
    private void loadAndShow(Context loadContext, String parameter) {
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(loadContext, server(parameter), new Bundle()), load);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializesLoadsShowsAndRewards() {
        adapter.initialize(activity, init, configs(AdFormat.REWARDED, "app-1::unit-1"));
        loadAndShow(activity, "app-1::unit-1");
        // A reward of amount 1 and type reward is reported after complete and before closed,
        // together with a toast.
        assertEquals(List.of("init", "loaded", "opened", "start", "complete", "reward 1 reward", "closed"), got);
        assertEquals("Reward received.", ShadowToast.getTextOfLatestToast());
        // Loaded with the application's context, shown with the Activity it is given.
        got.clear();
        loadAndShow(activity.getApplication(), "app-1::unit-1");
        assertEquals(List.of("loaded", "opened", "start", "complete", "reward 1 reward", "closed"), got);
    }

    @Test
    public void rejectsWhatItCannotServe() {
        // An application context, a non-rewarded format and a parameter with no unit part all fail
        // initialization; the last two both report a missing app id.
        adapter.initialize(activity.getApplication(), init, configs(AdFormat.REWARDED, "app-1::unit-1"));
        adapter.initialize(activity, init, configs(AdFormat.BANNER, "app-1::unit-1"));
        adapter.initialize(activity, init, configs(AdFormat.REWARDED, "app-1"));
        assertEquals(List.of("SDK requires an Activity context to initialize", "SDK requires an app id to initialize",
                "SDK requires an app id to initialize"), got);
        got.clear();
        // An empty unit after the separator fails the load with code -1, and the show that follows
        // records nothing.
        loadAndShow(activity, "app-1::");
        assertEquals(List.of("-1 Ad Unit is null"), got);
    }
}
