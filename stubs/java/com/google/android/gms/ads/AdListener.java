// Stand-in for Google Mobile Ads (an ad service, not served here): what an ad tells of its life.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
