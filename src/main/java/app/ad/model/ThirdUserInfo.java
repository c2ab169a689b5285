/*
 * Immutable value holding a third-party account's uuid, name, avatar and an extra string; empty()
 * gives an instance whose fields are all empty strings.
 */
package app.ad.model;

/**
 * Getters return "" for null fields, and extra has no getter.
 */
public class ThirdUserInfo {
    private final String uuid;
    private final String userName;
    private final String avatar;
    private final String extra;

    /**
     * Any argument may be null; nulls are stored as given and only the getters replace them.
     */
    public ThirdUserInfo(String uuid, String userName, String avatar, String extra) {
        this.uuid = uuid;
        this.userName = userName;
        this.avatar = avatar;
        this.extra = extra;
    }

    public static ThirdUserInfo empty() {
        return new ThirdUserInfo("", "", "", "");
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

}
