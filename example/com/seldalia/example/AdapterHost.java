/*
 * Robolectric test that drives BUAdapter through a mediation-style sequence and prints every
 * callback through HostActivity.p, so the console output is the result. It initializes the adapter
 * twice, once with the Application and once with the Activity. It then loads rewarded ads and
 * shows them. The load callback's onSuccess returns the shared `shown` callback, which links each
 * successful load to the show callbacks that follow. After each step it calls idle() so that
 * posted main-looper work runs before the next call.
 */
package com.seldalia.example;

import static com.seldalia.example.HostActivity.p;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.*;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.seldalia.nativesdk.adapter.BUAdapter;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives BUAdapter the way Google Mobile Ads does: initialize, loadRewardedAd, showAd. */
@RunWith(RobolectricTestRunner.class)
public class AdapterHost {

    @Test
    public void run() {
        Activity a = Robolectric.buildActivity(HostActivity.class).setup().get();
        idle();
        Bundle params = new Bundle();
        // One Bundle serves the initialize configuration and the second and third loads, so all of
        // them see the same "parameter" value.
        params.putString("parameter", "app-5001::unit-rewarded-1");
        List<MediationConfiguration> configs = List.of(new MediationConfiguration(AdFormat.REWARDED, params));
        BUAdapter adapter = new BUAdapter();
        InitializationCompleteCallback init = new InitializationCompleteCallback() {
            public void onInitializationSucceeded() { p("onInitializationSucceeded"); }
            public void onInitializationFailed(String error) { p("onInitializationFailed: " + error); }
        };
        // The adapter is initialized once with the Application and once with the Activity, so the
        // output shows how each kind of context is handled.
        adapter.initialize(a.getApplication(), init, configs);
        adapter.initialize(a, init, configs);
        idle();
        MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
            public void reportAdClicked() { p("reportAdClicked"); }
            public void onAdFailedToShow(AdError e) { p("onAdFailedToShow: " + e.getCode() + " " + e.getMessage()); }
            public void onAdOpened() { p("onAdOpened"); }
            public void onVideoStart() { p("onVideoStart"); }
            public void onUserEarnedReward(RewardItem r) { p("onUserEarnedReward: " + r.getAmount() + " " + r.getType()); }
            public void onVideoComplete() { p("onVideoComplete"); }
            public void onAdClosed() { p("onAdClosed"); }
        };
        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> load = new MediationAdLoadCallback<>() {
            // Returning `shown` hands the adapter the callback it reports show events to, so the
            // later showAd calls print through it.
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { p("onSuccess: " + ad.getClass().getSimpleName()); return shown; }
            public void onFailure(AdError e) { p("onFailure: " + e.getCode() + " " + e.getMessage()); }
        };
        // The first load passes an empty server Bundle, showing the adapter's answer when
        // "parameter" is absent; the second passes `params`.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(a, new Bundle(), new Bundle()), load);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(a, params, new Bundle()), load);
        idle();
        // showAd follows the successful load, after idle() has let any posted load work finish.
        adapter.showAd(a);
        idle();
        // Google Mobile Ads may load with the application's context and show with the Activity.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(a.getApplication(), params, new Bundle()), load);
        idle();
        adapter.showAd(a);
        idle();
    }

    /**
     * Advances the main looper by one second of fake time, running every task due within it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
