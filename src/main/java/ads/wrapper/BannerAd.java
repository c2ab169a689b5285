/*
 * Wraps one smart-banner AdView and reports each outcome to an AdEventListener as an AdEvent with
 * an AdStatus. load builds the view and registers this object as its ad listener, so load success
 * or failure goes to the listener given to the latest load. show, hide and destroy answer the
 * listener passed to them. show attaches the view at a position parsed from a string, hide
 * detaches it, and destroy releases it, after which show and hide report NOT_LOADED until the next
 * load.
 */
package ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.events.AdEvent;
import ads.events.AdEventListener;
import ads.events.AdStatus;

import app.ad.support.AppUtils;

import app.ad.sdk.AppResources;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdLoadManager;

public class BannerAd extends AdListener {
    public static String POSITION_TOP = "top";
    public static String POSITION_CENTER = "center";
    private AdEventListener callback;

    public BannerAd() {}

    /**
     * Built by AppUtils.withRandomSuffix from "bn_" when the object is created, so each instance
     * gets its own value.
     */
    public String adIdPrefix = AppUtils.withRandomSuffix("bn_");
    private AdView adView;

    /**
     * Returns null, not "unknown" as the bridge listeners do, when there is no view or no response
     * info.
     */
    public String getMediatorName() {
        if (adView != null && adView.getResponseInfo() != null) return adView.getResponseInfo().getMediationAdapterClassName();
        return null;
    }

    public void load(Context context, String adId, AdEventListener callback) {
        this.callback = callback;
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adId);
        adView.setAdListener(this);
        adView.loadAd(AdLoadManager.newAdRequest());
    }

    /**
     * Gives NOT_LOADED when no view is loaded (never, or destroyed since) and NOT_SHOWN when the
     * view is not attached;
     * detaching keeps the view for a later show.
     */
    public void hide(AdEventListener callback) {
        if (adView == null) {
            callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_LOADED));
            return;
        }
        if (adView.getParent() == null) {
            callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_SHOWN));
            return;
        }
        ((ViewGroup) adView.getParent()).removeView(adView);
        callback.onEvent(AdEvent.ON_HIDDEN, AdStatus.success());
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromAdError(error));
    }

    @Override
    public void onAdLoaded() {
        callback.onEvent(AdEvent.ON_LOADED, AdStatus.success());
        AppUtils.logDebug("PPInterstitialAd load mediation: " + getMediatorName());
    }

    public void show(Activity activity, String position, AdEventListener callback) {
        if (adView == null) {
            callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_LOADED));
            return;
        }
        if (!AppUtils.isActivityAlive(activity)) {
            callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_SHOWN));
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The position is split on a separator read from a string resource, which String.split
        // treats as a regular expression. A null or empty position becomes one empty element and
        // keeps the default bottom placement. param[0] is never read.
        String [] param = (TextUtils.isEmpty(position) ? "" : position).split(activity.getString(AppResources.string_split_char));
        //set gravity bottom if unspecified
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Example with separator ",": "x,top,40" gives top-centre gravity and a 40-pixel top
        // margin, while "x,center,-40" centres the view with a 40-pixel bottom margin. Any other
        // second element keeps bottom-centre.
        if (param.length > 1) {
            if (param[1].equals(POSITION_TOP)) layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            else if (param[1].equals(POSITION_CENTER)) layoutParams.gravity = Gravity.CENTER;
        }
        if (param.length > 2) {
            int y = 0;
            try {
                y = Integer.parseInt(param[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (y > 0) {
                //positive offset, place from top
                layoutParams.topMargin = y;
            }
            else if (y < 0){
                layoutParams.bottomMargin = - y;
            }
        }
        // A view can have only one parent, so it is detached from any earlier container before
        // being added again; this also lets show move a banner that is already on screen.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        activity.addContentView(adView, layoutParams);
        // ON_OPENED is sent as soon as the view is added; the SDK's own onAdOpened does nothing.
        callback.onEvent(AdEvent.ON_OPENED, AdStatus.success());
    }

    @Override
    public void onAdClosed() {
    }

    public void destroy(AdEventListener callback) {
        if (adView == null) {
            callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_LOADED));
            return;
        }
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        // Detached and emptied before destroy, then let go, so a later show needs a new load;
        // ON_CLOSED is reported after destroy returns.
        adView.removeAllViews();
        adView.destroy();
        adView = null;
        callback.onEvent(AdEvent.ON_CLOSED, AdStatus.success());
    }

    @Override
    public void onAdOpened() {
    }
}
