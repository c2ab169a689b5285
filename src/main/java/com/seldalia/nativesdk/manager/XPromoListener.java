/*
 * Handles clicks and impressions of cross-promotion ads for SdkManager, sending a popup event for
 * each click and for the first show.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import app.ad.sdk.AppResources;
import app.ad.support.CrossingVideoManager;

class XPromoListener extends CrossingVideoManager {
    final SdkManager owner;

    XPromoListener(SdkManager owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public void openAd(String packageId, String url) {
        // A non-empty URL wins over the package ID. Any occurrence of the package_name_mark
        // resource string in it is replaced with SdkManager.packageName before opening.
        if(!TextUtils.isEmpty(url)) {
            String packageNameMark = owner.activity.getString(AppResources.package_name_mark);
            if (url.contains(packageNameMark)) {
                url = url.replace(packageNameMark, SdkManager.packageName);
            }
            owner.openUrl(url);
        } else if (!TextUtils.isEmpty(packageId)) {
            owner.openMarket(packageId);
        }
        // The click event is sent even when both the URL and the package ID are empty.
        owner.sendPopupEvent("xpromo", "click");
    }

    @Override
    public void recordShowCount(int showCount) {
        // Only the first show is reported.
        if(showCount == 1) {
            owner.sendPopupEvent("xpromo", "show");
        }
    }
}
