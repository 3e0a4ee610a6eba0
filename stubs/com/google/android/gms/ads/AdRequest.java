// Stand-in for the AdMob SDK's AdRequest (not on the class path). It carries no targeting: there is
// no ad network in this build.
package com.google.android.gms.ads;

/** A request for one ad, made with {@code new AdRequest.Builder().build()}. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
