// Stand-in for Google Mobile Ads: ad formats of a mediation configuration.
package com.google.android.gms.ads;

/**
 * Fewer formats than Google's AdFormat.
 */
public enum AdFormat { BANNER, INTERSTITIAL, REWARDED }
