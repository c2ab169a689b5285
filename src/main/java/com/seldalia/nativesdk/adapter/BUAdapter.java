/*
 * Google Mobile Ads mediation adapter that serves rewarded video from TTAdSdk. initialize and
 * loadRewardedAd both read a server "parameter" shaped "appId::adUnitId", and the first non-empty
 * app id starts TTAdSdk once per process. loadRewardedAd requests a video with RewardLoadListener.
 * That listener stores the ad, sets adLoaded, attaches RewardShowListener and takes
 * rewardedCallback from the load callback. showAd then plays the video, and RewardShowListener
 * relays playback events to rewardedCallback. The listeners work by reading and writing this
 * adapter's package-private fields.
 */
package com.seldalia.nativesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import app.ad.support.AppUtils;
import app.ad.sdk.AppResources;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.seldalia.nativesdk.manager.SdkManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BUAdapter extends Adapter implements MediationRewardedAd {
    /**
     * Set by initialize and replaced on each load. initSdk reads it for the app name, and
     * RewardShowListener uses it for the reward toast.
     */
    Context context;
    MediationRewardedAdCallback rewardedCallback;
    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    /**
     * True after a successful load and false after a load error; showAd does nothing while it is
     * false.
     */
    final AtomicBoolean adLoaded = new AtomicBoolean(false);
    /**
     * Static, so TTAdSdk.init runs at most once per process across all adapter instances.
     */
    private static boolean sdkInitialized;
    TTRewardVideoAd rewardVideoAd;

    private final TTAdNative.RewardVideoAdListener loadListener = new RewardLoadListener(this);
    final TTRewardVideoAd.RewardAdInteractionListener showListener = new RewardShowListener(this);

    public BUAdapter() {
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = TTAdSdk.getAdManager().getSDKVersion();
        String[] splits = versionString.split("\\.");

        int major = Integer.parseInt(splits[0]);
        int minor = Integer.parseInt(splits[1]);
        int micro = Integer.parseInt(splits[2]);

        return new VersionInfo(major, minor, micro);
    }

    @Override
    public VersionInfo getVersionInfo() {
        String versionString = TTAdSdk.getAdManager().getSDKVersion();
        String[] splits = versionString.split("\\.");

        int major = Integer.parseInt(splits[0]);
        int minor = Integer.parseInt(splits[1]);
        int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);

        return new VersionInfo(major, minor, micro);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> mediationConfigurations) {
        AppUtils.logDebug("BUAdapter  initialize");
        // Fails at once without an Activity context, before any parameter is read.
        if (!(context instanceof Activity)) {
            AppUtils.logDebug("BUAdapter not instanceof Activity");
            callback.onInitializationFailed("SDK requires an Activity context to initialize");
            return;
        }
        String appId = null;
        // Only rewarded configurations are read, and a later one overrides an earlier app id. A
        // parameter "123::456" yields "123"; a parameter without "::" yields no app id.
        for (MediationConfiguration configuration : mediationConfigurations) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                Bundle serverParameters = configuration.getServerParameters();
                String parameter = serverParameters.getString("parameter");
                if (null != parameter) {
                    String[] items = parameter.split("::");
                    if (items.length > 1) {
                        appId = items[0];
                    }
                }
                AppUtils.logDebug(appId);
            }
        }

        if (TextUtils.isEmpty(appId)) {
            callback.onInitializationFailed("SDK requires an app id to initialize");
            return;
        }

        // context has to be set before initSdk, which reads the app name from it.
        this.context = context;
        initSdk(appId);
        callback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Stored first so that RewardLoadListener can report success or failure on it.
        loadCallback = callback;
        // Replaces the context from initialize.
        context = adConfiguration.getContext();
        Bundle mediationExtras = adConfiguration.getMediationExtras();
        String adUnitId = null;
        if (context == null) {
            // The error domain is the method name two frames up the current stack, that is, the
            // caller of this method.
            callback.onFailure(new AdError(-1, "Context is null", Thread.currentThread().getStackTrace()[2].getMethodName()));
            AppUtils.logDebug("Context is null");
            return;
        }
        String appId = null;
        Bundle serverParameters = adConfiguration.getServerParameters();
        if (null != serverParameters) {
            String parameter = serverParameters.getString("parameter");
            if (null != parameter) {
                String[] items = parameter.split("::");
                // "123::456" gives app id "123" and ad unit "456"; any further parts are ignored.
                if (items.length > 1) {
                    appId = items[0];
                    adUnitId = items[1];
                }
            }
        }

        if (TextUtils.isEmpty(adUnitId)) {
            AdError error = new AdError(-1, "Ad Unit is null", Thread.currentThread().getStackTrace()[2].getMethodName());
            callback.onFailure(error);
            AppUtils.logDebug(error.getMessage());
            return;
        }
        // Does nothing if TTAdSdk is already initialised, so an app id here that differs from the
        // first one is not applied.
        initSdk(appId);

        TTAdNative rewardAdLoader = TTAdSdk.getAdManager().createAdNative(context);

        if (null != mediationExtras) {
            if (mediationExtras.containsKey("gdpr")) {
                // GDPR is set only when the key exists; the default of 1 applies only if the key
                // holds a non-int value.
                int gdprValue = mediationExtras.getInt("gdpr", 1);
                TTAdSdk.getAdManager().setGdpr(gdprValue);
                AppUtils.logDebug("reward receive gdpr=" + gdprValue);
            }
        }

        // Build the reward video request for this ad unit
        AdSlot.Builder rewardAdBuilder = new AdSlot.Builder();
        rewardAdBuilder.setCodeId(adUnitId);

        rewardAdBuilder.c(true);

        // Requests creatives sized 1080 by 1920.
        rewardAdBuilder.setImageAcceptedSize(1080, 1920);
        rewardAdBuilder.d(3);

        // Passes the device id held statically by SdkManager with the request.
        rewardAdBuilder.d(SdkManager.deviceId);
        rewardAdBuilder.c(1);

        // The outcome arrives asynchronously in RewardLoadListener.
        rewardAdLoader.loadRewardVideoAd(rewardAdBuilder.build(), loadListener);
    }

    @Override
    public void showAd(Context context) {
        // The context given here must be an Activity. Does nothing until a load has succeeded.
        if (rewardVideoAd != null && adLoaded.get()) {
            // Casts the given context to Activity, so a non-Activity context fails here.
            rewardVideoAd.showRewardVideoAd((Activity) context);
        }
    }

    /**
     * Skips when already initialised or when the app id is empty. sdkInitialized is set only after
     * TTAdSdk.init returns, so an empty id leaves a later call free to try again.
     */
    private void initSdk(String appId) {
        if (sdkInitialized) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            AppUtils.logDebug("BUAdapter appId empty");
            return;
        }
        TTAdConfig.Builder configBuilder = new TTAdConfig.Builder();
        configBuilder.appId(appId);
        configBuilder.d(false);
        configBuilder.appName(context.getString(AppResources.app_name));
        configBuilder.c(1);
        configBuilder.a(true);
        configBuilder.b(false);
        configBuilder.c(false);
        configBuilder.a(0);
        configBuilder.b(0);
        TTAdSdk.init(context, configBuilder.build());
        sdkInitialized = true;
    }
}
