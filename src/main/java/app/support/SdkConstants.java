/*
 * Build and version strings, each formatted once when the interface initializes, using Locale.US
 * so the output does not vary with device locale.
 */
package app.support;

import java.util.Locale;

@SuppressWarnings("ALL")
public interface SdkConstants {
    String buildInfo = String.format(Locale.US,
            "%s; %s",
            "8bea7bb9.master",
            Utils.formatTimestamp(1610555648669L));
    String sdkVersion = String.format(Locale.US,
            "Singular/v%s",
            "9.6.0");

    String platformVersion = String.format(Locale.US,
            "Singular/SDK-v%s.%s",
            "9.6.0",
            "PROD");
}
