// Stand-in for Google Mobile Ads: an adapter or SDK version.
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    /**
     * Google's VersionInfo gives getters, not public fields.
     */
    public final int major;
    public final int minor;
    public final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
