package com.seldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.google.android.gms.ads.mediation.VersionInfo;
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
        params.putString("parameter", System.getProperty("parameter", "app-5001::unit-rewarded-1"));
        BUAdapter adapter = new BUAdapter();
        System.out.println("versions: sdk " + v(adapter.getSDKVersionInfo()) + ", adapter " + v(adapter.getVersionInfo()));
        InitializationCompleteCallback init = new InitializationCompleteCallback() {
            public void onInitializationSucceeded() { System.out.println("onInitializationSucceeded"); }
            public void onInitializationFailed(String error) { System.out.println("onInitializationFailed: " + error); }
        };
        adapter.initialize(a.getApplication(), init, List.of(new MediationConfiguration(AdFormat.REWARDED, params)));
        adapter.initialize(a, init, List.of(new MediationConfiguration(AdFormat.REWARDED, params)));
        idle();
        MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
            public void reportAdClicked() { System.out.println("reportAdClicked"); }
            public void onAdFailedToShow(AdError e) { System.out.println("onAdFailedToShow: " + e.getCode() + " " + e.getMessage()); }
            public void onAdOpened() { System.out.println("onAdOpened"); }
            public void onVideoStart() { System.out.println("onVideoStart"); }
            public void onUserEarnedReward(RewardItem r) { System.out.println("onUserEarnedReward: " + r.getAmount() + " " + r.getType()); }
            public void onVideoComplete() { System.out.println("onVideoComplete"); }
            public void onAdClosed() { System.out.println("onAdClosed"); }
        };
        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> load = new MediationAdLoadCallback<>() {
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { System.out.println("onSuccess: " + ad.getClass().getSimpleName()); return shown; }
            public void onFailure(AdError e) { System.out.println("onFailure: " + e.getCode() + " " + e.getMessage()); }
        };
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(a, new Bundle(), new Bundle()), load);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(a, params, new Bundle()), load);
        idle();
        adapter.showAd(a);
        idle();
    }

    static String v(VersionInfo v) {
        return v.major + "." + v.minor + "." + v.micro;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
