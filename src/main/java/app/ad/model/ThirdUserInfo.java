package app.ad.model;

/**
 * Getters return "" for null fields. The email argument is stored as the user name, and extra has
 * no getter.
 */
public class ThirdUserInfo {
    private final String uuid;
    private final String userName;
    private final String avatar;
    private final String extra;

    public ThirdUserInfo(String uuid, String email, String avatar, String extra) {
        this.uuid = uuid;
        this.userName = email;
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
