package app.ad.callback;

/**
 * Delivers a sign-in code with the user's id, name and avatar.
 */
public interface ResultCallback {
    void onResult(int code, String userId, String userName, String avatarUrl);
}
