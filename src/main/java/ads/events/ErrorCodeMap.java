/*
 * Maps every negative AdStatus code and the SDK codes 1, 2, 3, 8 and 9 to a string resource ID,
 * for AdStatus.resolveMessage to look up. Codes left out, such as 0 or -3, have no entry, so their
 * message falls back to the caller's default.
 */
package ads.events;

import app.ad.sdk.AppResources;

import java.util.HashMap;

final class ErrorCodeMap extends HashMap<Integer, Integer> {
    /**
     * Runs during AdStatus's static initialisation, after its constants are assigned.
     */
    ErrorCodeMap() {
        put(AdStatus.NOT_FINISHED, AppResources.error_ad_not_finish);
        put(AdStatus.NOT_INITIALIZED, AppResources.error_ad_not_init);
        put(AdStatus.ID_EMPTY, AppResources.error_ad_id_empty);
        put(AdStatus.NOT_EXISTS, AppResources.error_ad_not_exists);
        put(AdStatus.NOT_LOADED, AppResources.error_ad_not_load);
        put(AdStatus.NOT_SHOWN, AppResources.error_ad_not_show);
        put(AdStatus.LOADING, AppResources.error_ad_loading);
        put(AdStatus.LIMIT_REACHED, AppResources.error_ad_limit);
        put(AdStatus.SERVER_ERROR, AppResources.error_ad_server);
        put(AdStatus.INVALID_REQUEST, AppResources.error_ad_invalid_request);
        put(AdStatus.NETWORK_ERROR, AppResources.error_ad_network_error);
        put(AdStatus.NO_FILL, AppResources.error_ad_no_fill);
        put(AdStatus.APP_ID_MISSING, AppResources.error_ad_app_id_missing);
        put(AdStatus.MEDIATION_NO_FILL, AppResources.error_ad_mediation_no_fill);
    }
}
