/*
 * Creates an interstitial ad and starts loading it, unless the user has turned ads off.
 */
package com.solsavia.appshare.skytrait;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    /**
     * Returns the interstitial, already loading, or null while pref_advertisement is off.
     */
    public static InterstitialAd loadInterstitial(Activity activity, AdListener listener, String unitId) {
        // Defaults to true, so ads load until the preference is set to false; callers must handle
        // a null return.
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_advertisement", true))
            return null;
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(unitId);
        ad.setAdListener(listener);
        ad.loadAd();
        return ad;
    }
}
