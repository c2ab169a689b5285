// Stand-in for Google Mobile Ads: the state of one mediation adapter.
package com.google.android.gms.ads.initialization;

/**
 * Lacks Google's getInitializationState.
 */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
