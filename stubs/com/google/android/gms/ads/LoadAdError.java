// Stand-in for the AdMob SDK's LoadAdError (not on the class path).
package com.google.android.gms.ads;

/** The error a failed ad load reports. */
public class LoadAdError extends AdError {
    /**
     * Takes no cause or response info, unlike the SDK's constructor.
     */
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
