package app.ad.callback;

import app.ad.model.ThirdUserInfo;

/**
 * Delivers code, user id and the third-party user details together.
 */
public interface ThirdUserCallback {
    void onThirdUser(int code, String userId, ThirdUserInfo userInfo);
}
