// Stand-in for the ads SDK's InterstitialAd (the SDK is not part of this build): it loads at once,
// with no network, and when shown it opens and closes at once, telling its listener each time.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads at once and always succeeds, calling onAdLoaded before returning; the real SDK takes
     * an AdRequest and loads over the network later, possibly failing.
     */
    public void loadAd() {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
